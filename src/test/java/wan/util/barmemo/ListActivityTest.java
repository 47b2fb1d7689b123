/*
 * Robolectric tests for the memo list screen, which starts with three default memos whose ids are
 * 1 to 3. They cover adding, toggling, moving, deleting, sharing and resetting memos, the options
 * menu, the auto-save backup file, the storage permission and the store update check. Actions go
 * through the Screens helpers, and the tests then check the adapter, the static memo lists, the
 * preferences, the posted notifications and the files on external storage.
 */
package wan.util.barmemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

	/**
	 * Long-presses a row, copies every title out of the context menu dialog, then dismisses it so
	 * the next long press starts fresh.
	 */
	private static List<String> contextItems(BarMemoListActivity list, int position) {
		Screens.row(list, position).performLongClick();
		ShadowLooper.idleMainLooper();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < shadowOf(menu).getAdapter().getCount(); i++) {
			titles.add(((MenuItem) shadowOf(menu).getAdapter().getItem(i)).getTitle().toString());
		}
		menu.dismiss();
		return titles;
	}

	/**
	 * Builds the same component, action and request code (the memo id) that a notification's
	 * remove button uses. With FLAG_NO_CREATE it fetches the existing PendingIntent and reads
	 * which list index it would remove, or -1 if the extra is absent.
	 */
	private static int removeIndexOf(int memoId) {
		Intent remove = new Intent(Screens.app(), BarMemoButtonListenerRemove.class)
				.setAction("wan.util.barmemo.ACTION_REMOVE");
		PendingIntent pending = PendingIntent.getBroadcast(Screens.app(), memoId, remove, PendingIntent.FLAG_NO_CREATE);
		return shadowOf(pending).getSavedIntent().getIntExtra("REMOVE_INDEX", -1);
	}

	/**
	 * Walks the view tree depth first and collects the text of every TextView.
	 */
	private static void texts(View view, List<String> out) {
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void addAppendsSavesAndWritesTheAutosaveFile() throws Exception {
		// Storage must read as mounted, or no auto-save file is written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BarMemoListActivity list = Screens.startList();
		list.findViewById(R.id.imageAdd).performClick();
		BarMemoConfigActivity editor = Screens.opened(list, BarMemoConfigActivity.class);
		// An index of -1 tells the editor it is adding a memo rather than editing one.
		assertEquals(-1, editor.getIntent().getIntExtra("MEMO_INDEX", 0));
		editor.findViewById(R.id.buttonOK).performClick();
		Screens.returnResult(list, editor);

		assertEquals(4, Screens.listView(list).getAdapter().getCount());
		assertEquals(4, PreferenceManager.getDefaultSharedPreferences(list).getInt("MEMO_NUM", 0));
		// The new fourth memo gets id 4, after the defaults' 1 to 3.
		assertEquals(4, BarMemoListActivity.memoIds.get(3).intValue());
		File autosave = new File(Environment.getExternalStorageDirectory(), list.getPackageName() + "/(auto-save).dat");
		// The file has one format line plus 14 lines per memo: 1 + 4 * 14 = 57.
		assertEquals(1 + 4 * 14, Files.readAllLines(autosave.toPath()).size());

		Screens.row(list, 3).findViewById(R.id.toggleMemo1).performClick();
		// Inflating the notification's big view shows the title drawn as a bitmap, not as text.
		View shown = Screens.notification(4).bigContentView.apply(list, null);
		assertTrue(((ImageView) shown.findViewById(R.id.custom_noti_title)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void toggleShowsTheDrawnNotificationAndTakesItAway() throws Exception {
		BarMemoListActivity list = Screens.startList();
		View toggle = Screens.row(list, 0).findViewById(R.id.toggleMemo1);

		toggle.performClick();
		Notification notification = Screens.notification(1);
		View shown = notification.bigContentView.apply(list, null);
		assertTrue(((ImageView) shown.findViewById(R.id.custom_noti_title)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) shown.findViewById(R.id.custom_noti_content)).getDrawable() instanceof BitmapDrawable);
		assertEquals(0xFFFFFFCC, ((ColorDrawable) shown.findViewById(R.id.custom_noti_back).getBackground()).getColor());
		assertEquals(R.drawable.ic_memo_basic_heart, shadowOf(((ImageView) shown.findViewById(R.id.custom_noti_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_memo_basic_heart, notification.getSmallIcon().getResId());
		assertNotNull(shown.findViewById(R.id.imageRemove));
		assertNotNull(shown.findViewById(R.id.imageEdit));

		toggle.performClick();
		assertNull(Screens.notification(1));
	}

	@Test
	public void moveUpAndDownSwapsMemosSavesAndReindexesNotifications() throws Exception {
		BarMemoListActivity list = Screens.startList();
		// The top row offers no Up and the bottom row (index 2 of 3) offers no Down.
		assertFalse(contextItems(list, 0).contains(list.getString(R.string.str_up)));
		assertFalse(contextItems(list, 2).contains(list.getString(R.string.str_down)));
		Screens.row(list, 0).findViewById(R.id.toggleMemo1).performClick();
		Screens.row(list, 1).findViewById(R.id.toggleMemo1).performClick();

		// Moving row 1 up puts memo id 2 at index 0. The stored MEMO_ID0 follows, and both
		// notifications' remove intents are rebuilt: id 2 now removes index 0 and id 1 removes
		// index 1.
		Screens.contextItem(list, 1, R.string.str_up);
		assertEquals(2, BarMemoListActivity.memoIds.get(0).intValue());
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(list).getInt("MEMO_ID0", 0));
		assertEquals(0, removeIndexOf(2));
		assertEquals(1, removeIndexOf(1));

		// Row 1 now holds memo 1, so moving it down leaves it at index 2, and its remove intent
		// and heart icon follow it there.
		Screens.contextItem(list, 1, R.string.str_down);
		assertEquals(1, BarMemoListActivity.memoIds.get(2).intValue());
		assertEquals(2, removeIndexOf(1));
		ImageView icon = Screens.row(list, 2).findViewById(R.id.imageIcon);
		assertEquals(R.drawable.ic_memo_basic_heart, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void contextDeleteAsksFirstAndRemovesOneMemo() throws Exception {
		BarMemoListActivity list = Screens.startList();
		Screens.row(list, 1).findViewById(R.id.toggleMemo1).performClick();

		// A negative answer leaves all three memos; a positive one drops memo 2 and takes down its
		// notification.
		Screens.contextItem(list, 1, R.string.str_delete);
		Screens.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, Screens.listView(list).getAdapter().getCount());

		Screens.contextItem(list, 1, R.string.str_delete);
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, Screens.listView(list).getAdapter().getCount());
		assertEquals(Arrays.asList(1, 3), BarMemoListActivity.memoIds);
		assertNull(Screens.notification(2));
	}

	@Test
	public void contextShareSendsTheMemosText() throws Exception {
		BarMemoListActivity list = Screens.startList();
		Screens.contextItem(list, 0, R.string.str_share);
		// The share goes out as a chooser wrapping the ACTION_SEND intent, with the title in
		// brackets, a newline, then the content.
		Intent chooser = shadowOf(list).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("[Memo title]\nMemo content", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void resetAsksThenBringsBackTheDefaults() throws Exception {
		BarMemoListActivity list = Screens.startList();
		Screens.row(list, 0).findViewById(R.id.toggleMemo1).performClick();
		// Deleting row 2 first makes the reset visible: cancelling keeps two rows and memo 1's
		// notification, and confirming restores three memos, all off, with no notifications.
		Screens.contextItem(list, 2, R.string.str_delete);
		Screens.answer(DialogInterface.BUTTON_POSITIVE);

		shadowOf(list).clickMenuItem(R.id.listOptionReset);
		Screens.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, Screens.listView(list).getAdapter().getCount());
		assertNotNull(Screens.notification(1));

		shadowOf(list).clickMenuItem(R.id.listOptionReset);
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, Screens.listView(list).getAdapter().getCount());
		assertEquals(Arrays.asList(false, false, false), BarMemoListActivity.memoEnabled);
		assertEquals(0, Screens.notificationCount());
	}

	@Test
	public void licenceDialogFromTheMenu() throws Exception {
		BarMemoListActivity list = Screens.startList();
		shadowOf(list).clickMenuItem(R.id.listOptionLicense);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(list.getString(R.string.str_icon_license_title), shadowOf(dialog).getTitle());
	}

	@Test
	public void dotOpensTheMenuAndBackTwiceCloses() throws Exception {
		BarMemoListActivity list = Screens.startList();
		// The dot opens a popup rather than a dialog, so its items are found by collecting text
		// from every window the window manager holds.
		list.findViewById(R.id.imageDot).performClick();
		ShadowLooper.idleMainLooper();
		ShadowWindowManagerImpl windows = Shadow.extract(list.getWindowManager());
		List<String> shown = new ArrayList<>();
		for (View window : windows.getViews()) {
			texts(window, shown);
		}
		assertTrue(shown.toString(), shown.contains(list.getString(R.string.str_reset)));
		shadowOf(list).clickMenuItem(R.id.listOptionAdd);
		assertEquals(BarMemoConfigActivity.class.getName(),
				shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// The first back press only shows the toast; the second one finishes the activity.
		list.onBackPressed();
		assertFalse(list.isFinishing());
		assertEquals(list.getString(R.string.str_press_back_to_close), ShadowToast.getTextOfLatestToast());
		list.onBackPressed();
		assertTrue(list.isFinishing());
	}

	@Test
	public void backupFileHoldsEveryMemoInFormat3AfterAnEdit() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BarMemoListActivity list = Screens.startList();
		File autosave = new File(Environment.getExternalStorageDirectory(), list.getPackageName() + "/(auto-save).dat");
		Screens.row(list, 1).performClick();
		BarMemoConfigActivity editor = Screens.opened(list, BarMemoConfigActivity.class);
		// The expected line for this field shows the newline stored as another character, which
		// keeps each memo at exactly 14 lines.
		editor.memoTitle = "two\nlines";
		editor.findViewById(R.id.buttonOK).performClick();
		Screens.returnResult(list, editor);

		List<String> lines = Files.readAllLines(autosave.toPath(), StandardCharsets.UTF_8);
		assertEquals("3", lines.get(0));
		assertEquals(1 + 3 * 14, lines.size());
		assertEquals(Arrays.asList("false", "2", String.valueOf(R.drawable.ic_memo_basic_shopping_basket), "3",
				"two\ud70alines", "Memo content", "-16777216", "-16777216", "-1", "25", "20", "1", "0",
				"ic_memo_basic_shopping_basket"), lines.subList(15, 29));

		// A directory already sitting at the target path makes the backup write fail and show the
		// failure toast.
		assertTrue(new File(autosave.getParentFile(), "taken.dat").mkdir());
		list.saveBackup("taken.dat", true);
		assertEquals(list.getString(R.string.str_backup_failed), ShadowToast.getTextOfLatestToast());

		// With storage unmounted, saving after OK writes no auto-save file, so the deleted file
		// stays gone.
		assertTrue(autosave.delete());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Screens.row(list, 1).performClick();
		editor = Screens.opened(list, BarMemoConfigActivity.class);
		editor.findViewById(R.id.buttonOK).performClick();
		Screens.returnResult(list, editor);
		assertFalse(autosave.exists());
	}

	@Test
	public void refusedStoragePermissionOpensTheAppSettings() throws Exception {
		BarMemoListActivity list = Screens.startList();
		ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
		// Drains an activity started during launch, so the null check after the grant only sees
		// what the grant itself starts.
		shadowOf(list).getNextStartedActivity();
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);

		list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertNull(shadowOf(list).getNextStartedActivity());

		// A denial delivered under request code 2 shows the storage toast and opens this app's
		// details page in the system settings.
		list.onRequestPermissionsResult(2, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(list.getString(R.string.str_permission_storage), ShadowToast.getTextOfLatestToast());
		Intent settings = shadowOf(list).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:wan.util.barmemo", settings.getDataString());
	}

	/** The store page that the update check reads: served to the code here, never fetched. */
	private static volatile String storePage;
	/**
	 * Ensures the stream handler factory is installed only once, since URL accepts one factory per
	 * JVM and throws on a second. Later calls only swap storePage, which the handler reads on each
	 * connection.
	 */
	private static boolean storeServed;

	private static void serveStorePage(String page) {
		storePage = page;
		if (!storeServed) {
			// Returning null for any protocol other than https leaves the built-in handlers in
			// place for those protocols.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) {
					return new URLConnection(url) {
						@Override
						public void connect() {
						}

						@Override
						public InputStream getInputStream() {
							// Each https connection reads the current page as UTF-8 bytes, and
							// connect does nothing. The field is volatile because the update check
							// reads it from the activity's version thread.
							return new ByteArrayInputStream(storePage.getBytes(StandardCharsets.UTF_8));
						}
					};
				}
			});
			storeServed = true;
		}
	}

	private static void checkForUpdate() throws Exception {
		// Built directly, not through Screens.startList, so the offline setup that stops the check
		// is not applied.
		BarMemoListActivity list = Robolectric.buildActivity(BarMemoListActivity.class).setup().get();
		// Joining the version thread waits for the check to finish, and idling the looper then
		// runs the dialog it posted to the main thread.
		list.versionThread.join();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void updateCheckAsksOnlyForANewerVersionThanInstalled() throws Exception {
		// A store version of 0.6.2 brings up the update dialog naming it, while 0.6.1 brings none.
		serveStorePage("<div itemprop=\"softwareVersion\"> 0.6.2 </div>");
		checkForUpdate();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Screens.app().getString(R.string.str_update_title), shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith(": 0.6.2"));

		// Clears the first check's dialog, so the null check only sees a dialog from the second
		// check.
		ShadowAlertDialog.reset();
		serveStorePage("<div itemprop=\"softwareVersion\"> 0.6.1 </div>");
		checkForUpdate();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
