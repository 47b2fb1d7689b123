/*
 * A preference row that shows a colour swatch and, on click, lists named colours in a dialog. The
 * picked value is offered to the change listener, stored as an int and redrawn.
 */
package wan.util.barmemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/**
 * An ARGB colour chosen from the colours of R.array.color_values. The row shows the current
 * colour.
 */
public class BarMemoColorPicker extends Preference {
	private int color;

	public BarMemoColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.barmemo_color);
	}

	public void setColor(int color) {
		this.color = color;
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		view.findViewById(R.id.colorSwatch).setBackgroundColor(color);
	}

	@Override
	protected void onClick() {
		final int[] colors = getContext().getResources().getIntArray(R.array.color_values);
		new AlertDialog.Builder(getContext())
				.setTitle(getTitle())
				.setItems(R.array.str_array_color_names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which indexes both str_array_color_names and color_values, so the two
						// arrays must keep the same order. A listener that returns false leaves
						// both the stored and the shown colour unchanged.
						if (callChangeListener(Integer.valueOf(colors[which]))) {
							persistInt(colors[which]);
							setColor(colors[which]);
						}
					}
				})
				.show();
	}
}
