/*
 * Home-screen widget whose single icon toggles the "key_barmemo_on" preference. A tap sends the
 * click broadcast built in onUpdate back to onReceive, which flips the preference and then cancels
 * notifications or reloads the memos. It then calls onUpdate to redraw every instance with the on
 * or off icon.
 */
package wan.util.barmemo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class BarMemoWidget1x1 extends AppWidgetProvider {

	String clickAction = "wan.util.barmemo.ACTION_CLICK";
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		// super.onReceive above handles the standard widget broadcasts; only the click action
		// toggles.
		if (intent.getAction().equals(clickAction) == true) {
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	
			SharedPreferences.Editor editor = prefs.edit();
	
			if (prefs.getBoolean("key_barmemo_on", true) == true) {
				
				editor.putBoolean("key_barmemo_on", false);
				
				BarMemoListActivity.appContext = context;
				BarMemoListActivity.createLists();
				BarMemoListActivity.loadSavedMemos();
				BarMemoListActivity.cancelAllNotifications();
				
			} else {

				BarMemoListActivity.appContext = context;
				BarMemoListActivity.createLists();
				BarMemoListActivity.loadSavedMemos();
				// If turning on finds no enabled memo, the memo list opens so one can be enabled;
				// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
				// Activity.
				int enabledMemoNum = BarMemoListActivity.countEnabledMemos();
				
				editor.putBoolean("key_barmemo_on", true);

				if (enabledMemoNum == 0) {
					Intent i = new Intent(context, BarMemoListActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}

			}
			
			// commit writes synchronously, so onUpdate below reads the new value.
			editor.commit();
			
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] appIds = manager.getAppWidgetIds(new ComponentName(context, BarMemoWidget1x1.class));
			onUpdate(context, manager, appIds);

		}

	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.barmemo_widget1x1);

		Intent intent = new Intent(context, BarMemoWidget1x1.class);
		intent.setAction(clickAction);

		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent as
		// BarMemoService.updateWidgetIcon.
		PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		views.setOnClickPendingIntent(R.id.icon, clickIntent);
		
		// One RemoteViews is reused for every id; an empty id array updates nothing.
		for (int i = 0; i < appWidgetIds.length; i++) {
			views.setImageViewResource(
					R.id.icon, 
					(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_barmemo_on", true) == true) ? 
					R.drawable.icon_on: 
					R.drawable.icon_off);
			manager.updateAppWidget(appWidgetIds[i], views);
		}

	}

}
