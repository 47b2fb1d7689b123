/*
 * Robolectric tests that drive the list, delete and share screens through taps and dialog answers.
 * They then check the memo lists, saved preferences, notifications and the text handed to a share
 * chooser.
 */
package wan.util.barmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeleteShareTest {

	/**
	 * Clicks the row at that position through the list view, which is how the delete and share
	 * screens toggle a memo's tick.
	 */
	private static void tick(Activity screen, int position) {
		ListView list = Screens.listView(screen);
		list.performItemClick(Screens.row(screen, position), position, position);
	}

	private static int imageOf(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void deleteScreenRemovesExactlyTheTickedMemos() throws Exception {
		BarMemoListActivity list = Screens.startList();
		// Turns memos 0 and 2 on so both have notifications; the test then checks that the deleted
		// memo's notification goes away and the kept one's stays.
		Screens.row(list, 0).findViewById(R.id.toggleMemo1).performClick();
		Screens.row(list, 2).findViewById(R.id.toggleMemo1).performClick();
		shadowOf(list).clickMenuItem(R.id.listOptionDel);
		// onPause is called by hand so the list saves its memos before the delete screen reads
		// them.
		list.onPause();
		DelActivity delete = Screens.opened(list, DelActivity.class);
		assertEquals(3, Screens.listView(delete).getAdapter().getCount());

		delete.findViewById(R.id.imageDel).performClick();
		assertNull("nothing ticked, nothing asked", ShadowAlertDialog.getLatestAlertDialog());
		// Select all is pressed twice. The first press ticks every row and lights the delete
		// button; the second clears the ticks and dims the button again.
		delete.findViewById(R.id.relativeLayoutSelectAll).performClick();
		Screens.row(delete, 0);
		assertTrue(((CheckBox) delete.findViewById(R.id.checkSelectAll)).isChecked());
		assertEquals(R.drawable.del_on, imageOf(delete, R.id.imageDel));
		delete.findViewById(R.id.relativeLayoutSelectAll).performClick();
		Screens.row(delete, 0);
		assertEquals(R.drawable.del_off, imageOf(delete, R.id.imageDel));

		tick(delete, 0);
		tick(delete, 1);
		delete.findViewById(R.id.imageDel).performClick();
		Screens.answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(delete.isFinishing());
		delete.findViewById(R.id.imageDel).performClick();
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		Screens.returnResult(list, delete);

		// Rows 0 and 1 were removed, so only the memo with id 3 is left, now at index 0.
		assertEquals(Arrays.asList(3), BarMemoListActivity.memoIds);
		assertEquals(1, Screens.listView(list).getAdapter().getCount());
		assertNull(Screens.notification(1));
		assertNotNull(Screens.notification(3));
		// Inflates the notification's big view and presses its remove button, whose broadcast must
		// turn off index 0, the memo's new position, not its old index 2.
		Screens.notification(3).bigContentView.apply(list, null).findViewById(R.id.imageRemove).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse("the memo left moved up to 0", BarMemoListActivity.memoEnabled.get(0));
	}

	@Test
	public void shareScreenSharesTheTickedMemosText() throws Exception {
		BarMemoListActivity list = Screens.startList();
		shadowOf(list).clickMenuItem(R.id.listOptionShare);
		list.onPause();
		// MEMO_ID0 is removed from preferences after the list has saved, so the share screen must
		// build its rows with that key missing.
		PreferenceManager.getDefaultSharedPreferences(list).edit().remove("MEMO_ID0").commit();
		ShareActivity share = Screens.opened(list, ShareActivity.class);
		tick(share, 2);
		share.findViewById(R.id.imageShare).performClick();
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		Screens.returnResult(list, share);

		Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Only memo 2 was ticked, so the text is that memo's title in brackets, then its content,
		// then a line of twenty dashes.
		assertEquals("[Memo title]\nMemo content\n--------------------\n", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void memoAddedAfterTheDeleteScreenKeepsItsOwnIcon() throws Exception {
		BarMemoListActivity list = Screens.startList();
		shadowOf(list).clickMenuItem(R.id.listOptionDel);
		list.onPause();
		DelActivity delete = Screens.opened(list, DelActivity.class);
		delete.findViewById(R.id.imageCancel).performClick();
		Screens.returnResult(list, delete);

		// A memo added after the delete screen was cancelled must get a fourth icon name, saved at
		// index 3 as icon.
		list.findViewById(R.id.imageAdd).performClick();
		BarMemoConfigActivity editor = Screens.opened(list, BarMemoConfigActivity.class);
		editor.findViewById(R.id.buttonOK).performClick();
		Screens.returnResult(list, editor);

		assertEquals(4, BarMemoListActivity.memoIconNames.size());
		assertEquals("icon", PreferenceManager.getDefaultSharedPreferences(list).getString("MEMO_ICON_STRING3", null));
	}
}
