/*
 * Drives the main memo screen: each memo is one index across fourteen static parallel lists,
 * mirrored into MemoItem rows for the list view, and each enabled memo is shown as an ongoing
 * notification keyed by its memo ID. onCreate builds the lists, fills them from SharedPreferences
 * or a default set, then builds rows and notifications; onPause writes the lists back. Add, edit,
 * delete and share go out to other activities with request codes 1, 3, 2 and 4. They come back
 * through onActivityResult, which updates lists, rows, stored preferences and notifications
 * together. A launch counter drives a rating dialog, and a background thread reads a store page to
 * offer an update dialog.
 */
package wan.util.barmemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

//==========================================================================
//BarMemoListActivity
//==========================================================================
public class BarMemoListActivity extends Activity {
	/**
	 * Default shared preferences, set in onCreate; the rating and update dialogs and onResume
	 * write "RUN" and "UPDATE_DONE" through it, and VersionCheckThread reads "UPDATE_DONE" from
	 * it.
	 */
	SharedPreferences prefs;

	/**
	 * Static so the static notification and storage helpers can reach resources and system
	 * services; onCreate assigns the activity itself, so those helpers work only after onCreate
	 * has run.
	 */
	public static Context appContext;
	VersionCheckThread versionThread;

	/**
	 * In-memory copy of the stored "RUN" count; incrementRunCount reloads and bumps it in each
	 * onCreate, and onResume shows the rating dialog when it is a multiple of ratingRunInterval.
	 */
	static int runCount = 1;
	static int ratingRunInterval = 30;   // review rating whenever runCount increases by 30
	static int runPenalty = 5;           // runCount is decremented by 5 when offline
	static int ratingSkipStep = 5;       // runCount is decreased by 5 when review rating is cancelled

	/**
	 * When true, openStoreLink asks the user to pick a store in a dialog instead of opening the
	 * market link straight away.
	 */
	static boolean showStoreChooser = false;
	/**
	 * When true, the update check runs even offline, and the handler shows the update dialog
	 * whatever the background thread reports.
	 */
	static boolean forceUpdateCheck = false;
	/**
	 * This and latestVersion are written by VersionCheckThread on its own thread, from the package
	 * version code and the store page, and read on the UI thread by showUpdateDialog after the
	 * handler message arrives; both stay 0 until a check completes.
	 */
	int installedVersion = 0;
	int latestVersion = 0;
	/**
	 * Modulus for the run counter, so the stored count wraps to 0 on reaching it: 16777214 + 1
	 * gives 16777215 % 16777215 = 0.
	 */
	int runLimit = 16777215;

	/**
	 * Index of the memo last sent to the editor, or -1; kept so that a cancelled edit reporting a
	 * theme change can reopen the same memo.
	 */
	static int editingIndex = -1;
	/**
	 * Created in startUpdateCheck on the UI thread; VersionCheckThread posts its single result
	 * message through it.
	 */
	Handler handler;

	/**
	 * Static ad instance created in onCreate, then paused, resumed and destroyed with this
	 * activity's lifecycle.
	 */
	private static WanAds ads;

	//[Declaration of Memo Properties]=================================================
	static ArrayList<Boolean> memoEnabled;        //Activation Setting
	/**
	 * These fourteen static lists, starting with memoEnabled, are parallel: index i in each
	 * describes the same memo. Every add, remove, swap or reset must touch all of them, or later
	 * get(i) calls read mismatched or missing values.
	 */
	static ArrayList<Integer> memoIds;            //Memo ID
	static ArrayList<Integer> memoIcons;          //Icon Type
	static ArrayList<String> memoIconNames;       //Icon Type String
	static ArrayList<Integer> memoIconSizes;      //Icon Size Type
	static ArrayList<String> memoTitles;          //Title
	static ArrayList<String> memoContents;        //Content
	static ArrayList<Integer> titleColors;        //Title Text Color
	static ArrayList<Integer> contentColors;      //Content Text Color
	static ArrayList<Integer> backColors;         //Background Color
	static ArrayList<Integer> titleSizes;         //Title Text Size
	static ArrayList<Integer> titleFonts;         //Title Text Font
	static ArrayList<Integer> contentSizes;       //Content Text Size
	static ArrayList<Integer> contentFonts;       //Content Text Font

	/**
	 * Rows for the adapter, one per memo at the same index as the static lists; add, remove and
	 * move code changes this list and the static lists in step.
	 */
	ArrayList<MemoItem> memoItems;                //List of Memo Item
	MemoItemAdapter adapter;                      //Adapter for MemoItem
	ListView listView;                            //Memo List
	//[Declaration of Memo Properties]=================================================


	/**
	 * Action Listener of Main Screen
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imageDot) {  //"Option Menu" 
				BarMemoListActivity.this.openOptionsMenu();  //Open Option Menu
			}
			if (v.getId() == R.id.imageAdd) {  //"Add New Memo"
				BarMemoListActivity.this.addMemo();          //Add a New Memo
			}
		}
	};


	/**
	 * DP to PX 
	 * @param context
	 * @param dp
	 * @return px
	 */
	public static int dpToPx(Context context, float dp) {
		// applyDimension scales by the display density, and the cast truncates: 25 dp at density
		// 2.0 gives 50 px, and at density 1.5 gives 37.5, stored as 37.
		return (int) (TypedValue.applyDimension(
		TypedValue.COMPLEX_UNIT_DIP,
		dp, context.getResources().getDisplayMetrics()));
	}


	/**
	 * Render a Text to a Bitmap
	 * @param context
	 * @param text
	 * @param color
	 * @param size
	 * @param style
	 * @return
	 */
	public static Bitmap renderText(Context context,
									String text,
									int color,
									float size,
									int style)
	{
		// The text size is taken in dp and converted to pixels, and the left margin is one ninth
		// of that: 25 dp at density 2.0 gives sizePx 50 and a margin of 5.
		int sizePx = dpToPx(context, size);

		//Left Margin
		int margin = sizePx / 9;

		// Text Color
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);

		//Set Text Size
		paint.setTextSize(sizePx);

		//Style
		int fontWeight = AppUtils.getFontWeight(style);
		// The style number is split by AppUtils into a font weight, a base typeface and separate
		// bold and italic flags, so one int covers every combination.
		Typeface typeface = AppUtils.getTypeface(style);

		//Set Style
		boolean isBold = AppUtils.isBold(style);
		boolean isItalic = AppUtils.isItalic(style);

		// With a font weight of 0, bold is simulated by thickening strokes; otherwise a bold
		// variant of the chosen typeface is created. The non-bold branch still creates the
		// typeface, so the chosen family applies either way.
		if (isBold) {
			if (fontWeight == 0) {
				paint.setFakeBoldText(true);
			} else {
				Typeface typefaceBold = Typeface.create(typeface, Typeface.BOLD);
				paint.setTypeface(typefaceBold);
			}
		} else {
			Typeface typefaceNormal = Typeface.create(typeface, Typeface.NORMAL);
			paint.setTypeface(typefaceNormal);
		}

		if (isItalic) {
			// A negative horizontal skew slants glyphs to the right, which gives an italic look
			// without needing an italic face.
			paint.setTextSkewX(-0.25f);
		}

		//Line Split
		ArrayList<String> lines = new ArrayList<String>();
		// String.split drops trailing empty strings, so "a\n\n" yields one line and text made only
		// of newlines yields none, which leads to a null bitmap below.
		String[] tokens = text.split("\n");
		int linesLength = 0;
		for (String token : tokens) {
			lines.add(token);
			linesLength++;
		}

		//Screen Width
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// The bitmap is as wide as the whole screen, so a line longer than that is cut off at the
		// right edge rather than wrapped.
		int screenWidth = windowManager.getDefaultDisplay().getWidth();

		float baseline = sizePx;
		//Lines fill 87% of the height to avoid cropping
		int bitmapHeight = (int)((sizePx*linesLength)/0.87);
		// A height of 0 happens when there are no lines or the size converts to 0 px; the caller
		// then passes null to setImageViewBitmap.
		if (bitmapHeight == 0) return null;

		// Generate "Empty" Bitmap
		Bitmap bitmap = Bitmap.createBitmap(screenWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
		// ARGB_4444 keeps an alpha channel, so the unfilled area stays transparent and the
		// notification background shows through around the text.
		Canvas canvas = new Canvas(bitmap);

		//Draw Strings (Per Line)
		float x = margin;
		// The first baseline sits one text size down, and each later line moves by the paint's
		// ascent-to-descent height, which can be larger than sizePx.
		float y = baseline;
		for (int i = 0; i < linesLength; i++) {
			canvas.drawText(lines.get(i), x, y, paint);
			y += paint.descent() - paint.ascent();
		}

		return bitmap;
	}


	/**
	 * Share List of Memo
	 */
	private void shareText(String strShare)
	{
		//Invoke Share Intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// Sends the given text as plain text, with a subject of the app name in double brackets,
		// through a chooser titled with the share string; if starting the chooser throws, nothing
		// is shown and nothing is reported.
		shareIntent.setType("text/plain");
		String mytitle = getResources().getString(R.string.str_app_name);
		String mycomment = getResources().getString(R.string.str_share);
		String strShareTitle = "[[" + mytitle + "]]";

		//Email
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, strShareTitle);
		shareIntent.putExtra(Intent.EXTRA_TEXT, strShare);

