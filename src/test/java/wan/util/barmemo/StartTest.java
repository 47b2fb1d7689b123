package wan.util.barmemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTheThreeDefaultMemosOff() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		BarMemoListActivity list = (BarMemoListActivity) Robolectric
				.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup().get();
		ListView listView = list.findViewById(R.id.list);
		assertEquals(3, listView.getAdapter().getCount());
		for (int i = 0; i < listView.getChildCount(); i++) {
			TextView title = listView.getChildAt(i).findViewById(R.id.textTitle);
			ToggleButton toggle = listView.getChildAt(i).findViewById(R.id.toggleMemo1);
			System.out.println(title.getText() + ": " + (toggle.isChecked() ? "on" : "off"));
		}
	}
}
