package wan.util.barmemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: drives the app's screens as a person and the system would.
 */
final class Screens {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** No network, so the list makes no update check against the store. */
	static void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** The launcher's start: the activity the manifest names for the launcher intent. */
	static BarMemoListActivity startList() throws Exception {
		offline();
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return (BarMemoListActivity) Robolectric.buildActivity(Class.forName(
				launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
	}

	static ListView listView(Activity activity) {
		return activity.findViewById(R.id.list);
	}

	static View row(Activity activity, int position) {
		ListView list = listView(activity);
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The screen the activity started last for a result, created and shown. */
	static <T extends Activity> T opened(Activity parent, Class<T> type) {
		ShadowActivity.IntentForResult started = shadowOf(parent).peekNextStartedActivityForResult();
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Hands the finished child's result back to the parent, as the system does. */
	static void returnResult(Activity parent, Activity child) {
		ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Long-presses a row and picks an item of its context menu by title. */
	static void contextItem(Activity list, int position, int titleId) {
		row(list, position).performLongClick();
		ShadowLooper.idleMainLooper();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		Adapter items = shadowOf(menu).getAdapter();
		String title = list.getString(titleId);
		for (int i = 0; i < items.getCount(); i++) {
			if (title.contentEquals(((MenuItem) items.getItem(i)).getTitle())) {
				shadowOf(menu).clickOnItem(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no context item " + title);
	}

	/** Taps a row of a settings screen, as its list view hands the tap on. */
	static void clickPreference(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, adapter.getItemId(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	/** Presses and lets go of a view that reacts to touches. */
	static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Presses a button of the dialog shown last. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void pickItem(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		ShadowLooper.idleMainLooper();
	}

	static Notification notification(int memoId) {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(memoId);
	}

	static int notificationCount() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size();
	}
}
