/*
 * Supplies the rows of the delete list, one del_item row per MemoItem, each showing an icon,
 * title, content and a check box. Selection is kept in a boolean array parallel to the list.
 * toggleChecked and setAllChecked change it, and getCheckedPositions and allMatch read it. Every
 * getView call also pushes that state to the owning DelActivity, updating its select-all check box
 * and switching the delete button image between del_off and del_on.
 */
package wan.util.barmemo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableRow;

import java.util.ArrayList;

public class DelAdapter extends BaseAdapter {	// 削除一覧の各行のViewを提供するAdapter
	Context context = null;				// コンテキスト
	ArrayList<MemoItem> items;			// メモデータのリスト
	/**
	 * One flag per position, so index i belongs to items.get(i); every flag starts false.
	 */
	private boolean [] checked;			// チェック有無データ
	LayoutInflater inflater = null;
	/**
	 * A single field shared by all getView calls and reassigned on each one, so it refers only to
	 * the row currently being bound.
	 */
	private ViewHolder holder = null;

	/**
	 * Owner whose selectAllCheckBox and deleteButton are updated from getView.
	 */
	DelActivity activity = null;

	public DelAdapter(Context context, ArrayList<MemoItem> memoList, DelActivity activity) {
		this.activity = activity;
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = memoList;

		// チェック有無データの生成
		checked = new boolean [items.size()];	// サイズの決定
	};

	// 背景色を取得
	public int getBackgroundColor(int position) {
		return items.get(position).backgroundColor;
	}

	// チェック有無の配列から、配列のインデックス値の一覧を取得
	public ArrayList<Integer> getCheckedPositions(){
		// Collects the indexes of set flags in ascending order, e.g. {true,false,true} gives [0,
		// 2]; an all-false array gives an empty list.
		int size = checked.length;
		ArrayList<Integer> result = new ArrayList<Integer>();

		for (int i = 0; i < size; i++) {
			if (checked[i]) {
				result.add(i);
			}
		}
		return result;
	}

	// 要素値がすべて同じかの判定を行う
	public boolean allMatch(boolean flag) {
		// Counts the flags equal to flag and compares the count with the length. For
		// {true,false,true}, both allMatch(true) and allMatch(false) are false; for an empty
		// array, either value returns true because 0 == 0.
		int len = checked.length;
		int match = 0;		// 一致条件の数

		for (int i = 0; i < len; i++) {	// 配列を反復
			if (checked[i] == flag) match++;
		}

		return (match == len);	// matchの数がcheckedの数と同じか結果を返す
	}

	// 内容を取得
	public String getContent(int position) {
		return items.get(position).content;
	}

	// すべてのチェック有無を設定する
	public void setAllChecked(boolean flag) {
		// Only the flags change here; rows already on screen show the new state when getView binds
		// them again.
		int len = checked.length;

		for (int i = 0; i < len; i++) {	// 配列を反復
			checked[i] = flag;
		}
	}

	// 内容の色を取得
	public int getContentColor(int position) {
		return items.get(position).contentColor;
	}

	// 内容の文字スタイルを取得
	public int getContentStyle(int position) {
		return items.get(position).contentStyle;
	}

	// 内容の文字サイズを取得
	public int getContentSize(int position) {
		return items.get(position).contentSize;
	}

	// アイコンのリソースを取得
	public int getIconRes(int position) {
		return items.get(position).iconResId;
	}

	// アイコンのサイズを取得
	public int getIconSize(int position) {
		return items.get(position).iconSize;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is handed in; its child views are looked up
		// once and cached in a ViewHolder kept as the view's tag, which the else branch reads
		// back.
		if (convertView == null) {
			holder = new DelAdapter.ViewHolder();
			convertView = inflater.inflate(R.layout.del_item, null);
			holder.row = (TableRow)convertView.findViewById(R.id.tableRow1);
			holder.icon = (ImageView) convertView.findViewById(R.id.imageIcon);
			holder.title= (BarMemoTextView) convertView.findViewById(R.id.textTitle);
			holder.content= (BarMemoTextView) convertView.findViewById(R.id.textContent);

			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkMemo1);
			// The box takes neither clicks nor focus, so touches reach the list row and the box
			// only mirrors checked[position].
			holder.checkBox.setClickable(false);
			holder.checkBox.setFocusable(false);

			convertView.setTag(holder);
		} else {
			holder = (DelAdapter.ViewHolder)convertView.getTag();
		}

		holder.row.setBackgroundColor(getBackgroundColor(position));	// 背景色

		// タイトルの前に表示する画像のリソースを設定
		int rIcon = getIconRes(position);
		String sIcon = getIconName(position);
		// The item's icon size is converted to pixels by AppUtils and used as both maximum height
		// and width, while adjustViewBounds lets the ImageView keep the image's aspect ratio
		// within that limit.
		int maxIconSize = AppUtils.iconSizeToPx(getIconSize(position));
		holder.icon.setAdjustViewBounds(true);			// アイコン画像のサイズ調整を有効にする
		holder.icon.setMaxHeight(maxIconSize);				// アイコン画像の最大サイズを設定する
		holder.icon.setMaxWidth(maxIconSize);				// アイコン画像の最大サイズを設定する

