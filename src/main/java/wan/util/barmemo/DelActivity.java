/*
 * Screen that lists every stored memo with a check mark and returns the checked positions to its
 * caller under "DEL_LIST"; it deletes nothing itself. onCreate applies theme and language, then
 * runs initLists, loadMemos and setupList in that order. loadMemos fills the static parallel lists
 * from preferences through activityContext, and setupList turns each index into a MemoItem for
 * DelAdapter. A row tap toggles its check, the select-all row checks or clears every row, and the
 * delete image asks for confirmation before finishing with RESULT_OK.
 */
package wan.util.barmemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class DelActivity extends Activity {

	// 삭제 후보 메모 목록들.
	ArrayList<MemoItem> memoItems;
	
	// 메모 항목 각각 정보들.
	static ArrayList<Boolean> memoOnStates;
	static ArrayList<Integer> memoIds;
	static ArrayList<Integer> memoIcons;
	static ArrayList<Integer> memoIconSizes;
	static ArrayList<String> memoTitles;
	static ArrayList<String> memoContents;
	static ArrayList<Integer> memoTitleColors;
	static ArrayList<Integer> memoContentColors;
	static ArrayList<Integer> memoBackColors;
	static ArrayList<Integer> memoTitleSizes;
	static ArrayList<Integer> memoTitleFonts;
	static ArrayList<Integer> memoContentSizes;
	static ArrayList<Integer> memoContentFonts;
	
	// 삭제 막대 버튼.
	ImageView deleteButton;
	
	// 광고 모듈.
	private static WanAds ads;
	
	// 액티비티 컨텍스트.
	public static Context activityContext = null;

	// 목록 어댑터와 목록 뷰.
	DelAdapter adapter;
	ListView listView;

	// 설정값 관리 인터페이스.
	SharedPreferences prefs;
	
	// 모두 선택.
	CheckBox selectAllCheckBox;
	RelativeLayout selectAllLayout;
	
	/**
	 * 사용되지 않는 ID 중 가장 작은 값을 구한다.
	 * @return	사용되지 않는 가장 작은 양수 ID 값.
	 */
	public static int nextMemoId() {
		
		// Each time i+1 is found in memoIds, the scan restarts with the next candidate. With ids
		// {1, 2, 4}, 1 and 2 are found and 3 is not, so 3 is returned; an empty list returns 1.
		// Unassigned zeros never match, since candidates start at 1.
		int i  = 0;
		
		boolean duplicate = false;
		
		do {
			duplicate = false;
			for (int j = 0; j < memoIds.size(); j++) {
				if (memoIds.get(j) == i + 1) {
					duplicate = true;
					i++;
					break;
				}
			}
		} while (duplicate == true);
		
		return (i + 1);
		
	}
	
	public static void loadMemos() {
			
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(DelActivity.activityContext);
		
		// MEMO_NUM is the number of stored memos; each memo's values sit under keys ending in its
		// index, 0 to MEMO_NUM-1.
		int totalMemoNum = prefs.getInt("MEMO_NUM", 0);
		
		// With a count of 0 nothing is cleared or read, so the lists keep what they held, which is
		// nothing after initLists.
		if (totalMemoNum > 0) {
			
			int i = 0;
			
			// 기존의 모든 값들을 삭제한다.
			memoOnStates.clear();
			memoIds.clear();
			memoIcons.clear();
			// This list belongs to BarMemoListActivity, so the load also replaces that screen's
			// icon names.
			BarMemoListActivity.memoIconNames.clear();
			memoIconSizes.clear();
			memoTitles.clear();
			memoContents.clear();
			memoTitleColors.clear();
			memoContentColors.clear();
			memoBackColors.clear();
			memoTitleSizes.clear();
			memoTitleFonts.clear();
			memoContentSizes.clear();
			memoContentFonts.clear();
			
			do {
				
				// Missing keys fall back to defaults: off, icon "icon" at size 3, the string
				// resources for title and content, title size 25 with font 1, and content size 20
				// with font 0.
				memoOnStates.add(i, prefs.getBoolean("MEMO_ON" + i, false));
				
				// ID가 0이면 새 ID를 부여한다.
				int id = prefs.getInt("MEMO_ID" + i, 0);
				// A stored ID of 0 counts as unassigned. It gets its ID after the loop, once every
				// stored ID is in memoIds.
				memoIds.add(i, id);
				
				// 아이콘.
				memoIcons.add(i, prefs.getInt("MEMO_ICON" + i, R.drawable.icon));
				
				BarMemoListActivity.memoIconNames.add(i, prefs.getString("MEMO_ICON_STRING" + i, "icon"));
				memoIconSizes.add(i, prefs.getInt("MEMO_ICON_SIZE" + i, 3));
				
				memoTitles.add(
						i, 
						prefs.getString("MEMO_TITLE" + i, activityContext.getResources()
								.getString(R.string.str_barmemo_memo_title)));
				memoContents.add(
						i, 
						prefs.getString("MEMO_CONTENT" + i, activityContext.getResources()
								.getString(R.string.str_barmemo_memo_content)));
				memoTitleColors.add(
						i, 
						prefs.getInt("MEMO_TITLE_COLOR" + i, 0xffffffcc));
				memoContentColors.add(
						i, 
						prefs.getInt("MEMO_CONTENT_COLOR" + i, 0xffaaaa88));
				memoBackColors.add(
						i, 
						prefs.getInt("MEMO_BACK_COLOR" + i, 0xff000000));
				memoTitleSizes.add(
						i, 
						prefs.getInt("MEMO_TITLE_SIZE" + i, 25));
				memoTitleFonts.add(
						i, 
						prefs.getInt("MEMO_TITLE_FONT" + i, 1));
				memoContentSizes.add(
						i, 
						prefs.getInt("MEMO_CONTENT_SIZE" + i, 20));
				memoContentFonts.add(
						i, 
						prefs.getInt("MEMO_CONTENT_FONT" + i, 0));
				
				i++;
				
			} while (i < totalMemoNum);
			
			// The smallest ID that no stored memo has, for each memo stored without one.
			for (i = 0; i < totalMemoNum; i++) {
				if (memoIds.get(i) == 0) {
					// nextMemoId sees the ids assigned in earlier passes, so unassigned memos get
					// distinct ids: with ids {0, 2, 0}, the first becomes 1 and the last becomes
					// 3.
					memoIds.set(i, DelActivity.nextMemoId());
				}
			}
		}
		
	}

	public void initLists() {
		
		memoOnStates = new ArrayList<Boolean>();
		memoIds = new ArrayList<Integer>();

		memoIcons = new ArrayList<Integer>();
		memoIconSizes = new ArrayList<Integer>();

		memoTitles = new ArrayList<String>();
		memoContents = new ArrayList<String>();
		
		memoTitleColors = new ArrayList<Integer>();
		memoContentColors = new ArrayList<Integer>();
		memoBackColors = new ArrayList<Integer>();
		
		memoTitleSizes = new ArrayList<Integer>();
		memoTitleFonts = new ArrayList<Integer>();
		memoContentSizes = new ArrayList<Integer>();
		memoContentFonts = new ArrayList<Integer>();
		
	}
	
	public void finishWithResult() {
		
		// 선택된 항목 목록을 결과로 돌려준다.
		Intent i = new Intent();
		
    	// Positions index memoItems, which follows the stored memo order, so the caller can map
    	// them back to storage indices.
    	i.putExtra("DEL_LIST", adapter.getCheckedPositions());
		
		setResult(Activity.RESULT_OK, i);
		
		finish();
		
	}
	
	public void setupList() {
		
		memoItems = new ArrayList<MemoItem>();
		
		// The loop runs by memoIcons.size(), so every parallel list must have at least that many
		// entries.
		for (int i = 0; i < memoIcons.size(); i++) {
			MemoItem memoItem = new MemoItem(
					memoOnStates.get(i), 
					memoIds.get(i), 
					memoIcons.get(i), 
					BarMemoListActivity.memoIconNames.get(i), 
					memoIconSizes.get(i),
					memoTitles.get(i), 
					memoContents.get(i), 
					memoTitleColors.get(i), 
					memoContentColors.get(i), 
					memoBackColors.get(i), 
					memoTitleSizes.get(i),
					memoTitleFonts.get(i),
					memoContentSizes.get(i), 
					memoContentFonts.get(i));
			memoItems.add(memoItem);
		}
		
		// 어댑터와 관련 항목들 선언.
		adapter = new DelAdapter(activityContext, memoItems, this);
		// ListView를 가져와서 어댑터를 붙이고, 클릭 이벤트 리스너 설정.
		listView = (ListView) findViewById(R.id.list);
	    listView.setAdapter(adapter);
	    listView.setOnItemClickListener(itemClickListener);
		
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// 선택된 메모 삭제.
			if (v.getId() == R.id.imageDel) {
				
				// The confirmation appears only when allMatch(false) is false. Yes finishes with
				// the result; no just closes the dialog and keeps the checks.
				if (adapter.allMatch(false) == false) {
				
					AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
					builder.setTitle(getResources().getString(R.string.str_delete));
					
					builder.setPositiveButton(getResources().getString(
							android.R.string.yes), new DialogInterface.OnClickListener() {
								
						public void onClick(DialogInterface dialog, int whichButton) {
							
							finishWithResult();
							
							dialog.dismiss();
							
						}
						
					});
					
					builder.setNegativeButton(getResources().getString(
							android.R.string.no), new DialogInterface.OnClickListener() {
								
						public void onClick(DialogInterface dialog, int whichButton) {
							
							dialog.dismiss();
							
						}
						
					});
					
					AlertDialog alert = builder.create();
					alert.show();
				
				}
					
			}
			// 삭제 없이 해당 창만 닫는다.
			if (v.getId() == R.id.imageCancel) {
				finish();
			}
			// 모두 선택.
			if (v.getId() == R.id.relativeLayoutSelectAll) {
				// The checkbox ignores taps itself, so the whole row flips it here and copies the
				// new state to every adapter item.
				selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
				adapter.setAllChecked(selectAllCheckBox.isChecked());
				adapter.notifyDataSetChanged();
			}
			
		}
		
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			adapter.toggleChecked(position);
			adapter.notifyDataSetChanged();
			
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// 설정값 객체 불러온다.
    	prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	
    	// Theme and language are applied before super.onCreate and setContentView so the inflated
    	// layout uses them. Theme values other than 0 and 1 keep the default theme, and a stored
    	// value that is not a number throws NumberFormatException.
    	int themeType = Integer.parseInt(prefs.getString("key_barmemo_theme", "0"));
		int languageType = Integer.parseInt(prefs.getString("config_language_type", "0"));
		
		// 애플리케이션 언어 설정.
		BarMemoApplication.setLanguage(this, languageType);

		if (themeType == 0) {
			setTheme(R.style.MyWhiteTheme);
		} else if (themeType == 1) {
			setTheme(R.style.MyBlackTheme);
		}
		
		super.onCreate(savedInstanceState);
		
		// Must be set before loadMemos and setupList, which read it.
		activityContext = this;
		
		setContentView(R.layout.del_list);
		
		// 광고 모듈 초기화.
		ads = new WanAds(this);
		
		// 리스트 클래스들 메모리 확보.
		initLists();
		
		// 저장된 메모들 불러온다.
		loadMemos();
		// 리스트 구성.
		setupList();
		
		// 삭제 이미지 설정.
		deleteButton = (ImageView) findViewById(R.id.imageDel);
		deleteButton.setOnClickListener(clickListener);
		// 취소 이미지 설정.
		findViewById(R.id.imageCancel).setOnClickListener(clickListener);

		// 선택 상태 체크 박스.
		selectAllCheckBox = (CheckBox) findViewById(R.id.checkSelectAll);
		// Neither clickable nor focusable, so touches reach selectAllLayout and the state changes
		// only in the click handler.
		selectAllCheckBox.setClickable(false);
		selectAllCheckBox.setFocusable(false);
		
		selectAllLayout = (RelativeLayout) findViewById(R.id.relativeLayoutSelectAll);
		selectAllLayout.setOnClickListener(clickListener);
		
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		
		try {
			// ads is static, so this releases the module created by the latest onCreate.
			if (ads != null) {
				ads.destroy();
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		ads.pause();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		ads.resume();
		
		// 리스트의 모든 항목들 중 하나라도 누락이 있다면, 다시 읽어 들인다.
		if (memoIcons == null || 
			memoTitles == null || memoContents == null) {
			
			// 리스트 클래스들 메모리 확보.
			initLists();
			
			// 저장된 메모들 불러온다.
			loadMemos();
			// 리스트 구성.
			setupList();
			
		}
		
	}
	
}
