/*
 * Robolectric tests for the pieces that act outside the list screen: the notification's remove and
 * edit buttons, the 1x1 home-screen widget, the shake listener and the background service. Each
 * test sets state through the list screen or the default preferences, fires the system event (a
 * click on remote views, a sensor reading, a service create or destroy), then checks the
 * preferences, the notifications and the activities or services that were started.
 */
package wan.util.barmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceWidgetTest {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(Screens.app());
	}

	@Test
	public void notificationRemoveTurnsTheMemoOff() throws Exception {
		BarMemoListActivity list = Screens.startList();
		// Row 1 is memo id 2, so its notification is posted under id 2.
		Screens.row(list, 1).findViewById(R.id.toggleMemo1).performClick();
		View shown = Screens.notification(2).bigContentView.apply(list, null);

		shown.findViewById(R.id.imageRemove).performClick();
		ShadowLooper.idleMainLooper();

		assertNull(Screens.notification(2));
		assertFalse(prefs().getBoolean("MEMO_ON1", true));
		BarMemoListActivity reopened = Screens.startList();
		// A freshly started list reads MEMO_ON1 from the preferences and shows row 1 unchecked.
		assertFalse(((android.widget.ToggleButton) Screens.row(reopened, 1).findViewById(R.id.toggleMemo1)).isChecked());
	}

	@Test
	public void notificationEditOpensThatMemosEditor() throws Exception {
		BarMemoListActivity list = Screens.startList();
		Screens.row(list, 2).findViewById(R.id.toggleMemo1).performClick();
		View shown = Screens.notification(3).bigContentView.apply(list, null);

		shown.findViewById(R.id.imageEdit).performClick();
		ShadowLooper.idleMainLooper();

		// The edit button starts the list through the application, not through the existing list
		// activity.
		Intent started = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(BarMemoListActivity.class.getName(), started.getComponent().getClassName());
		// Building the list with that intent makes it open the editor at once, with MEMO_INDEX 2
		// for row 2.
		BarMemoListActivity fromNotification = Robolectric.buildActivity(BarMemoListActivity.class, started).setup().get();
		Intent editor = shadowOf(fromNotification).peekNextStartedActivityForResult().intent;
		assertEquals(BarMemoConfigActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(2, editor.getIntExtra("MEMO_INDEX", -1));
	}

	@Test
	public void widgetTapTurnsAllMemosOffAndOn() throws Exception {
		BarMemoListActivity list = Screens.startList();
		Screens.row(list, 0).findViewById(R.id.toggleMemo1).performClick();
		// Saving first puts the on-state the widget and service read into the preferences.
		list.saveMemos();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(list));
		int widgetId = widgets.createWidget(BarMemoWidget1x1.class, R.layout.barmemo_widget1x1);

		// The first tap turns everything off: the key is false, memo 1's notification is gone and
		// the widget shows the off icon. The second tap restores all three.
		widgets.getViewFor(widgetId).findViewById(R.id.icon).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(prefs().getBoolean("key_barmemo_on", true));
		assertNull(Screens.notification(1));
		ImageView icon = widgets.getViewFor(widgetId).findViewById(R.id.icon);
		assertEquals(R.drawable.icon_off, shadowOf(icon.getDrawable()).getCreatedFromResId());

		widgets.getViewFor(widgetId).findViewById(R.id.icon).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(prefs().getBoolean("key_barmemo_on", false));
		assertNotNull(Screens.notification(1));
		icon = widgets.getViewFor(widgetId).findViewById(R.id.icon);
		assertEquals(R.drawable.icon_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void widgetTurnedOnWithNoMemoOnOpensTheList() throws Exception {
		// Saves the defaults with every memo off, so when the widget turns memos on there is
		// nothing to show and it opens the list instead.
		Screens.startList().saveMemos();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Screens.app()));
		int widgetId = widgets.createWidget(BarMemoWidget1x1.class, R.layout.barmemo_widget1x1);
		prefs().edit().putBoolean("key_barmemo_on", false).commit();

		widgets.getViewFor(widgetId).findViewById(R.id.icon).performClick();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(Screens.app()).getNextStartedActivity();
		assertEquals(BarMemoListActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void shakeTogglesMemosOnlyWhenOnAndStrongEnough() throws Exception {
		BarMemoListActivity list = Screens.startList();
		Screens.row(list, 0).findViewById(R.id.toggleMemo1).performClick();
		list.saveMemos();
		SensorManager sensors = (SensorManager) Screens.app().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSensors.addSensor(accelerometer);
		// Creating the service registers its listener with the added accelerometer.
		Robolectric.buildService(BarMemoService.class).create();

		// The first reading is only a baseline. The jump of 15, 10 and 0 that follows changes
		// nothing while shake is off.
		shake(shadowSensors, accelerometer, 0f, 0f, 9.8f);
		shake(shadowSensors, accelerometer, 15f, 10f, 9.8f);
		assertTrue("shake is off", prefs().getBoolean("key_barmemo_on", true));
		// Waits past the 700 ms pause the strong jump may have started.
		Thread.sleep(750);

		prefs().edit().putBoolean("key_barmemo_shake_on", true).commit();
		// Compared with the last reading, only z moves, by 1, which is too weak to toggle.
		shake(shadowSensors, accelerometer, 15f, 10f, 10.8f);
		assertTrue("too weak", prefs().getBoolean("key_barmemo_on", true));
		// Going back to 0, 0, 9.8 changes x by 15 and y by 10, which is strong enough to turn
		// memos off and clear the notification.
		shake(shadowSensors, accelerometer, 0f, 0f, 9.8f);
		assertFalse(prefs().getBoolean("key_barmemo_on", true));
		assertNull(Screens.notification(1));

		Thread.sleep(750);
		// At level 4 the same 15 and 10 jump does not toggle, so the memos stay off.
		prefs().edit().putString("key_barmemo_shake_level", "4").commit();
		shake(shadowSensors, accelerometer, 15f, 10f, 9.8f);
		assertFalse("under the least sensitive level", prefs().getBoolean("key_barmemo_on", true));
	}

	/** Each reading is compared with the one before; a strong one also starts a 700 ms pause. */
	private static void shake(ShadowSensorManager sensors, Sensor sensor, float x, float y, float z) {
		// Idling after each event runs whatever the listener posted before the caller checks the
		// preferences.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(new float[] { x, y, z }).build());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void appStartsTheServiceAndItsRestartEventStartsItAgain() throws Exception {
		Screens.startList();
		// Starting the list starts the service as well.
		assertEquals(BarMemoService.class.getName(), shadowOf(Screens.app()).getNextStartedService().getComponent().getClassName());

		// Destroying the service leads, after idling, to a new start of it.
		Robolectric.buildService(BarMemoService.class).create().destroy();
		ShadowLooper.idleMainLooper();
		assertEquals(BarMemoService.class.getName(), shadowOf(Screens.app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void runningServiceLeavesTheListsAddAndEditInPlace() throws Exception {
		BarMemoListActivity list = Screens.startList();
		// The service is running while the list adds and edits, and the list still saves MEMO_NUM
		// and per-memo keys as usual.
		Robolectric.buildService(BarMemoService.class).create();
		list.findViewById(R.id.imageAdd).performClick();
		BarMemoConfigActivity editor = Screens.opened(list, BarMemoConfigActivity.class);
		editor.findViewById(R.id.buttonOK).performClick();
		Screens.returnResult(list, editor);
		assertEquals(4, prefs().getInt("MEMO_NUM", 0));

		Screens.row(list, 3).performClick();
		editor = Screens.opened(list, BarMemoConfigActivity.class);
		Screens.clickPreference(editor, "key_barmemo_content_color");
		// Item 6 of the colour dialog is stored as 0xFFFB8C00 under MEMO_CONTENT_COLOR3, a key
		// numbered by list index 3, not by memo id 4.
		Screens.pickItem(6);
		editor.findViewById(R.id.buttonOK).performClick();
		Screens.returnResult(list, editor);
		assertEquals(0xFFFB8C00, prefs().getInt("MEMO_CONTENT_COLOR3", 0));
	}
}
