package wan.util.barmemo;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A whole number from android:min to android:max, set with a seek bar or with - and + buttons
 * that repeat while held. The row shows the value.
 */
public class BarMemoProgress extends Preference implements SeekBar.OnSeekBarChangeListener,
		View.OnClickListener {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final int min;
	private final int max;
	private int value;

	/**
	 * One listener for both buttons, kept across binds so a rebind during a hold keeps the press.
	 */
	private final RepeatingTouchListener repeater = new RepeatingTouchListener(400, 100, this);

	public BarMemoProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		min = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
		max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
		setLayoutResource(R.layout.barmemo_progress);
	}

	public void setValue(int value) {
		this.value = value;
		setSummary(String.valueOf(value));
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		seekBar.setMax(max - min);
		seekBar.setProgress(value - min);
		seekBar.setOnSeekBarChangeListener(this);
		view.findViewById(R.id.buttonMinus).setOnTouchListener(repeater);
		view.findViewById(R.id.buttonPlus).setOnTouchListener(repeater);
	}

	@Override
	public void onClick(View v) {
		change(v.getId() == R.id.buttonPlus ? value + 1 : value - 1);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			change(min + progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private void change(int newValue) {
		newValue = Math.max(min, Math.min(max, newValue));
		if (newValue != value && callChangeListener(Integer.valueOf(newValue))) {
			persistInt(newValue);
			setValue(newValue);
		}
	}
}
