package wan.util.barmemo;

/**
 * One memo as a row of the list, delete and share screens show it. The fields match the parallel
 * lists of BarMemoListActivity at the same index.
 */
public class MemoItem {
	boolean checked;
	int memoId;
	int iconResId;
	String iconName;
	int iconSize;
	String title;
	String content;
	int titleColor;
	int contentColor;
	int backgroundColor;
	int titleSize;
	int titleStyle;
	int contentSize;
	int contentStyle;

	public MemoItem() {
	}

	public MemoItem(boolean checked, int memoId, int iconResId, String iconName, int iconSize,
			String title, String content, int titleColor, int contentColor, int backgroundColor,
			int titleSize, int titleStyle, int contentSize, int contentStyle) {
		this.checked = checked;
		this.memoId = memoId;
		this.iconResId = iconResId;
		this.iconName = iconName;
		this.iconSize = iconSize;
		this.title = title;
		this.content = content;
		this.titleColor = titleColor;
		this.contentColor = contentColor;
		this.backgroundColor = backgroundColor;
		this.titleSize = titleSize;
		this.titleStyle = titleStyle;
		this.contentSize = contentSize;
		this.contentStyle = contentStyle;
	}
}
