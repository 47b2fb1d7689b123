/*
 * Starts the list screen under Robolectric and checks that a first start shows three rows, each
 * with the default title and its toggle off.
 */
package wan.util.barmemo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher's start. The README's start command runs this class: it prints what the list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTheThreeDefaultMemosOff() throws Exception {
		BarMemoListActivity list = Screens.startList();
		// The loop below reads the same three rows, so a changed default count must change both.
		assertEquals(3, Screens.listView(list).getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = Screens.row(list, i);
			String title = ((TextView) row.findViewById(R.id.textTitle)).getText().toString();
			boolean on = ((ToggleButton) row.findViewById(R.id.toggleMemo1)).isChecked();
			// Printed numbers are one-based: row 0 prints as memo 1.
			System.out.println("memo " + (i + 1) + ": " + title + " [" + (on ? "on" : "off") + "]");
			assertEquals(list.getString(R.string.str_barmemo_memo_title), title);
			assertEquals(false, on);
		}
	}
}