		// The name "icon" means the resource id decides, and ic_memo_trans there hides the icon;
		// the name "ic_memo_trans" also hides it; any other name is handed to
		// AppUtils.setIconImage.
		if (sIcon.equals("icon")) {		// 従来の方法が選択されている場合
			if (rIcon == R.drawable.ic_memo_trans) {		// 無しが選択された場合は非表示にする
				holder.icon.setVisibility(View.GONE);
			} else {									// 無し以外を選択した場合、表示する
				AppUtils.setIconResource(context, holder.icon, rIcon);							// 画像をセットする
				holder.icon.setVisibility(View.VISIBLE);
			}
		} else if (sIcon.equals("ic_memo_trans")) {	// 無しが選択された場合は非表示にする
			holder.icon.setVisibility(View.GONE);

		} else {	// 画像の場合
			AppUtils.setIconImage(context, holder.icon, sIcon);	// 画像をセットする
			holder.icon.setVisibility(View.VISIBLE);
		}

		// タイトルの内容などをセットする
		holder.title.setText(getTitle(position));	// タイトル
		// Sizes are scaled by 0.8 before use, so a stored title size of 20 is set as 16.0f.
		holder.title.setTextColor(getTitleColor(position));
		// タイトルは少し小さいサイズで表示する
		holder.title.setTextSize(getTitleSize(position) * 0.8f);

		// Bold selects Typeface.BOLD on the typeface AppUtils returns, while italic is drawn
		// through the text view's skew instead of the typeface.
		int style = getTitleStyle(position);
		if (AppUtils.isBold(style)) {
			holder.title.setTypeface(AppUtils.getTypeface(getTitleStyle(position)), Typeface.BOLD);
		} else {
			holder.title.setTypeface(AppUtils.getTypeface(getTitleStyle(position)), Typeface.NORMAL);
		}

		if (AppUtils.isItalic(style)) {
			holder.title.enableSkew();
		} else {
			holder.title.disableSkew();
		}

		holder.content.setText(getContent(position));	// 内容
		holder.content.setTextColor(getContentColor(position));
		// 内容は少し小さいサイズで表示する
		holder.content.setTextSize(getContentSize(position) * 0.8f);

		// The content uses the same bold and skew handling as the title, with its own style value.
		style = getContentStyle(position);
		if (AppUtils.isBold(style)) {
			holder.content.setTypeface(AppUtils.getTypeface(style), Typeface.BOLD);
		} else {
			holder.content.setTypeface(AppUtils.getTypeface(style), Typeface.NORMAL);
		}

		if (AppUtils.isItalic(style)) {
			holder.content.enableSkew();
		} else {
			holder.content.disableSkew();
		}

		// Since this runs for every row bound, an unchecked row clears select-all, while a checked
		// row sets it only when allMatch(true) confirms every flag is set.
		holder.checkBox.setChecked(this.checked[position]);	// チェック非チェック

		// チェック状態で全選択チェックと削除ボタンのアイコンを変更する
		if (! this.checked[position]) {
			// チェックがOFFの場合は全選択チェックをOFFにする
			this.activity.selectAllCheckBox.setChecked(false);
		} else {
			// すべてのチェックがONの場合は全選択をONにする
			if (allMatch(true)) {
				this.activity.selectAllCheckBox.setChecked(true);
			}
		}

		// The button shows del_off only while no flag is set; a single checked row switches it to
		// del_on.
		if (allMatch(false)) {
			this.activity.deleteButton.setImageResource(R.drawable.del_off);
		} else {
			this.activity.deleteButton.setImageResource(R.drawable.del_on);
		}

        return convertView;
	}

	// アイコン名を取得
	public String getIconName(int position) {
		return items.get(position).iconName;
	}

	// タイトルを取得
	public String getTitle(int position) {
		return items.get(position).title;
	}

	// タイトルの色を取得
	public int getTitleColor(int position) {
		return items.get(position).titleColor;
	}

	// タイトルの文字スタイルを取得
	public int getTitleStyle(int position) {
		return items.get(position).titleStyle;
	}

	// タイトルの文字サイズを取得
	public int getTitleSize(int position) {
		return items.get(position).titleSize;
	}

	// チェック有無を反転する
	public void toggleChecked(int position) {
		// Flips one flag; position must lie within the array sized in the constructor, and the row
		// reflects the change on its next getView.
		this.checked[position] = !this.checked[position];
	}


	class ViewHolder {
		TableRow 	row = null;
		ImageView 	icon = null;
		CheckBox 	checkBox = null;

		BarMemoTextView	title = null;
		BarMemoTextView content = null;
	}
}
