package wan.util.barmemo;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * The Remove button of a memo's notification: turns that memo off.
 */
public class BarMemoButtonListenerRemove extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int index = intent.getIntExtra("REMOVE_INDEX", 0);
		int memoId = intent.getIntExtra("REMOVE_ID", 0);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(memoId);

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("MEMO_ON" + index, false).commit();

		// Lists already loaded are saved again when the list pauses, so the memo goes off there too.
		if (BarMemoListActivity.memoEnabled != null) {
			BarMemoListActivity.memoEnabled.set(index, false);
		}
	}
}
