package wan.util.barmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	@Test
	public void okSavesEveryChangeToTheListAndTheNotification() throws Exception {
		BarMemoListActivity list = Screens.startList();
		Screens.row(list, 0).findViewById(R.id.toggleMemo1).performClick();
		Screens.row(list, 0).performClick();
		BarMemoConfigActivity editor = Screens.opened(list, BarMemoConfigActivity.class);

		Screens.clickPreference(editor, "key_barmemo_memo_title");
		BarMemoNewTextActivity text = Screens.opened(editor, BarMemoNewTextActivity.class);
		assertEquals(editor.getString(R.string.str_barmemo_memo_title), ((TextView) text.findViewById(R.id.textLabel)).getText().toString());
		((EditText) text.findViewById(R.id.editText)).setText("Milk\nand eggs");
		text.findViewById(R.id.buttonOK).performClick();
		Screens.returnResult(editor, text);

		Screens.clickPreference(editor, "key_barmemo_back_color");
		Screens.pickItem(9);
		Screens.clickPreference(editor, "key_barmemo_title_font");
		Screens.pickItem(2);
		Screens.clickPreference(editor, "key_barmemo_title_italic");
		BarMemoProgress size = (BarMemoProgress) editor.findPreference("key_barmemo_title_size");
		Screens.tap(size.getView(null, editor.getListView()).findViewById(R.id.buttonPlus));

		editor.findViewById(R.id.buttonOK).performClick();
		Screens.returnResult(list, editor);

		TextView title = Screens.row(list, 0).findViewById(R.id.textTitle);
		assertEquals("Milk\nand eggs", title.getText().toString());
		assertEquals(26, BarMemoListActivity.titleSizes.get(0).intValue());
		assertEquals(AppUtils.getFontIndex(2, true, true), BarMemoListActivity.titleFonts.get(0).intValue());
		assertNotEquals(0f, ((BarMemoTextView) title).getSkewX(), 0f);
		assertEquals(0xFF1E88E5, PreferenceManager.getDefaultSharedPreferences(list).getInt("MEMO_BACK_COLOR0", 0));
		Notification notification = Screens.notification(1);
		assertEquals("Milk\nand eggs", notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
	}

	@Test
	public void cancelChangesNothing() throws Exception {
		BarMemoListActivity list = Screens.startList();
		Screens.row(list, 1).performClick();
		BarMemoConfigActivity editor = Screens.opened(list, BarMemoConfigActivity.class);
		Screens.clickPreference(editor, "key_barmemo_title_color");
		Screens.pickItem(5);
		editor.findViewById(R.id.buttonCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		Screens.returnResult(list, editor);
		assertEquals(0xFF000000, BarMemoListActivity.titleColors.get(1).intValue());
	}
}