		try {
			startActivity(Intent.createChooser(shareIntent, mycomment));
		} catch (Exception ex) {
			//No App to Handle This Intent
		}
	}

	
	/**
	 * Share a Memo
	 */
	private void shareMemo(String strTitle, String strContent)
	{
		//Invoke Share Intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		String mytitle = getResources().getString(R.string.str_app_name);
		String mycomment = getResources().getString(R.string.str_share);
		String strShareTitle = "[[" + mytitle + "]]";		
		
		String strTitleFull = "";
		// A title is wrapped in brackets on its own line ahead of the content: "Milk" and "2
		// liters" give "[Milk]\n2 liters". A null or empty title leaves the content alone.
		if (strTitle != null && !strTitle.isEmpty()) {
			strTitleFull = "[" + strTitle + "]\n";
		}
		String strShareEmail = strTitleFull + strContent;

		//Email
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, strShareTitle);
		shareIntent.putExtra(Intent.EXTRA_TEXT, strShareEmail);

		try {
			startActivity(Intent.createChooser(shareIntent, mycomment));
		} catch (Exception ex) {
			//No App to Handle This Intent
		}
	}
	

	/**
	 * Create a new lists for memo properties.
	 */
	public static void createLists() {
		// Replaces every list with a new empty one. Must run before loadSavedMemos or
		// resetDefaultMemos, which only clear and append and would throw on null lists.
		memoEnabled    = new ArrayList<Boolean>();
		memoIds        = new ArrayList<Integer>();
		memoIcons      = new ArrayList<Integer>();
		memoIconNames = new ArrayList<String>();
		memoIconSizes = new ArrayList<Integer>();
		memoTitles     = new ArrayList<String>();
		memoContents  = new ArrayList<String>();
		titleColors    = new ArrayList<Integer>();
		contentColors  = new ArrayList<Integer>();
		backColors     = new ArrayList<Integer>();
		titleSizes     = new ArrayList<Integer>();
		titleFonts     = new ArrayList<Integer>();
		contentSizes  = new ArrayList<Integer>();
		contentFonts  = new ArrayList<Integer>();
	}
	
	
	/**
	 * Cancel a notification.
	 * 
	 * @param index
	 */
	static void cancelNotification(int index) {	
		//Cancel the memo icon.
		NotificationManager notificationManager;
		// Notifications are keyed by memo ID, not by position, so this must run while memoIds
		// still holds the memo at this index, before it is removed.
		notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(memoIds.get(index));
	}

	
	/**
	 * Count the memos that are on and refresh all notifications.
	 * 
	 * @return
	 */
	public static int countEnabledMemos() {
		// Besides counting, this re-shows or cancels every memo's notification, so calling it has
		// visible side effects. The loop bound comes from memoIcons and relies on the lists being
		// parallel.
		int memoCounter = 0;
		for (int i = 0; i < memoIcons.size(); i++) {
			if (memoEnabled.get(i)) {
				memoCounter++;
			}
			refreshNotification(i);
		}
		return memoCounter;
	}

	
	/**
	 * Return the next memo ID.
	 * 
	 * @return
	 */
	public static int nextMemoId() {
		// Returns the lowest positive ID not in use. It restarts the scan after each hit: with IDs
		// {1, 2, 4}, 1 and 2 are found, 3 is not, so 3 is returned. With no memos it returns 1.
		boolean found = false;
		int i=1;
		do {
			found = false;
			for (int j = 0; j < memoEnabled.size(); j++) {
				int memoId = memoIds.get(j);
				if (memoId == i) {
					i++;
					found = true;
					break;
				}
			}
		} while (found == true);
		return i;
	}

	
	/**
	 * Remove all notifications (whether they are on or off).
	 */
	static void cancelAllNotifications() {
		NotificationManager notificationManager;
		// Clears every notification this app has posted, enabled or not, so nothing stale stays
		// once the lists are rebuilt.
		notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();		
	}


	/**
	 * Refresh a notification.
	 * 
	 * @param index
	 */
	static void refreshNotification(int index) {
		// Keeps the notification in line with the enabled flag; it is also how notification
		// buttons get fresh index extras after memos move.
		if (memoEnabled.get(index)) {
			showNotification(index);
		} else {
			cancelNotification(index);
		}
	}

	
	/**
	 * Reset memo properties with default properties.
	 */
	public static void resetDefaultMemos() {
		// Each array holds one value per default memo, and index i of each array belongs to the
		// memo at list index i.
		int[] icons = {R.drawable.ic_memo_basic_heart, R.drawable.ic_memo_basic_shopping_basket, R.drawable.ic_memo_coquette_coffee_cup};
		String[] iconStrings = {"ic_memo_basic_heart", "ic_memo_basic_shopping_basket", "ic_memo_coquette_coffee_cup"};
		int[] titleColorArray    = {0xFF000000, 0xFF000000, 0XFFFFFFFF};
		int[] contentColorArray = {0xFF000000, 0xFF000000, 0XFFFFFFFF};
		int[] backColorArray    = {0xFFFFFFCC, 0xFFFFFFFF, 0xFF000000};
		int defaultIconSize = 3;
		
		//Prepare
		memoEnabled.clear();
		memoIds.clear();
		memoIcons.clear();
		memoIconNames.clear();
		memoIconSizes.clear();
		memoTitles.clear();
		memoContents.clear();
		titleColors.clear();
		contentColors.clear();
		backColors.clear();
		titleSizes.clear();
		titleFonts.clear();
		contentSizes.clear();
		contentFonts.clear();
		
		// Position where the plain default memos begin: 0, or 1 when the first slot is taken by
		// the configured icon memo.
		int start = 0;
		
		// Add Configuration Icon at the Top of List (If Activated)
		if (isIconEnabled()) {
			//Override Memo Items with Old Configurations
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
			// The first slot takes its title, content, colors and sizes from the "key_barmemo_*"
			// settings when present. Missing keys fall back to the resource strings and the first
			// entries of the color arrays.
			String defaultTitle = appContext.getResources().getString(R.string.str_barmemo_memo_title);
	        String defaultContent = appContext.getResources().getString(R.string.str_barmemo_memo_content);
	        int defaultIcon = R.drawable.icon;
	        
			// This memo is always created enabled, so after a reset with the icon setting on, its
			// notification appears once buildMemoItems runs.
			int i = 0;
			memoEnabled.add(i, true);
			memoIds.add(i, (i + 1));  //ID starts from 1
			memoIcons.add(i, defaultIcon);
			memoIconNames.add(i, "icon");
			memoIconSizes.add(i, defaultIconSize);
			memoTitles.add(i, sharedPref.getString("key_barmemo_memo_title", defaultTitle));
			memoContents.add(i, sharedPref.getString("key_barmemo_memo_content", defaultContent));
			backColors.add(i, sharedPref.getInt("key_barmemo_back_color", backColorArray[i]));
			titleColors.add(i, sharedPref.getInt("key_barmemo_title_color", titleColorArray[i]));
			contentColors.add(i, sharedPref.getInt("key_barmemo_content_color", contentColorArray[i]));
			titleSizes.add(i, sharedPref.getInt("key_barmemo_title_size", 25));
			titleFonts.add(i, 1);
			contentSizes.add(i, sharedPref.getInt("key_barmemo_content_size", 20));
			contentFonts.add(i, 0);
			
			start++;
		}
		
		
		// The loop starts at start, so with the icon memo present icons[0] is skipped. Either way
		// the result is exactly three memos with IDs 1 to 3, and all of them are disabled except
		// the icon memo.
		for (int i = start; i < icons.length; i++) {
			memoEnabled.add(i, false);
			memoIds.add(i, (i + 1));  //ID starts from 1
			memoIcons.add(i, icons[i]);
			memoIconNames.add(i, iconStrings[i]);
			memoIconSizes.add(i, defaultIconSize);
			memoTitles.add(i, appContext.getResources().getString(R.string.str_barmemo_memo_title));
			memoContents.add(i, appContext.getResources().getString(R.string.str_barmemo_memo_content));			
			titleColors.add(i, titleColorArray[i]);
			contentColors.add(i, contentColorArray[i]);
			backColors.add(i, backColorArray[i]);
			titleSizes.add(i, 25);
			titleFonts.add(i, 1);
			contentSizes.add(i, 20);
			contentFonts.add(i, 0);
		}
	}

	
	/**
	 * Load saved list of memos.
	 */
	public static void loadSavedMemos() {
		int defaultMemoIcon = R.drawable.icon;
		int defaultIconSize = 3;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
		// A stored count of 0 (or no count at all) means nothing was saved, so the default memos
		// are used instead.
		int memoNum = sp.getInt("MEMO_NUM", 0);
		if (memoNum == 0) {
			// Any exception during reset is swallowed, so the lists may be left partly filled.
			try {
				resetDefaultMemos();
			} catch (Exception ex) {
			}
    	} else {
    		//Prepare Lists
    		memoEnabled.clear();
    		memoIds.clear();
    		memoIcons.clear();
    		memoIconNames.clear();
    		memoIconSizes.clear();
    		memoTitles.clear();
    		memoContents.clear();
    		titleColors.clear();
    		contentColors.clear();
    		backColors.clear();
    		titleSizes.clear();
    		titleFonts.clear();
    		contentSizes.clear();
    		contentFonts.clear();

    		for (int i = 0; i < memoNum; i++) {
    			// An absent ID reads as 0, so 0 means "no stored ID". Such a memo gets its ID
    			// after this loop, so that nextMemoId sees every stored ID.
    			boolean memoOn = sp.getBoolean("MEMO_ON" + i, false);
    			int memId = sp.getInt("MEMO_ID" + i, 0);
    			
    			memoEnabled.add(i, memoOn);
    			memoIds.add(i, memId);
    			memoIcons.add(i, sp.getInt("MEMO_ICON" + i, defaultMemoIcon));
    			memoIconNames.add(i, sp.getString("MEMO_ICON_STRING" + i, "icon"));
    	   	    memoIconSizes.add(i, sp.getInt("MEMO_ICON_SIZE" + i, defaultIconSize));
    			memoTitles.add(i, sp.getString("MEMO_TITLE" + i,
    					appContext.getResources().getString(R.string.str_barmemo_memo_title)));
    			memoContents.add(i, sp.getString("MEMO_CONTENT" + i,
    					appContext.getResources().getString(R.string.str_barmemo_memo_content)));
    			// For missing keys the stored-memo defaults differ from resetDefaultMemos: light
    			// title and grey-yellow content on black.
    			titleColors.add(i, sp.getInt("MEMO_TITLE_COLOR" + i, 0xFFFFFFCC));  	                
    			contentColors.add(i, sp.getInt("MEMO_CONTENT_COLOR" + i, 0xFFAAAA88));  	                
    			backColors.add(i, sp.getInt("MEMO_BACK_COLOR" + i, 0xFF000000));
    			titleSizes.add(i, sp.getInt("MEMO_TITLE_SIZE" + i, 25));
    			titleFonts.add(i, sp.getInt("MEMO_TITLE_FONT" + i, 1));
    			contentSizes.add(i, sp.getInt("MEMO_CONTENT_SIZE" + i, 20));
    			contentFonts.add(i, sp.getInt("MEMO_CONTENT_FONT" + i, 0));
    		}
    		for (int i = 0; i < memoNum; i++) {
    			if (memoIds.get(i) == 0) {
    				memoIds.set(i, nextMemoId());
    			}
    		}
    	}
	}
	

	/**
	 * Show a notification.
	 * 
	 * @param index
	 */
	static void showNotification(int index) {
		// Every property of the memo at this index is read up front, so the index must be valid in
		// all fourteen lists.
		int memoId = memoIds.get(index);
		int memoIcon = memoIcons.get(index);
		String memoIconName = memoIconNames.get(index);
		int memoIconSize = memoIconSizes.get(index);
		String memoTitle = memoTitles.get(index);
		String memoContent = memoContents.get(index);
		int memoTitleColor = titleColors.get(index);
		int memoContentColor = contentColors.get(index);
		int memoBackColor = backColors.get(index);
		int memoTitleSize = titleSizes.get(index);
		int memoTitleFont = titleFonts.get(index);
		int memoContentSize = contentSizes.get(index);
		int memoContentFont = contentFonts.get(index);

		//Show the memo icon.
		NotificationManager notificationManager;
		notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

		RemoteViews notiView = null;
		// Icon sizes 1 to 5 each select their own layout; any other value falls back to the size-3
		// layout.
		if (memoIconSize == 1) {
			notiView = new RemoteViews(appContext.getPackageName(), R.layout.barmemo_notibar_1);
		} else if (memoIconSize == 2) {
			notiView = new RemoteViews(appContext.getPackageName(), R.layout.barmemo_notibar_2);
		} else if (memoIconSize == 3) {
			notiView = new RemoteViews(appContext.getPackageName(), R.layout.barmemo_notibar_3);
		} else if (memoIconSize == 4) {
			notiView = new RemoteViews(appContext.getPackageName(), R.layout.barmemo_notibar_4);
		} else if (memoIconSize == 5) {
			notiView = new RemoteViews(appContext.getPackageName(), R.layout.barmemo_notibar_5);
		} else {
			notiView = new RemoteViews(appContext.getPackageName(), R.layout.barmemo_notibar_3); //Default
		}

		//Set OnClickListener
		//=== REMOVE =====================================================
		Intent intentRemove = new Intent(appContext, BarMemoButtonListenerRemove.class);
		intentRemove.setAction("wan.util.barmemo.ACTION_REMOVE");
		// The index and ID travel as extras to the receiver, so they must describe the memo's
		// current position; refreshNotification rebuilds them after moves and deletions.
		intentRemove.putExtra("REMOVE_INDEX", index);
		intentRemove.putExtra("REMOVE_ID", memoId);
		// Using the memo ID as the request code keeps each memo's remove intent apart from other
		// memos'. FLAG_UPDATE_CURRENT replaces the extras of an existing one with the current
		// index.
		PendingIntent pendingIntentRemove = PendingIntent.getBroadcast(appContext, memoId, intentRemove, PendingIntent.FLAG_UPDATE_CURRENT);
		notiView.setOnClickPendingIntent(R.id.imageRemove, pendingIntentRemove);
		//=== REMOVE =====================================================

		//=== EDIT =======================================================
		Intent intentEdit = new Intent(appContext, BarMemoButtonListenerEdit.class);
		intentEdit.setAction("wan.util.barmemo.ACTION_EDIT");
		intentEdit.putExtra("EDIT_INDEX", index);
		// This shares the request code with the remove intent, but the action and target class
		// differ, so the two stay separate PendingIntents.
		PendingIntent pendingIntentEdit = PendingIntent.getBroadcast(appContext, memoId, intentEdit, PendingIntent.FLAG_UPDATE_CURRENT);
		notiView.setOnClickPendingIntent(R.id.imageEdit, pendingIntentEdit);
		//=== EDIT =======================================================

		//Icon (named icons are looked up as drawables)
		if (!memoIconName.equals("icon")) {
			// A stored name other than "icon" is looked up at run time, so the drawable follows
			// its name rather than the stored integer. getIdentifier returns 0 when no drawable
			// has that name. This resolved value also becomes the small and large icon below.
			memoIcon = appContext.getResources().getIdentifier(memoIconName, "drawable", appContext.getPackageName());
		}

		notiView.setImageViewResource(R.id.custom_noti_icon, memoIcon);

		//Background Color
		notiView.setInt(R.id.custom_noti_back, "setBackgroundColor", memoBackColor);

		//Title Text
		Bitmap bitmapTitle = renderText(appContext, memoTitle, memoTitleColor,
										memoTitleSize, memoTitleFont);
		notiView.setImageViewBitmap(R.id.custom_noti_title, bitmapTitle);

		//Content Text
		Bitmap bitmapContent = renderText(appContext, memoContent, memoContentColor,
										  memoContentSize, memoContentFont);
		notiView.setImageViewBitmap(R.id.custom_noti_content, bitmapContent);

		Intent intent = new Intent(appContext, BarMemoListActivity.class);
		// Tapping the notification body opens this list screen.
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, 0);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.setBigContentTitle(memoTitle);
		bigTextStyle.bigText(memoContent);

		NotificationCompat.Builder builder;
		// From API 26 a notification must name a channel, so the application's channel ID is
		// passed there.
		if (Build.VERSION.SDK_INT >= 26) {
			builder = new NotificationCompat.Builder(appContext, BarMemoApplication.channelId);
		} else {
			builder = new NotificationCompat.Builder(appContext);
		}
		builder.setStyle(bigTextStyle);
		builder.setWhen(0);
		builder.setSmallIcon(memoIcon);
		builder.setStyle(bigTextStyle);
		builder.setWhen(0);
		builder.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), memoIcon));
		builder.setContentIntent(pendingIntent);

		// A normal icon gets the maximum priority and a decoded large icon. The transparent icon
		// instead hides the icon view and gets minimum priority, or a one-dot small icon before
		// API 16.
		if (memoIcon != R.drawable.ic_memo_trans) {
			if (Build.VERSION.SDK_INT >= 16) {
				builder.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), memoIcon));
			}
			builder.setPriority(NotificationCompat.PRIORITY_MAX);
		} else {
			//Transparent icon: hide it from the layout
			notiView.setViewVisibility(R.id.custom_noti_icon, View.GONE);

			if (Build.VERSION.SDK_INT < 16) {
				builder.setSmallIcon(R.drawable.ic_memo_1dot);
			} else {
				builder.setPriority(NotificationCompat.PRIORITY_MIN);
			}
		}
		builder.setContent(notiView);
		Notification notification = builder.build();

		// FLAG_NO_CLEAR keeps the memo from being removed by the clear-all action; only cancel by
		// ID or cancelAll removes it.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		// From API 16 the custom view is used as the expanded view; before that it replaces the
		// normal content view.
		if (Build.VERSION.SDK_INT >= 16) {
			notification.bigContentView = notiView;
		} else {
			notification.contentView = notiView;
		}

		// Posting with the same ID replaces that memo's existing notification instead of adding a
		// second one.
		notificationManager.notify(memoId, notification);
	}


	/**
	 * Check if if a memo item is visible.
	 * 
	 * @return
	 */
	public static boolean isIconEnabled() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
		// Stored as an int; any nonzero value means the icon memo is shown at the top of the
		// default list.
		int iconEnabled = sp.getInt("key_barmemo_icon", 0);
		if (iconEnabled != 0) {
			return true;
		} else {
			return false;
		}
	}
	

	/**
	 * Show the "Rating Dialog"
	 */
	public void showRatingDialog(){
		//Invoke the Google Play Intent
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// Cancel pushes the counter back by ratingSkipStep and stores it. For example, 30 becomes
		// 25, and five launches later onResume sees 30 again and asks again.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				//Cancelled >> Edit preference to reschedule rating
				runCount = runCount - ratingSkipStep;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("RUN", runCount);
				editor.commit();
			}
		});

		String title = getResources().getString(R.string.str_rate_title);
		dialog.setTitle(title);
		dialog.setMessage(getResources().getString(R.string.str_rate_msg));

		//Negative Button
		String ratestars = getResources().getString(R.string.str_rate_stars);
		// Goes to the store without cancelling, so the counter is not pushed back. A successful
		// launch bumps the counter through openStoreLink, which moves it off the multiple.
		dialog.setNegativeButton(ratestars, new DialogInterface.OnClickListener(){
			@Override public void onClick(DialogInterface dialog, int which) {
				//Send to the Store
				openStoreLink(appContext, R.string.str_config_etc_market_url,
						R.string.str_config_etc_google_url, R.string.str_config_etc_tstore_url);
			};  
		});
		
		//Positive Button
		String ratelater = getResources().getString(R.string.str_rate_later);
		// cancel() fires the cancel listener above, so "later" also reschedules the dialog.
		dialog.setPositiveButton(ratelater, new DialogInterface.OnClickListener(){
			@Override public void onClick(DialogInterface dialog, int which) {
				//Cancel
				dialog.cancel();
			};  
		});

		//Neutral Button
		String ratedone = getResources().getString(R.string.str_rate_done);
		// This path also cancels, and so also pushes the counter back, but RATING_DONE makes
		// onResume skip the dialog from then on.
		dialog.setNeutralButton(ratedone, new DialogInterface.OnClickListener(){
			@Override public void onClick(DialogInterface dialog, int which) {
				//Don't Show the Dialog Again
				dialog.cancel();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				SharedPreferences.Editor spe = prefs.edit();
				spe.putBoolean("RATING_DONE", true);
				spe.commit();
			};  
		});

		dialog.show();
	}

	
	/**
	 * Swap an item with the next.
	 * 
	 * @param index
	 */
	public void swapWithNext(int index) {
		// Nothing happens for the last row. Only the static lists are swapped; the caller moves
		// the MemoItem row and refreshes notifications itself.
		if (index < memoItems.size()-1) {
			swapBooleans(memoEnabled, index + 1, index);
			swapIntegers(memoIds, index + 1, index);
			swapIntegers(memoIcons, index + 1, index);
			swapStrings(memoIconNames, index + 1, index);
			swapIntegers(memoIconSizes, index + 1, index);
			swapStrings(memoTitles, index + 1, index);
			swapStrings(memoContents, index + 1, index);
			swapIntegers(titleColors, index + 1, index);
			swapIntegers(contentColors, index + 1, index);
			swapIntegers(backColors, index + 1, index);
			swapIntegers(titleSizes, index + 1, index);
			swapIntegers(titleFonts, index + 1, index);
			swapIntegers(contentSizes, index + 1, index);
			swapIntegers(contentFonts, index + 1, index);
		}			
	}

	
	/**
	 * Activates a memo.
	 * 
	 * @param index
	 * @param value
	 */
	void setMemoOn(int index, boolean value) {
		// Changes only the stored flag; the row and the notification are updated separately.
		memoEnabled.set(index, value);	
	}
	
	
	/**
	 * Increment Run Count
	 */
	public void incrementRunCount(Context context){
		SharedPreferences prefs =
		PreferenceManager.getDefaultSharedPreferences(context);
		// The count is read from storage rather than from the static field, so values pushed back
		// and committed by the dialogs are the base: a stored 25 becomes 26.
		runCount = prefs.getInt("RUN", 1);
		runCount = (runCount + 1) % runLimit;

		//Reschedule Rating Check
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("RUN", runCount);
		editor.commit();
	}
	
	
	/**
	 * Open the store (Google Play or One Store)
	 */
	public void openStoreLink(Context context,
									int marketResId,
									int googleResId,
									int tstoreResId)
	{
		// Opens the market link first and falls back to the web page if no app can handle it; if
		// that also fails, nothing happens. The context parameter is used only by the chooser
		// dialog.
		if (showStoreChooser == false) {
			//Direct to Google Play (+ fallback to web)
			String marketUrl = getResources().getString(marketResId);
			Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
			try{
				linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(linkIntent);
				// The counter is bumped only after a launch succeeded, since a failed
				// startActivity jumps to the catch first.
				incrementRunCount(getBaseContext());
			}catch (Exception e) {
				String googleUrl = getResources().getString(googleResId);
				linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleUrl));
				try{
					linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(linkIntent);
					incrementRunCount(getBaseContext());
				}catch (Exception e2) {      //Web Browser Not Found
				}
			}
		} else {
			// 1st Dialog
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog){
					dialog.cancel();
				}
			});
			String title = context.getResources().getString(R.string.str_select);
			dialog.setTitle(title);

			//Negative Button (Google Play)
			String googlePlay = context.getResources().getString(R.string.str_google_play);
			// The Google Play choice tries the market link, then the web page, bumping the counter
			// after whichever launch works.
			dialog.setNegativeButton(googlePlay, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which){
					String marketUrl = getResources().getString(marketResId);
					Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
					try{
						linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(linkIntent);
						dialog.cancel();   //Cancel Dialog
						incrementRunCount(getBaseContext());
					} catch (Exception e) {
						String googleUrl = getResources().getString(googleResId);
						linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleUrl));
						try{
							linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(linkIntent);
							dialog.cancel();   //Cancel Dialog
							incrementRunCount(getBaseContext());
						} catch (Exception e2) { //Web Browser Not Found
						}
					}
					dialog.dismiss();
				};
			});

			//Positive Button (One Store)
			String oneStore = context.getResources().getString(R.string.str_one_store);
			// The One Store choice tries three links in turn: the One Store link, then the market
			// link, then the web page.
			dialog.setPositiveButton(oneStore, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which){
					String tstoreUrl = getResources().getString(tstoreResId);
					Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tstoreUrl));
					try{
						linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(linkIntent);
						dialog.cancel();   //Cancel Dialog
						incrementRunCount(getBaseContext());
					} catch (Exception e) {
						//Send to Google Play
						String marketUrl = getResources().getString(marketResId);
						linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
						try{
							linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(linkIntent);
							dialog.cancel();   //Cancel Dialog
							incrementRunCount(getBaseContext());
						}catch (Exception e3) {
							//Fall back to the web page
							String googleUrl = getResources().getString(googleResId);
							linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleUrl));
							try{
								linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(linkIntent);
								dialog.cancel();   //Cancel Dialog
								incrementRunCount(getBaseContext());
							}catch (Exception e2) { //Web Browser Not Found
							}
						}
					}
					dialog.dismiss();
				};
			});
			dialog.show();
        }
	}
	
	
	/**
	 * Update the widget 1x1.
	 * 
	 * @param context
	 * @param overwrite
	 */
	public void updateWidget1x1(Context context, boolean overwrite) {
		// The click broadcast goes to the widget class with its own action, so the widget decides
		// what a tap does.
		Intent intent = new Intent(context, BarMemoWidget1x1.class);
		intent.setAction("wan.util.barmemo.ACTION_CLICK");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);    
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.barmemo_widget1x1);
		views.setOnClickPendingIntent(R.id.icon, pendingIntent);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		
		boolean memoOn = sharedPref.getBoolean("key_barmemo_on", true);
		
		// onCreate passes overwrite as true, which always shows the "on" image. Otherwise the
		// image follows "key_barmemo_on", which defaults to on when unset.
		if (memoOn || overwrite) {
			views.setImageViewResource(R.id.icon, R.drawable.icon_on);
		} else {
			views.setImageViewResource(R.id.icon, R.drawable.icon_off);
		}
		
		ComponentName component = new ComponentName(context, BarMemoWidget1x1.class);
		// Updating by component name applies the same views to every placed 1x1 widget.
		manager.updateAppWidget(component, views);
	}

	
	/**
	 * Save the current items as a backup file.
	 * 
	 * @param filename
	 */
	public void saveBackup(String filename, boolean showMsg){
		// First line of the file; a reader can tell the layout of the fields that follow from it.
		String FILE_FORMAT_VERSION = "3\n";
		// Without mounted external storage nothing is written, and a message is shown only when
		// showMsg is set.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
			//Storage Not Writable
			if (showMsg) {
				Toast.makeText(getBaseContext(),
						   getResources().getString(R.string.str_storage_not_ready),
						   Toast.LENGTH_LONG).show();
			}
			return;
		}

		// Backups go in a folder named after the package at the root of external storage; the
		// result of mkdirs is not checked, so a failure shows up as an IOException when the file
		// is opened.
		String dirPath = Environment.getExternalStorageDirectory().getPath() +
						 "/" + getPackageName() + "/"; 
		File dir = new File(dirPath);
		if(!dir.exists()) dir.mkdirs();

		File saveFile = new File(dir, filename);

		// The stream is closed however the block ends, and an existing file of the same name is
		// overwritten.
		try (FileOutputStream fos = new FileOutputStream(saveFile)) {
			//Add Version (Current Version = 3)
			fos.write(FILE_FORMAT_VERSION.getBytes());

			// Each memo is written as fourteen lines in a fixed order, and the text is encoded
			// with the platform default charset.
			for (int i = 0; i < memoIcons.size(); i++) {
				String memoEnabledStr, memoIconStr, memoIconSizeStr,
					   memoTitleStr, memoContentStr, titleColorStr, contentColorStr,
					   backColorStr, titleSizeStr, titleFontStr, contentSizeStr,
					   contentFontStr, iconNameStr, memoIdStr;

				// Activation Setting
				memoEnabledStr = memoEnabled.get(i) + "\n";
				fos.write(memoEnabledStr.getBytes());

				// Memo Id
				memoIdStr = memoIds.get(i) + "\n";
				fos.write(memoIdStr.getBytes());
				
				// Icon Resource
				memoIconStr = memoIcons.get(i) + "\n";
				fos.write(memoIconStr.getBytes());

				// Icon Size
				memoIconSizeStr = memoIconSizes.get(i) + "\n";
				fos.write(memoIconSizeStr.getBytes());
				
				// Title: line breaks are replaced by a placeholder character
				memoTitleStr = memoTitles.get(i).replace('\n', '\ud70a') + "\n";
				fos.write(memoTitleStr.getBytes());

				// Content: line breaks are replaced by a placeholder character
				memoContentStr = memoContents.get(i).replace('\n', '\ud70a') + "\n";
				fos.write(memoContentStr.getBytes());

				// Title Text Color 
				titleColorStr = titleColors.get(i) + "\n";
				// Colors are written as signed decimals, so 0xFF000000 appears as -16777216.
				fos.write(titleColorStr.getBytes());

				// Content Text Color 
				contentColorStr = contentColors.get(i) + "\n";
				fos.write(contentColorStr.getBytes());

				// Background Color 
				backColorStr = backColors.get(i) + "\n";
				fos.write(backColorStr.getBytes());

				// Title Text Size 
				titleSizeStr = titleSizes.get(i) + "\n";
				fos.write(titleSizeStr.getBytes());

				//  Content Text Size 
				contentSizeStr = contentSizes.get(i) + "\n";
				// Sizes come before fonts here, unlike the list declarations, so anything reading
				// the file must use this order.
				fos.write(contentSizeStr.getBytes());

				//  Title Text Font 
				titleFontStr = titleFonts.get(i) + "\n";
				fos.write(titleFontStr.getBytes());

				//  Content Text Font 
				contentFontStr = contentFonts.get(i) + "\n";
				fos.write(contentFontStr.getBytes());

				//  Icon Names 
				iconNameStr = memoIconNames.get(i) + "\n";
				// The icon name is the last of the fourteen lines; the next line starts the next
				// memo's enabled flag.
				fos.write(iconNameStr.getBytes());
			}

			fos.flush();
		} catch (IOException e) {
			// A failed write is reported instead of the completed backup.
			if (showMsg) {
				Toast.makeText(getBaseContext(),
						   getResources().getString(R.string.str_backup_failed),
						   Toast.LENGTH_LONG).show();
			}
			return;
		}
		
		//Show Message
		if (showMsg) {
			Toast.makeText(getBaseContext(),
					   getResources().getString(R.string.str_backup_completed),
					   Toast.LENGTH_LONG).show();			
		}
	}


	/**
	 * Swap two boolean elements.
	 * 
	 * @param items
	 * @param movingIndex
	 * @param targetIndex
	 */
	public void swapBooleans(ArrayList<Boolean> items, int movingIndex, int targetIndex) {
		// Swaps the values at two positions in place; the same index twice leaves the list
		// unchanged.
		boolean temp = items.get(movingIndex);
		items.set(movingIndex, items.get(targetIndex));
		items.set(targetIndex, temp);
	}

	
	/**
	 * Show the "Update Dialog".
	 */
	public void showUpdateDialog(){
		//Invoke the Google Play Intent
		AlertDialog.Builder dialog;
		// From Honeycomb on the dialog uses the light Holo theme; older versions get the default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			dialog = new AlertDialog.Builder(this);
		}
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				//Cancelled - Leave Dialog As It Is.
			}
		});

		String title = getResources().getString(R.string.str_update_title);
		String deviceVersion = getResources().getString(R.string.str_update_device_version);
		String latestVersionLabel = getResources().getString(R.string.str_update_latest_version);

		dialog.setTitle(title);
		// Both numbers are shown after a fixed prefix, the installed version code and the code
		// read from the store page.
		dialog.setMessage(getResources().getString(R.string.str_update_msg)
						  + "\n" + deviceVersion + ": 0.6." + installedVersion
						  + "\n" + latestVersionLabel + ": 0.6." + this.latestVersion);

		//Negative Button
		String updateNow = getResources().getString(R.string.str_update_now);
		dialog.setNegativeButton(updateNow, new DialogInterface.OnClickListener(){
			@Override public void onClick(DialogInterface dialog, int which) {
				//Send to the Store
				openStoreLink(appContext, R.string.str_config_etc_market_url,
						R.string.str_config_etc_google_url, R.string.str_config_etc_tstore_url);
			};  
		});
		
		//Positive Button
		String updateLater = getResources().getString(R.string.str_update_later);
		// The cancel listener does nothing, so "later" only closes the dialog and the next check
		// may show it again.
		dialog.setPositiveButton(updateLater, new DialogInterface.OnClickListener(){
			@Override public void onClick(DialogInterface dialog, int which) {
				//Cancel
				dialog.cancel();
			};  
		});

		//Neutral Button
		String updateNo = getResources().getString(R.string.str_update_no);
		// Storing the latest version here makes VersionCheckThread stay quiet until a newer
		// version than this one appears.
		dialog.setNeutralButton(updateNo, new DialogInterface.OnClickListener(){
			@Override public void onClick(DialogInterface dialog, int which) {
				//Don't Show the Dialog Again
				dialog.cancel();
				SharedPreferences.Editor spe = prefs.edit();
				spe.putInt("UPDATE_DONE", latestVersion);
				spe.commit();
			};  
		});

		dialog.show();
	}
	
	
	/**
	 * Swap an item with the previous.
	 * 
	 * @param index
	 */
	public void swapWithPrevious(int index) {
		// Nothing happens for the first row. As with swapWithNext, the MemoItem rows and
		// notifications are left to the caller.
		if (index > 0) {
			swapBooleans(memoEnabled, index - 1, index);
			swapIntegers(memoIds, index - 1, index);
			swapIntegers(memoIcons, index - 1, index);
			swapStrings(memoIconNames, index - 1, index);
			swapIntegers(memoIconSizes, index - 1, index);
			swapStrings(memoTitles, index- 1, index);
			swapStrings(memoContents, index - 1, index);
			swapIntegers(titleColors, index - 1, index);
			swapIntegers(contentColors, index - 1, index);
			swapIntegers(backColors, index - 1, index);
			swapIntegers(titleSizes, index - 1, index);
			swapIntegers(titleFonts, index - 1, index);
			swapIntegers(contentSizes, index - 1, index);
			swapIntegers(contentFonts, index - 1, index);
		}	
	}
	
	
	/**
	 * Swap two integer elements.
	 * 
	 * @param items
	 * @param movingIndex
	 * @param targetIndex
	 */
	public void swapIntegers(ArrayList<Integer> items, int movingIndex, int targetIndex) {
		// The element is unboxed into an int, so a null entry would throw here.
		int temp = items.get(movingIndex);
		items.set(movingIndex, items.get(targetIndex));
		items.set(targetIndex, temp);
	}
	

	/**
	 * Add a memo.
	 */
	public void addMemo() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
		Intent intent = new Intent(appContext, BarMemoConfigActivity.class);
		
		// The new memo gets its ID now, before the editor opens, so the editor and the result
		// carry the same ID.
		int newMemoId = nextMemoId();

        //Retrieve Previous Settings
        int defaultMemoIcon = sharedPref.getInt("MEMO_ICON", R.drawable.icon);
        // Style defaults come from the un-suffixed "MEMO_*" keys, which onActivityResult writes
        // after each add or edit. A new memo therefore starts with the last style used.
        String defaultMemoIconName = sharedPref.getString("MEMO_ICON_STRING", "icon");
        int defaultMemoIconSize = sharedPref.getInt("MEMO_ICON_SIZE", 3);
        
		int defaultTitleColor = sharedPref.getInt("MEMO_TITLE_COLOR", 0xFFFFFFCC);
		int defaultContentColor = sharedPref.getInt("MEMO_CONTENT_COLOR", 0xFFAAAA88);
		int defaultBackColor = sharedPref.getInt("MEMO_BACK_COLOR", 0xFF000000);

        int defaultTitleSize = sharedPref.getInt("MEMO_TITLE_SIZE", 25);
		int defaultTitleFont = sharedPref.getInt("MEMO_TITLE_FONT", 1);

		int defaultContentSize = sharedPref.getInt("MEMO_CONTENT_SIZE", 20);
		int defaultContentFont = sharedPref.getInt("MEMO_CONTENT_FONT", 0);

		// An index of -1 and "off" mark this as a new memo; the result is appended in
		// onActivityResult case 1.
		intent.putExtra("MEMO_INDEX", -1);
        intent.putExtra("MEMO_ON", false);
		intent.putExtra("MEMO_ID", newMemoId);
		intent.putExtra("MEMO_ICON", defaultMemoIcon);
        intent.putExtra("MEMO_ICON_STRING", defaultMemoIconName);
        intent.putExtra("MEMO_ICON_SIZE", defaultMemoIconSize);
		intent.putExtra("MEMO_TITLE", getResources().getString(R.string.str_barmemo_memo_title));
		intent.putExtra("MEMO_CONTENT", getResources().getString(R.string.str_barmemo_memo_content));
		intent.putExtra("MEMO_TITLE_COLOR", defaultTitleColor);
		intent.putExtra("MEMO_CONTENT_COLOR", defaultContentColor);
		intent.putExtra("MEMO_BACK_COLOR", defaultBackColor);
		intent.putExtra("MEMO_TITLE_SIZE", defaultTitleSize);
		intent.putExtra("MEMO_TITLE_FONT", defaultTitleFont);
		intent.putExtra("MEMO_CONTENT_SIZE", defaultContentSize);
		intent.putExtra("MEMO_CONTENT_FONT", defaultContentFont);
		
		startActivityForResult(intent, 1);
	}


	/**
	 * Remove a memo from list.
	 * 
	 * @param i
	 */
	public void removeMemo(int i) {
		// Removes only from the static lists; the MemoItem row and the notification must be
		// handled by the caller, and the notification before this call.
		memoEnabled.remove(i);
		memoIds.remove(i);
		memoIcons.remove(i);
		memoIconNames.remove(i);
		memoIconSizes.remove(i);
		memoTitles.remove(i);
		memoContents.remove(i);
		titleColors.remove(i);
		contentColors.remove(i);
		backColors.remove(i);
		titleSizes.remove(i);
		titleFonts.remove(i);
		contentSizes.remove(i);
		contentFonts.remove(i);
	}
	

	/**
	 * Swap two string elements.
	 * 
	 * @param items
	 * @param movingIndex
	 * @param targetIndex
	 */
	public void swapStrings(ArrayList<String> items, int movingIndex, int targetIndex) {
		String temp = items.get(movingIndex);
		items.set(movingIndex, items.get(targetIndex));
		items.set(targetIndex, temp);
	}
	
	
	/**
	 * Perform auto-save.
	 */
	void autoSave() {
		// A fixed name means each auto-save overwrites the previous one, and no message is shown.
		String filename = "(auto-save).dat";
		saveBackup(filename, false);
	}

	
	/**
	 * Edit a memo.
	 * 
	 * @param index
	 */
	public void editMemo(int index) {
		// All properties of the memo go to the editor as extras under the same keys that
		// onActivityResult case 3 reads back.
		Intent intent = new Intent(appContext, BarMemoConfigActivity.class);
		intent.putExtra("MEMO_INDEX", index);
		intent.putExtra("MEMO_ON", memoEnabled.get(index));
		intent.putExtra("MEMO_ID", memoIds.get(index));
		intent.putExtra("MEMO_ICON", memoIcons.get(index));
		intent.putExtra("MEMO_ICON_STRING", memoIconNames.get(index));
		intent.putExtra("MEMO_ICON_SIZE", memoIconSizes.get(index));
		intent.putExtra("MEMO_TITLE", memoTitles.get(index));
		intent.putExtra("MEMO_CONTENT", memoContents.get(index));
		intent.putExtra("MEMO_TITLE_COLOR", titleColors.get(index));
		intent.putExtra("MEMO_CONTENT_COLOR", contentColors.get(index));
		intent.putExtra("MEMO_BACK_COLOR", backColors.get(index));
		intent.putExtra("MEMO_TITLE_SIZE", titleSizes.get(index));
		intent.putExtra("MEMO_TITLE_FONT", titleFonts.get(index));
		intent.putExtra("MEMO_CONTENT_SIZE", contentSizes.get(index));
		intent.putExtra("MEMO_CONTENT_FONT", contentFonts.get(index));

		try {
			// The index is recorded before starting, so a cancelled result asking for a theme
			// change can reopen this memo.
			editingIndex = index;
			startActivityForResult(intent, 3);
		} catch (Exception ex){
		}
	}


	/**
	 * Get the latest version number from the store page.
	 * 
	 * @return
	 */
	int fetchLatestVersion() {
	    // Reads the whole store page into one string, line by line. Any failure leaves the builder
	    // empty or partial, and the parse below then returns 0. This blocks on the network, so it
	    // runs on VersionCheckThread.
	    StringBuilder sb = new StringBuilder();
	    try{
    		URL url = new URL(getResources().getString(R.string.str_config_etc_google_url));
    		URLConnection conn = url.openConnection(); 
    		try (BufferedReader br = new BufferedReader(
    			    new InputStreamReader(conn.getInputStream()))) {
    			String line;
    			while ( (line = br.readLine()) != null ) {
    				sb.append(line + "\n");
    			}
    		}
	    }catch (Exception ex){
	    }
	    
	    int version = 0;
	    try {
	    	String html = sb.toString();
	    	// The text after the first "softwareVersion" is searched for "0.6." and the first '<'.
	    	// For example, ">0.6.42</span>" yields "42". A missing marker, a '<' before the number
	    	// or non-digits all give 0.
	    	String[] tokens = html.split("softwareVersion");
	    	version = Integer.parseInt(tokens[1].substring(
	    				tokens[1].indexOf("0.6.")+4, tokens[1].indexOf('<')).trim());
	    } catch (Exception ex) {
	    }
	    return version;
	}
	
	
	/**
	 * Open the "Delete screen".
	 */
	public void openDeleteScreen() {
		// The delete screen returns the chosen indices under "DEL_LIST" to request code 2.
		Intent intent = new Intent(appContext, DelActivity.class);
		startActivityForResult(intent, 2);
	}


	/**
	 * Create a container of the memo items. This container is 
	 * needed to display the custom listview.
	 */
	public void buildMemoItems() {
		// Rebuilds the rows from scratch, so it works after a reset or reload. It also refreshes
		// each memo's notification and attaches a new adapter to the list.
		memoItems = new ArrayList<MemoItem>();
		for (int i = 0; i < memoIcons.size(); i++) {
			boolean checked = memoEnabled.get(i);
			int memoId = memoIds.get(i);
			int memoIcon = memoIcons.get(i);
			String memoIconName = memoIconNames.get(i);
			int memoIconSize = memoIconSizes.get(i);
			String memoTitle = memoTitles.get(i);
			String memoContent = memoContents.get(i);
			int memoTitleColor = titleColors.get(i);
			int memoContentColor = contentColors.get(i);
			int memoBackColor = backColors.get(i);
			int memoTitleSize = titleSizes.get(i);
			int memoTitleFont = titleFonts.get(i);
			int memoContentSize = contentSizes.get(i);
			int memoContentFont = contentFonts.get(i);
			
			MemoItem memoItem = new MemoItem(checked, memoId, memoIcon, memoIconName, memoIconSize, memoTitle, memoContent,
											 memoTitleColor, memoContentColor, memoBackColor, 
											 memoTitleSize, memoTitleFont, memoContentSize, memoContentFont);
			memoItems.add(memoItem);
			// Each memo's notification is shown or cancelled here, so building the list also
			// brings the notification area in line with the data.
			refreshNotification(i);
		}

		// A new adapter is made on every call and the context menu is registered again for the
		// list.
		adapter = new MemoItemAdapter(this, R.layout.barmemo_item, memoItems);
		listView = (ListView)findViewById(R.id.list);
		listView.setAdapter(adapter);
		registerForContextMenu(listView);
	}


	/**
	 * Start a new version checking.
	 */
	public void startUpdateCheck() {
		//Start Update Check
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				// The handler was made on the UI thread, so the dialog opens there. A what of 1
				// means a newer version that the user has not dismissed; forceUpdateCheck shows
				// the dialog regardless.
				if (forceUpdateCheck || msg.what == 1){
					showUpdateDialog();
				}
			}
		};
		// A new thread is started on each call; it sends exactly one message when done.
		versionThread = new VersionCheckThread(handler);
		versionThread.start();
	}


	/**
	 * Save the memos.
	 */
	public void saveMemos() {
		// Writes the count and then each memo under keys with its index as suffix, so the stored
		// order matches the list order.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor spe = sp.edit();

		// Keys for indices at or above the new count stay in storage, but loadSavedMemos reads
		// only the first MEMO_NUM of them.
		spe.putInt("MEMO_NUM", memoIcons.size());
		for (int i = 0; i < memoIcons.size(); i++) {
			spe.putBoolean("MEMO_ON" + i, memoEnabled.get(i));
			spe.putInt("MEMO_ID" + i, memoIds.get(i));
			spe.putInt("MEMO_ICON" + i, memoIcons.get(i));
			spe.putString("MEMO_ICON_STRING" + i, memoIconNames.get(i));
			spe.putInt("MEMO_ICON_SIZE" + i, memoIconSizes.get(i));
			spe.putString("MEMO_TITLE" + i, memoTitles.get(i));
			spe.putString("MEMO_CONTENT" + i, memoContents.get(i));
			spe.putInt("MEMO_TITLE_COLOR" + i, titleColors.get(i));
			spe.putInt("MEMO_CONTENT_COLOR" + i, contentColors.get(i));
			spe.putInt("MEMO_BACK_COLOR" + i, backColors.get(i));
			spe.putInt("MEMO_TITLE_SIZE" + i, titleSizes.get(i));
			spe.putInt("MEMO_TITLE_FONT" + i, titleFonts.get(i));
			spe.putInt("MEMO_CONTENT_SIZE" + i, contentSizes.get(i));
			spe.putInt("MEMO_CONTENT_FONT" + i, contentFonts.get(i));
		}
		// commit writes synchronously before returning.
		spe.commit();
	}
	
	
	/**
	 * Start the "ShareActivity".
	 */
	public void openShareScreen() {
		// The share screen returns the chosen indices under "SHARE_LIST" to request code 4.
		Intent intent = new Intent(appContext, ShareActivity.class);
		startActivityForResult(intent, 4);
	}


	/**
	 * Respond to an incoming intent.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	@Override
	public void onActivityResult(int requestCode,
						  int resultCode,
						  Intent intent) {
		// Values start from the last-used style and the default strings, and are replaced by the
		// returned extras when present.
		super.onActivityResult(requestCode, resultCode, intent);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
		int memoIconResId = sp.getInt("MEMO_ICON", R.drawable.icon);
		String memoIconStr = sp.getString("MEMO_ICON_STRING", "icon");
		int memoIconSize = sp.getInt("MEMO_ICON_SIZE", 3);
		String memoTitle = getResources().getString(R.string.str_barmemo_memo_title);
		String memoContent = getResources().getString(R.string.str_barmemo_memo_content);
		int memoTitleColor = sp.getInt("MEMO_TITLE_COLOR", 0xFFFFFFCC);  	                
		int memoContentColor = sp.getInt("MEMO_CONTENT_COLOR", 0xFFAAAA88);
		int memoBackColor = sp.getInt("MEMO_BACK_COLOR", 0xFF000000);
		int memoTitleSize = sp.getInt("MEMO_TITLE_SIZE", 25);
		int memoTitleFont = sp.getInt("MEMO_TITLE_FONT", 1);  	                
		int memoContentSize = sp.getInt("MEMO_CONTENT_SIZE", 20);
		int memoContentFont = sp.getInt("MEMO_CONTENT_FONT", 0);

		// -1 marks "no memo" until a case sets it; the notification refresh after the switch uses
		// whatever it ends as.
		int memoIndex = -1;
		boolean memoOn = false;
		int memoId = 0;

		String themeValue;
		try {
			Bundle extras;
			// A cancelled result never reaches the code below. A null intent or missing extra
			// throws inside the inner try and is ignored, so the activity simply returns.
			if (resultCode == RESULT_CANCELED) {
				try {
					//Confirm if Theme Change is Requested
					extras = intent.getExtras();
					themeValue = extras.getString("MEMO_THEME");
					// The editor reports "YES" when the theme changed, and the edit screen is
					// reopened for the memo last being edited.
					if (themeValue.equals("YES")) {
						//Theme changed >> re-open the edit screen
						if (editingIndex != -1) {
							editMemo(editingIndex);
						}
					}
				} catch (Exception ex) {
				}
				return;
			}
		} catch (Exception ex) {
		}

		// Only RESULT_OK results are handled; other result codes fall through without saving.
		if (resultCode == RESULT_OK) {
			//Bar Memo List Activity
			Bundle extras = intent.getExtras(); 
			switch (requestCode) {
			case 2:         //Delete Memos
				if (extras == null) return;

				ArrayList<Integer> delIndices = extras.getIntegerArrayList("DEL_LIST");
				// Walking backwards means that, for ascending indices, each removal leaves the
				// lower indices still to come in place.
				for (int i = delIndices.size()-1; i >= 0; i--) {
					int indexToRemove = delIndices.get(i);
					// The notification is cancelled first, while memoIds still holds this memo's
					// ID at this index.
					cancelNotification(indexToRemove);
					memoItems.remove(indexToRemove);
					removeMemo(indexToRemove);
				}
				// The memos left have moved up: their notifications get their new positions.
				for (int i = 0; i < memoIcons.size(); i++) {
					refreshNotification(i);
				}
				adapter.notifyDataSetChanged();
				break;
			case 4:  //Share Memos
				if (extras == null) return;
				
				ArrayList<Integer> shareIndices = extras.getIntegerArrayList("SHARE_LIST");
				  
				String memoShare = "";
				// Each memo adds "[title]\n", its content plus a newline, and a dashed separator
				// line. For example, title "A" and content "b" give "[A]\nb\n" and then the
				// separator. A memo with empty title and content adds nothing.
				for (int i = 0; i < shareIndices.size(); i++) {
					int indexToShare = shareIndices.get(i);

					String memoTitleToShare = memoItems.get(indexToShare).title;
					if (!memoTitleToShare.isEmpty()) {
						memoTitleToShare = "[" + memoTitleToShare + "]\n"; 
					}

					String memoContentToShare = memoItems.get(indexToShare).content;
					if (!memoContentToShare.isEmpty()) {
						memoContentToShare = memoContentToShare + "\n"; 
					}

					memoShare += memoTitleToShare + memoContentToShare;
					if (!memoTitleToShare.isEmpty() || !memoContentToShare.isEmpty()) {
						memoShare += "--------------------\n";
					}
				}

				shareText(memoShare);
		  
				break;
			case 20:  //Backup
				// The file name comes from the returned extras and a completion or failure message
				// is shown.
				saveBackup(extras.getString("BACKUP_FILE"), true);
				break;
			case 1:  //Add Memo
				// Without extras, the last-used style and default strings from above are used and
				// the memo gets ID 0 and stays off.
				if (extras != null) {
			        memoIndex = extras.getInt("MEMO_INDEX");
	                memoOn = extras.getBoolean("MEMO_ON");
	                memoId = extras.getInt("MEMO_ID");
					memoIconResId = extras.getInt("MEMO_ICON");
					memoIconStr = extras.getString("MEMO_ICON_STRING");
					memoIconSize = extras.getInt("MEMO_ICON_SIZE");
					memoTitle = extras.getString("MEMO_TITLE"); 
					memoContent = extras.getString("MEMO_CONTENT");
					memoTitleColor = extras.getInt("MEMO_TITLE_COLOR");  	                
					memoContentColor = extras.getInt("MEMO_CONTENT_COLOR");  	                
					memoBackColor = extras.getInt("MEMO_BACK_COLOR");
					memoTitleSize = extras.getInt("MEMO_TITLE_SIZE");
					memoTitleFont = extras.getInt("MEMO_TITLE_FONT");
					memoContentSize = extras.getInt("MEMO_CONTENT_SIZE");
					memoContentFont = extras.getInt("MEMO_CONTENT_FONT");					
				}
			
				MemoItem memoItem = new MemoItem();
				memoItem.checked = memoOn;
				memoItem.memoId = memoId;
				memoItem.iconResId = memoIconResId; 
				memoItem.iconName = memoIconStr;
				memoItem.iconSize = memoIconSize;
				memoItem.title = memoTitle; 
				memoItem.content = memoContent;
				memoItem.titleColor = memoTitleColor;  	                
				memoItem.contentColor = memoContentColor;  	                
				memoItem.backgroundColor = memoBackColor;
				memoItem.titleSize = memoTitleSize;
				memoItem.titleStyle = memoTitleFont;
				memoItem.contentSize = memoContentSize;
				memoItem.contentStyle = memoContentFont;

				// The memo is appended to every static list and to the rows, keeping them all the
				// same length.
				memoEnabled.add(memoItem.checked);
				memoIds.add(memoItem.memoId);
				memoIcons.add(memoItem.iconResId);
				memoIconNames.add(memoItem.iconName);
				memoIconSizes.add(memoItem.iconSize);
				memoTitles.add(memoItem.title);
				memoContents.add(memoItem.content);
				titleColors.add(memoItem.titleColor);
				contentColors.add(memoItem.contentColor);
				backColors.add(memoItem.backgroundColor);
				titleSizes.add(memoItem.titleSize);
				titleFonts.add(memoItem.titleStyle);
				contentSizes.add(memoItem.contentSize);
				contentFonts.add(memoItem.contentStyle);
			
				memoItems.add(memoItem);
				// Points at the appended row, so the refresh after the switch shows or hides the
				// new memo's notification.
				memoIndex = memoItems.size()-1;
			
				// Stores this memo's style as the default for the next new memo; addMemo reads
				// these keys back.
				SharedPreferences.Editor prefsEditor = sp.edit();
                prefsEditor.putInt("MEMO_ID", memoId);
                prefsEditor.putInt("MEMO_ICON", memoIconResId);
                prefsEditor.putString("MEMO_ICON_STRING", memoIconStr);
                prefsEditor.putInt("MEMO_ICON_SIZE", memoIconSize);
				prefsEditor.putInt("MEMO_TITLE_COLOR", memoTitleColor);
				prefsEditor.putInt("MEMO_CONTENT_COLOR", memoContentColor);
				prefsEditor.putInt("MEMO_BACK_COLOR", memoBackColor);
				prefsEditor.putInt("MEMO_TITLE_SIZE", memoTitleSize);
				prefsEditor.putInt("MEMO_TITLE_FONT", memoTitleFont);
				prefsEditor.putInt("MEMO_CONTENT_SIZE", memoContentSize);
				prefsEditor.putInt("MEMO_CONTENT_FONT", memoContentFont);
				prefsEditor.commit();
			
				//Autosave Also for Fast Deletion
				autoSave();
			
				adapter.notifyDataSetChanged();
				// Scrolls to the new last row so it is visible.
				listView.requestFocusFromTouch();
				listView.setSelection(memoItems.size()-1);
				
				break;
			case 3:  //Edit Memo
				if (extras != null) {
                    memoIndex = extras.getInt("MEMO_INDEX");
					memoOn = extras.getBoolean("MEMO_ON");
                    memoId = extras.getInt("MEMO_ID");
					memoIconResId = extras.getInt("MEMO_ICON");
					memoIconStr = extras.getString("MEMO_ICON_STRING");
					memoIconSize = extras.getInt("MEMO_ICON_SIZE");
					memoTitle = extras.getString("MEMO_TITLE"); 
					memoContent = extras.getString("MEMO_CONTENT");
					memoTitleColor = extras.getInt("MEMO_TITLE_COLOR");  	                
					memoContentColor = extras.getInt("MEMO_CONTENT_COLOR");  	                
					memoBackColor = extras.getInt("MEMO_BACK_COLOR");
					memoTitleSize = extras.getInt("MEMO_TITLE_SIZE");
					memoTitleFont = extras.getInt("MEMO_TITLE_FONT");
					memoContentSize = extras.getInt("MEMO_CONTENT_SIZE");
					memoContentFont = extras.getInt("MEMO_CONTENT_FONT");
				}

				// Overwrites the memo in place at the returned index; its position in the list
				// does not change.
				memoEnabled.set(memoIndex, memoOn);
				memoIds.set(memoIndex, memoId);
				memoIcons.set(memoIndex, memoIconResId); 
				memoIconNames.set(memoIndex, memoIconStr);
				memoIconSizes.set(memoIndex, memoIconSize);
				memoTitles.set(memoIndex, memoTitle); 
				memoContents.set(memoIndex, memoContent);
				titleColors.set(memoIndex, memoTitleColor);  	                
				contentColors.set(memoIndex, memoContentColor);  	                
				backColors.set(memoIndex, memoBackColor);
				titleSizes.set(memoIndex, memoTitleSize);
				titleFonts.set(memoIndex, memoTitleFont);
				contentSizes.set(memoIndex, memoContentSize);
				contentFonts.set(memoIndex, memoContentFont);

                // The row is updated through the adapter setters as well, so the displayed row
                // matches the static lists.
                adapter.setChecked(memoIndex, memoOn);
                adapter.setMemoId(memoIndex, memoId);
                adapter.setIconResId(memoIndex, memoIconResId);
                adapter.setIconName(memoIndex, memoIconStr);
                adapter.setIconSize(memoIndex, memoIconSize);
                adapter.setTitle(memoIndex, memoTitle);
                adapter.setContent(memoIndex, memoContent);
                adapter.setTitleColor(memoIndex, memoTitleColor);
                adapter.setContentColor(memoIndex, memoContentColor);
                adapter.setBackgroundColor(memoIndex, memoBackColor);
                adapter.setTitleSize(memoIndex, memoTitleSize);
                adapter.setTitleStyle(memoIndex, memoTitleFont);
                adapter.setContentSize(memoIndex, memoContentSize);
                adapter.setContentStyle(memoIndex, memoContentFont);

				// Like an add, an edit also makes this style the default for the next new memo.
				SharedPreferences.Editor editEditor = sp.edit();
				editEditor.putInt("MEMO_ID", memoId);
				editEditor.putInt("MEMO_ICON", memoIconResId);
				editEditor.putString("MEMO_ICON_STRING", memoIconStr);
				editEditor.putInt("MEMO_ICON_SIZE", memoIconSize);
				editEditor.putInt("MEMO_TITLE_COLOR", memoTitleColor);
				editEditor.putInt("MEMO_CONTENT_COLOR", memoContentColor);
				editEditor.putInt("MEMO_BACK_COLOR", memoBackColor);
				editEditor.putInt("MEMO_TITLE_SIZE", memoTitleSize);
				editEditor.putInt("MEMO_TITLE_FONT", memoTitleFont);
				editEditor.putInt("MEMO_CONTENT_SIZE", memoContentSize);
				editEditor.putInt("MEMO_CONTENT_FONT", memoContentFont);
				editEditor.commit();

				//Autosave Also for Fast Deletion
				autoSave();

                adapter.notifyDataSetChanged();
                break;
			case 0:  //Edit Icon
                // An icon change alters only the icon ID and name, and the notification is
                // refreshed right away.
                memoIndex = extras.getInt("MEMO_INDEX");
				memoIconResId = extras.getInt("MEMO_ICON");
				memoIconStr = extras.getString("MEMO_ICON_STRING");
				memoIcons.set(memoIndex, memoIconResId);
				memoIconNames.set(memoIndex, memoIconStr);
                adapter.setIconResId(memoIndex, memoIconResId);
                adapter.setIconName(memoIndex, memoIconStr);
                // The row keeps the memo's icon size; only the icon changes.
                adapter.setIconSize(memoIndex, memoIconSizes.get(memoIndex));

                adapter.notifyDataSetChanged();
				refreshNotification(memoIndex);
				break;
			}
			// Every handled OK result is saved, including deletion and sharing.
			saveMemos();
                                        
			// Delete, share and backup results have no single changed memo, so only the other
			// cases refresh the memo at memoIndex.
			if (requestCode != 2 &&
				requestCode != 4 &&
				requestCode != 20) {
				//Refresh the Notification of the Changed Memo
				refreshNotification(memoIndex);
			}
		}
	}

	/**
	 *  Time of the last back key press (press twice to close).
	 */
	private long lastBackPress;

	@Override
	public void onBackPressed() {
		// lastBackPress starts at 0, so the first press always gives a huge gap and only shows the
		// hint.
		long currentTime = System.currentTimeMillis();
		long elapsed = currentTime - lastBackPress;
		// A second press within 2000 ms closes the screen. A negative gap, from the clock moving
		// back, counts as a first press.
		if ((0L <= elapsed) && (2000L >= elapsed)) {
			super.onBackPressed();
		} else {
			lastBackPress = currentTime;
			Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.str_press_back_to_close),
						Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Process the selection made by the user on the
	 * context menu.
	 * 
	 * @param menuItem
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		//Retrieve the item that was clicked on
		final AdapterView.AdapterContextMenuInfo info;
		// The menu info gives the pressed row's position, which is used as the index into both the
		// rows and the static lists.
		info = (AdapterView.AdapterContextMenuInfo) menuItem
				.getMenuInfo();

		switch (menuItem.getItemId()) {
			case R.id.context_delete:
				//Ask if the user wants to delete the item
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.str_delete));
				// On "yes", the notification is cancelled before the row and list entries are
				// removed, since cancelling reads the memo's ID by position.
				builder.setPositiveButton(
						getResources().getString(android.R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton){                       	
								//Clear Notification
								cancelNotification(info.position);

								//Remove the item from within our adapter
								memoItems.remove(info.position);
								removeMemo(info.position);
								// The memos below have moved up: their notifications get their new positions.
								for (int i = info.position; i < memoIcons.size(); i++) {
									refreshNotification(i);
								}

								//Refresh the view so it no longer includes the selected item
								adapter.notifyDataSetChanged();
								dialog.dismiss();
							}
						}
				);

				builder.setNegativeButton(
						getResources().getString(android.R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton){
								dialog.dismiss();
							}
						}
				);
				AlertDialog ad = builder.create();
				ad.show();
				return true;

			case R.id.context_up:
				// Move Up
				if (info.position > 0){
					// The row is moved up and the lists are swapped in step, then saved. Both
					// affected positions are refreshed so each notification's buttons carry its
					// new index.
					MemoItem memoItem = memoItems.get(info.position);
					memoItems.remove(info.position);
					memoItems.add(info.position - 1, memoItem);
					swapWithPrevious(info.position);
					saveMemos();
					refreshNotification(info.position - 1);
					refreshNotification(info.position);
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.context_down:
				// Move Down
				if (info.position < memoItems.size()-1) {
					// Same steps as moving up, mirrored, guarded so the last row cannot move down.
					MemoItem memoItem = memoItems.get(info.position);
					memoItems.remove(info.position);
					memoItems.add(info.position + 1, memoItem);
					swapWithNext(info.position);
					saveMemos();
					refreshNotification(info.position + 1);
					refreshNotification(info.position);
					adapter.notifyDataSetChanged();
				}
				break;
			// Opens the editor for this row; the result comes back through request code 3.
			case R.id.context_edit:
				// EDIT
				editMemo(info.position);
				break;
			case R.id.context_share:
				//Share This Item
				MemoItem memoToShare = memoItems.get(info.position);
				// Shares only this memo's title and content, taken from its row.
				shareMemo(memoToShare.title, memoToShare.content);
				break;
			default:
				return super.onContextItemSelected(menuItem);
		}
		return true;
	}
	
	
	/**
	 * Create an Activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Preferences are read before super.onCreate because the theme and language must be set
		// before the views exist.
		prefs =
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		//----------------------------------------------------------------
		//User Preferences
		//----------------------------------------------------------------
		int themeValue = Integer.parseInt(prefs.getString("key_barmemo_theme", "0"));
		String languageStr =
			prefs.getString("config_language_type", "0");
		// Both settings are stored as strings of digits, so a value that is not a number would
		// throw here.
		int languageType = Integer.parseInt(languageStr);

		//Activate Multi Language
		BarMemoApplication.setLanguage(this, languageType);

		// setTheme must come before setContentView to take effect; any value other than 0 or 1
		// keeps the manifest theme.
		if (themeValue == 0) {
			setTheme(R.style.MyWhiteTheme);
		} else if (themeValue == 1) {
			setTheme(R.style.MyBlackTheme);
		}
		//----------------------------------------------------------------
		//User Preferences
		//----------------------------------------------------------------
		
		super.onCreate(savedInstanceState);
		// Set before loading, because createLists, loadSavedMemos and buildMemoItems reach
		// resources and services through appContext.
		appContext = this;
		setContentView(R.layout.barmemo_list);

		//Init Ads
		ads = new WanAds(this);

		//Rating Counter
		incrementRunCount(this);

        //-------------------------------------------------------------
		//Prepare Data
		//-------------------------------------------------------------
		createLists();

		//-------------------------------------------------------------
		//Read Memos
		//-------------------------------------------------------------
		loadSavedMemos();

		//------------------------------------------------------------------------
		//Show Memo Items
		//------------------------------------------------------------------------
		buildMemoItems();

		//------------------------------------------------------------------------
		//Refresh Widget 1x1
		//------------------------------------------------------------------------
		updateWidget1x1(appContext, true);

		//Set onClickListener
		findViewById(R.id.imageDot).setOnClickListener(clickListener);
		// Both header images share one listener that tells them apart by view ID.
		findViewById(R.id.imageAdd).setOnClickListener(clickListener);

		//Background Service (on/off changes, shake)
		startService(new Intent(this, BarMemoService.class));

		//Storage Permission for the Backup File (answered in onRequestPermissionsResult)
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The answer arrives in onRequestPermissionsResult under request code 1.
			requestPermissions(new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}

		//Opened from a notification's Edit button
		int editIndex = getIntent().getIntExtra("EDIT_INDEX", -1);
		// An EDIT_INDEX extra means the activity was opened from a notification's edit button, so
		// that memo's editor opens straight away.
		if (editIndex != -1) {
			editMemo(editIndex);
		}
		
		//Don't Check for Updates if No Network Available
		if (forceUpdateCheck || AppUtils.isOnline(this)) {
			// Without a connection the check is skipped unless it is forced.
			startUpdateCheck();
		}
	}
	
	
	/**
	 * Create a Context Menu for the selected
	 * list item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info;

		//Cast menu information into the appropriate type
		try {
			// Menus not coming from an adapter view return without adding any items.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		//Change context menu settings
		menu.setHeaderTitle(memoTitles.get(info.position));
		// The item menu is inflated only for the memo list. The header shows the memo's title.
		if (view.getId() == R.id.list) {
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.list_context, menu);
		}
		// Items 0 and 1 of the inflated menu are up and down, and they are hidden at the ends of
		// the list.
		if (info.position == 0) {
			menu.getItem(0).setVisible(false);  //"Up" Disabled for First Item
		}
		if (info.position == memoItems.size()-1) {
			menu.getItem(1).setVisible(false);  //"Down" Disabled for Last Item
		}
	}


	/**
	 * Create screen Options Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.list_option, menu);
		return true;
	}


	@Override
	public void onDestroy() {
		// Errors while destroying the ads are ignored so teardown cannot throw here.
		super.onDestroy();

		// Destroy Ads
		try {
			if(ads != null) {
				ads.destroy();
			}
		} catch (Exception ex) {
		}
	}


	/**
	 * Options Menu Listener
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		AlertDialog dialog;

		// Every branch reports the item as handled, including IDs not listed.
		switch (menuItem.getItemId()) {
			case R.id.listOptionAdd:
				// Add Memo
				addMemo();
				return true;
			case R.id.listOptionDel:
				// Delete
				openDeleteScreen();
				return true;
			case R.id.listOptionShare:
				// Share Options
				openShareScreen();
				return true;
			case R.id.listOptionReset:  //Reset Memos
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setTitle(getResources().getString(R.string.str_reset));
				dlg.setPositiveButton(getResources().getString(android.R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton){
							// Reset Memos to Default Settings
							cancelAllNotifications();
							Toast.makeText(getBaseContext(),
										   getResources().getString(R.string.str_reset_default),
										   Toast.LENGTH_LONG).show();
							// Resets the lists and rebuilds rows and notifications; the new set is
							// written to storage on the next onPause.
							resetDefaultMemos();
							buildMemoItems();
							dialog.dismiss();
						}
					}
				);

				dlg.setNegativeButton(getResources().getString(android.R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton){
							dialog.dismiss();
						}
					}
				);
				dialog = dlg.create();
				dialog.show();
				return true;
			case R.id.listOptionLicense:
				// The license dialog breaks out of the switch and then also returns true.
				dialog = LicenseDialog.createLicenseDialog(this);
				dialog.show();
				break;
		}
		return true;
	}

	
	/**
	 * Pause an existing activity.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Memos are saved on every pause, so changes not yet saved, such as a reset, are kept; any
		// exception while saving is ignored.
		ads.pause();
		
		try {
			saveMemos();
		} catch (Exception ex) {
		}
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Codes 1 and 2 are both treated as storage requests. When refused, a warning is shown and
		// the app's system settings page is opened.
		switch (requestCode) {
			//Storage permission requests
			case 1:
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Permission granted
				} else {
					// No permissions granted (Warning!)
					Toast.makeText(this, getString(R.string.str_permission_storage), Toast.LENGTH_LONG).show();
					//Go to settings screen
					Intent intent = new Intent();
					// The settings page opens as a new task outside the recent list, so returning
					// leads back here.
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setData(Uri.parse("package:" + getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(intent);
				}
				break;
		}
	}


	/**
	 * Resume an existing activity.
	 */
	@Override
	protected void onResume() {
		// Ads resume with the activity.
		super.onResume();
		// Resume Ads
		ads.resume();

		//Only Refresh if Memo Lists Have Not Been Loaded
		if (memoIcons == null || memoTitles == null || memoContents == null) {
			// Reloads and rebuilds only when a static list is missing, so a normal resume keeps
			// the lists as they are.
			createLists();
			loadSavedMemos();
			buildMemoItems();
		}

		//----------------------------------------------------------------
		// RATING Function (When Run Count is a Multiple of DEFINED VALUE)
		//----------------------------------------------------------------
		boolean ratingDone = prefs.getBoolean("RATING_DONE", false);
		// The dialog is due every 30 runs. Offline, the count is pushed back by runPenalty and
		// stored, so 30 becomes 25 and the check comes round again after five more launches.
		if (runCount % ratingRunInterval == 0) {
			//Offline? - Postpone the rating by the penalty
			if (!AppUtils.isOnline(this)) {
				runCount = runCount - runPenalty;
				SharedPreferences.Editor spe = prefs.edit();
				spe.putInt("RUN", runCount);
				spe.commit();
			} else {
				//Rating is applicable only as long as the user has not yet done any previous rating.
				if (!ratingDone) showRatingDialog();
			}
		}
		//----------------------------------------------------------------
		// RATING Function (When Run Count is a Multiple of DEFINED VALUE)
		//----------------------------------------------------------------
	}


	@Override
	public void openOptionsMenu() {
		//Temporarily report a large screen layout so that the options menu
		//also opens on extra-large screens.
		Configuration config = getResources().getConfiguration();
		// On screens larger than LARGE, the layout is reported as LARGE only while the menu opens,
		// then the original value is put back.
		if((config.screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) >
				Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout =
				Configuration.SCREENLAYOUT_SIZE_LARGE;
				super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}


	/**
	 * VersionCheckThread - runs fetchLatestVersion() in the background
	 */
	class VersionCheckThread extends Thread {
		Handler handler;
		VersionCheckThread(Handler handler){
			this.handler = handler;
		}
		@Override
		public void run() {
			// what stays 0 unless a newer, not-dismissed version is found. A failure also sends 0,
			// so exactly one message always reaches the handler.
			Message msg = new Message();
			msg.what = 0;
			try{
				// Fetches the store version on this background thread; a failed fetch or parse
				// gives 0, which is never greater than the installed code.
				latestVersion = fetchLatestVersion();
				
				//Build Version
				PackageInfo packageInfo = 
				getPackageManager().getPackageInfo(getPackageName(), 0);
				installedVersion = packageInfo.versionCode;
				
				// Example: installed 40 and latest 42 with UPDATE_DONE 42 sends 0; once latest
				// becomes 43 it sends 1.
				if (latestVersion > installedVersion) {
					int updateDone = prefs.getInt("UPDATE_DONE", 0);
					if (latestVersion > updateDone) {
						msg.what = 1;
					}
				}
			}catch(Exception e){
			}
			// The message is handled on the UI thread, where showUpdateDialog reads the two fields
			// written above.
			handler.sendMessage(msg);
		}
	}

}
