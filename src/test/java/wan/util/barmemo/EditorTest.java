/*
 * Robolectric tests of the memo editor: OK, cancel and back, theme and language reloads, the
 * rating prompt's run count, the rows that open other apps, and the repeating size buttons.
 */
package wan.util.barmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	@Test
	public void okSavesEveryChangeToTheListAndTheNotification() throws Exception {
		BarMemoListActivity list = Screens.startList();
		// Memo 0 is turned on first, so the saved edit must also show in its notification.
		Screens.row(list, 0).findViewById(R.id.toggleMemo1).performClick();
		Screens.row(list, 0).performClick();
		BarMemoConfigActivity editor = Screens.opened(list, BarMemoConfigActivity.class);

		// The title row opens the text screen labelled with the title string; the typed two-line
		// text comes back to the editor through its result.
		Screens.clickPreference(editor, "key_barmemo_memo_title");
		BarMemoNewTextActivity text = Screens.opened(editor, BarMemoNewTextActivity.class);
		assertEquals(editor.getString(R.string.str_barmemo_memo_title), ((TextView) text.findViewById(R.id.textLabel)).getText().toString());
		((EditText) text.findViewById(R.id.editText)).setText("Milk\nand eggs");
		text.findViewById(R.id.buttonOK).performClick();
		Screens.returnResult(editor, text);

		Screens.clickPreference(editor, "key_barmemo_back_color");
		// Colour item 9, checked below as 0xFF1E88E5 in MEMO_BACK_COLOR0.
		Screens.pickItem(9);
		Screens.clickPreference(editor, "key_barmemo_title_font");
		// Sets font choice 2 and adds italic; the title's default bold stays, so the expected
		// index is getFontIndex(2, true, true).
		Screens.pickItem(2);
		Screens.clickPreference(editor, "key_barmemo_title_italic");
		BarMemoProgress size = (BarMemoProgress) editor.findPreference("key_barmemo_title_size");
		// One tap on plus raises the title size by one, to the 26 checked below.
		Screens.tap(size.getView(null, editor.getListView()).findViewById(R.id.buttonPlus));

		editor.findViewById(R.id.buttonOK).performClick();
		Screens.returnResult(list, editor);

		TextView title = Screens.row(list, 0).findViewById(R.id.textTitle);
		assertEquals("Milk\nand eggs", title.getText().toString());
		assertEquals(26, BarMemoListActivity.titleSizes.get(0).intValue());
		assertEquals(AppUtils.getFontIndex(2, true, true), BarMemoListActivity.titleFonts.get(0).intValue());
		// Italic shows as a nonzero skew on the row's title view.
		assertNotEquals(0f, ((BarMemoTextView) title).getSkewX(), 0f);
		assertEquals(0xFF1E88E5, PreferenceManager.getDefaultSharedPreferences(list).getInt("MEMO_BACK_COLOR0", 0));
		Notification notification = Screens.notification(1);
		assertEquals("Milk\nand eggs", notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
	}

	@Test
	public void cancelChangesNothingAndBackSaves() throws Exception {
		BarMemoListActivity list = Screens.startList();
		Screens.row(list, 1).performClick();
		BarMemoConfigActivity editor = Screens.opened(list, BarMemoConfigActivity.class);
		Screens.clickPreference(editor, "key_barmemo_title_color");
		Screens.pickItem(5);
		editor.findViewById(R.id.buttonCancel).performClick();
		// Cancel returns RESULT_CANCELED, and the title colour stays 0xFF000000.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		Screens.returnResult(list, editor);
		assertEquals(0xFF000000, BarMemoListActivity.titleColors.get(1).intValue());

		Screens.row(list, 1).performClick();
		editor = Screens.opened(list, BarMemoConfigActivity.class);
		Screens.clickPreference(editor, "key_barmemo_title_color");
		Screens.pickItem(5);
		// Back, unlike cancel, saves the edit, so item 5's colour 0xFFE53935 reaches the list.
		editor.onBackPressed();
		Screens.returnResult(list, editor);
		assertEquals(0xFFE53935, BarMemoListActivity.titleColors.get(1).intValue());
	}

	@Test
	public void themeAndLanguageChangesReopenTheEditorInThem() throws Exception {
		BarMemoListActivity list = Screens.startList();
		Screens.row(list, 2).performClick();
		BarMemoConfigActivity editor = Screens.opened(list, BarMemoConfigActivity.class);
		assertEquals(R.style.MyWhiteTheme, editor.getThemeResId());

		Screens.clickPreference(editor, "key_barmemo_theme");
		// Picking theme 1 finishes the editor, and the list reopens it for the same memo 2 in
		// MyBlackTheme.
		Screens.pickItem(1);
		assertTrue(editor.isFinishing());
		Screens.returnResult(list, editor);
		BarMemoConfigActivity black = Screens.opened(list, BarMemoConfigActivity.class);
		assertEquals(2, black.getIntent().getIntExtra("MEMO_INDEX", -1));
		assertEquals(R.style.MyBlackTheme, black.getThemeResId());

		Screens.clickPreference(black, "config_language_type");
		// Language 2 is Korean, so the reopened editor's icon row title must come from the Korean
		// resources.
		Screens.pickItem(2);
		assertTrue(black.isFinishing());
		Screens.returnResult(list, black);
		BarMemoConfigActivity korean = Screens.opened(list, BarMemoConfigActivity.class);
		assertEquals("메모 아이콘", korean.findPreference("key_barmemo_icon").getTitle().toString());
	}

	@Test
	public void ratingPromptComesOnTheThirtiethRunAndWaitsWhenOffline() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Screens.app());
		// With RUN at 28, the first launch is not yet the thirtieth; the second launch shows the
		// rating dialog.
		prefs.edit().putInt("RUN", 28).commit();
		Robolectric.buildActivity(BarMemoConfigActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Robolectric.buildActivity(BarMemoConfigActivity.class).setup();
		assertEquals(Screens.app().getString(R.string.str_rate_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		ShadowAlertDialog.reset();
		prefs.edit().putInt("RUN", 29).commit();
		// Starting at 29 while offline, the thirtieth launch shows no dialog and RUN drops to 25,
		// so the prompt waits five more runs.
		Screens.offline();
		Robolectric.buildActivity(BarMemoConfigActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(25, prefs.getInt("RUN", 0));
	}

	@Test
	public void moreRowsOpenMailShareAndStoreLinks() throws Exception {
		BarMemoConfigActivity editor = Robolectric.buildActivity(BarMemoConfigActivity.class).setup().get();

		Screens.clickPreference(editor, "config_etc_email");
		// The mail row starts a chooser; the wrapped intent's data must be a mail URI whose
		// scheme-specific part is the feedback address.
		Intent mail = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
		Screens.clickPreference(editor, "config_etc_share");
		Intent share = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text must contain the store link string; after it, the rate row opens the
		// app's store page and the other row opens the URL string from resources.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(editor.getString(R.string.str_config_etc_google_url)));
		Screens.clickPreference(editor, "config_etc_rate");
		assertEquals("market://details?id=wan.util.barmemo", shadowOf(editor).getNextStartedActivity().getDataString());
		Screens.clickPreference(editor, "config_etc_other");
		assertEquals(editor.getString(R.string.str_config_etc_market_other_url), shadowOf(editor).getNextStartedActivity().getDataString());
		Screens.clickPreference(editor, "config_etc_license");
		assertEquals(editor.getString(R.string.str_icon_license_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void sizeButtonsRepeatWhileHeldAndStopAtTheLimits() throws Exception {
		BarMemoConfigActivity editor = Robolectric.buildActivity(BarMemoConfigActivity.class).setup().get();
		BarMemoProgress iconSize = (BarMemoProgress) editor.findPreference("key_barmemo_icon_size");
		View plus = iconSize.getView(null, editor.getListView()).findViewById(R.id.buttonPlus);

		// Holding plus with no UP event lets the repeating listener fire, and after 500ms the icon
		// size is already at its top of 5.
		plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(5, editor.memoIconSize);
		// Another second of repeats cannot pass the max, and the summary shows the clamped value.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(5, editor.memoIconSize);
		assertEquals("5", iconSize.getSummary().toString());

		// A fresh view is bound before tapping minus. One tap lowers the size to 4, and idling
		// afterwards shows the repeat stopped on release.
		View minus = iconSize.getView(null, editor.getListView()).findViewById(R.id.buttonMinus);
		Screens.tap(minus);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(4, editor.memoIconSize);
	}
}
