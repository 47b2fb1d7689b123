package wan.util.barmemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The Edit button of a memo's notification: the list opens that memo's editor, so the edit is
 * saved as one made from the list.
 */
public class BarMemoButtonListenerEdit extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent list = new Intent(context, BarMemoListActivity.class);
		list.putExtra("EDIT_INDEX", intent.getIntExtra("EDIT_INDEX", 0));
		list.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(list);
	}
}
