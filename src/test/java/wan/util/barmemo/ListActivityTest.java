package wan.util.barmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

	@Test
	public void toggleShowsTheDrawnNotificationAndTakesItAway() throws Exception {
		BarMemoListActivity list = Screens.startList();
		View toggle = Screens.row(list, 0).findViewById(R.id.toggleMemo1);

		toggle.performClick();
		Notification notification = Screens.notification(1);
		assertNotNull(notification);
		View shown = notification.bigContentView.apply(list, null);
		assertTrue(((ImageView) shown.findViewById(R.id.custom_noti_title)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) shown.findViewById(R.id.custom_noti_content)).getDrawable() instanceof BitmapDrawable);
		assertEquals(0xFFFFFFCC, ((ColorDrawable) shown.findViewById(R.id.custom_noti_back).getBackground()).getColor());
		assertEquals(R.drawable.ic_memo_basic_heart, shadowOf(((ImageView) shown.findViewById(R.id.custom_noti_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.imageRemove).getVisibility());

		toggle.performClick();
		assertNull(Screens.notification(1));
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
	public void printClock() throws Exception {
		System.out.println("clock " + System.currentTimeMillis());
	}
}
