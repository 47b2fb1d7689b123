/*
 * Binds a list of MemoItem records to memo rows and passes row actions to the hosting
 * BarMemoListActivity. The position-based getters and setters read and write the fields of the
 * list given to the constructor. That list is kept by reference, so changes show in the caller's
 * list and the reverse. getView fills a row's icon, colors, text and toggle from one item and
 * wires three clicks. The icon opens BarMemoIconActivity for a result, the toggle switches the
 * memo's notification, and the row opens the memo for editing.
 */
package wan.util.barmemo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class MemoItemAdapter extends BaseAdapter {
	/**
	 * Must be a BarMemoListActivity. The click handlers cast it, and any other context makes them
	 * throw ClassCastException.
	 */
	Context context;
	LayoutInflater inflater;
	/**
	 * Same list object the caller passed in, and positions here are indexes into it.
	 */
	ArrayList<MemoItem> items;
	int layoutResId;
	/**
	 * Holds the toggle of the row bound most recently. The toggle handler acts on its own clicked
	 * view, not on this field.
	 */
	ToggleButton toggleButton;

	public MemoItemAdapter(Context context, int layoutResId, ArrayList<MemoItem> items) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.layoutResId = layoutResId;
	}

	public String getTitle(int position) {
		return items.get(position).title;
	}

	public String getIconName(int position) {
		return items.get(position).iconName;
	}

	public int getBackgroundColor(int position) {
		return items.get(position).backgroundColor;
	}

	public int getTitleColor(int position) {
		return items.get(position).titleColor;
	}

	public int getIconResId(int position) {
		return items.get(position).iconResId;
	}

	public int getIconSize(int position) {
		return items.get(position).iconSize;
	}

	public int getTitleSize(int position) {
		return items.get(position).titleSize;
	}

	public int getTitleStyle(int position) {
		return items.get(position).titleStyle;
	}

	public String getContent(int position) {
		return items.get(position).content;
	}

	public int getContentColor(int position) {
		return items.get(position).contentColor;
	}

	public int getContentSize(int position) {
		return items.get(position).contentSize;
	}

	public int getContentStyle(int position) {
		return items.get(position).contentStyle;
	}

	public boolean isChecked(int position) {
		return items.get(position).checked;
	}

	public void setTitle(int position, String title) {
		// Each setter changes only the stored item. The visible row shows the change the next time
		// getView binds it, for example after notifyDataSetChanged.
		items.get(position).title = title;
	}

	public void setIconName(int position, String iconName) {
		items.get(position).iconName = iconName;
	}

	public void setBackgroundColor(int position, int color) {
		items.get(position).backgroundColor = color;
	}

	public void setTitleColor(int position, int color) {
		items.get(position).titleColor = color;
	}

	public void setIconResId(int position, int iconResId) {
		items.get(position).iconResId = iconResId;
	}

	public void setIconSize(int position, int iconSize) {
		items.get(position).iconSize = iconSize;
	}

	public void setTitleSize(int position, int titleSize) {
		items.get(position).titleSize = titleSize;
	}

	public void setTitleStyle(int position, int titleStyle) {
		items.get(position).titleStyle = titleStyle;
	}

	public void setMemoId(int position, int memoId) {
		items.get(position).memoId = memoId;
	}

	public void setContent(int position, String content) {
		items.get(position).content = content;
	}

	public void setContentColor(int position, int color) {
		items.get(position).contentColor = color;
	}

	public void setContentSize(int position, int size) {
		items.get(position).contentSize = size;
	}

	public void setContentStyle(int position, int style) {
		items.get(position).contentStyle = style;
	}

	public void setChecked(int position, boolean isChecked) {
		items.get(position).checked = isChecked;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(final int position) {
		return position;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when there is no recycled row. All fields and listeners below are set
			// again, so nothing from a row's previous item stays.
			convertView = inflater.inflate(layoutResId, parent, false);
		}

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.imageIcon);

		final int resId = getIconResId(position);
		final String iconString = getIconName(position);
		final int iconSize = getIconSize(position);

		// Sends this position as MEMO_INDEX with request code 0. The icon page answers with
		// MEMO_INDEX taken from BarMemoIconActivity.memoIndex, plus MEMO_ICON and
		// MEMO_ICON_STRING.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BarMemoIconActivity.class);
				intent.putExtra("MEMO_INDEX", position);
				((BarMemoListActivity) context).startActivityForResult(intent,
						0);
			}
		});

		// The name "icon" means the item is drawn from its resource id, and any other name is
		// loaded by name through AppUtils.setIconImage. ic_memo_trans, whether given by id or by
		// name, sets the view to GONE so it takes no room in the row.
		if (iconString.equals("icon")) {
			if (resId == R.drawable.ic_memo_trans) {
				imageView.setVisibility(View.GONE);
			} else {
				AppUtils.setIconResource(context, imageView, resId);
				imageView.setVisibility(View.VISIBLE);
			}
		} else {
			if (iconString.equals("ic_memo_trans")) {
				imageView.setVisibility(View.GONE);
			} else {
				AppUtils.setIconImage(context, imageView, iconString);
				imageView.setVisibility(View.VISIBLE);
			}
		}

		// Converts the item's icon size setting to pixels. With adjustViewBounds and
		// CENTER_INSIDE, the image is shrunk to fit a square of that size and never enlarged.
		final int maxIconSize = AppUtils.iconSizeToPx(iconSize);

		imageView.setAdjustViewBounds(true);
		imageView.setMaxHeight(maxIconSize);
		imageView.setMaxWidth(maxIconSize);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		TableRow row = (TableRow) convertView.findViewById(R.id.tableRow1);
		int backgroundColor = getBackgroundColor(position);
		row.setBackgroundColor(backgroundColor);

		BarMemoTextView textMemoTitle = (BarMemoTextView) convertView
				.findViewById(R.id.textTitle);
		textMemoTitle.setText(getTitle(position));
		textMemoTitle.setTextColor(getTitleColor(position));
		// Text in the list is drawn at 80 percent of the stored size. For example, a title size of
		// 20 is shown at 16.
		textMemoTitle.setTextSize(getTitleSize(position) * 0.8f);

		final int titleStyle = getTitleStyle(position);

		// The style value both picks the typeface through AppUtils.getTypeface and decides bold.
		// Italic is not a typeface style here; BarMemoTextView draws it with its skew.
		if (AppUtils.isBold(titleStyle)) {
			textMemoTitle.setTypeface(
					AppUtils.getTypeface(getTitleStyle(position)),
					Typeface.BOLD);
		} else {
			textMemoTitle.setTypeface(
					AppUtils.getTypeface(getTitleStyle(position)),
					Typeface.NORMAL);
		}

		if (AppUtils.isItalic(titleStyle)) {
			textMemoTitle.enableSkew();
		} else {
			textMemoTitle.disableSkew();
		}

		BarMemoTextView textContent = (BarMemoTextView) convertView
				.findViewById(R.id.textContent);
		textContent.setText(getContent(position));
		textContent.setTextColor(getContentColor(position));
		textContent.setTextSize(getContentSize(position) * 0.8f);

		final int contentStyle = getContentStyle(position);
		if (AppUtils.isBold(contentStyle)) {
			textContent.setTypeface(
					AppUtils.getTypeface(contentStyle),
					Typeface.BOLD);
		} else {
			textContent.setTypeface(
					AppUtils.getTypeface(contentStyle),
					Typeface.NORMAL);
		}

		if (AppUtils.isItalic(contentStyle)) {
			textContent.enableSkew();
		} else {
			textContent.disableSkew();
		}

		toggleButton = (ToggleButton) convertView.findViewById(R.id.toggleMemo1);
		// The stored state is applied on every bind, so a recycled toggle does not keep the
		// previous item's state.
		toggleButton.setChecked(isChecked(position));
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs the toggle has already flipped, so isChecked gives the
				// new state. The item, the activity's record and the notification are then updated
				// in that order.
				if (((ToggleButton) v).isChecked()) {
					setChecked(position, true);
					((BarMemoListActivity) context).setMemoOn(position,
							true);
					BarMemoListActivity.showNotification(position);
				} else {
					setChecked(position, false);
					((BarMemoListActivity) context).setMemoOn(position,
							false);
					BarMemoListActivity.cancelNotification(position);
				}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static editingIndex already holds this position when editMemo runs.
				BarMemoListActivity.editingIndex = position;
				BarMemoListActivity listActivity = (BarMemoListActivity) context;
				listActivity.editMemo(position);
			}
		});

		// Lets the row receive long presses as well as the click set above.
		convertView.setLongClickable(true);
		return convertView;
	}
}
