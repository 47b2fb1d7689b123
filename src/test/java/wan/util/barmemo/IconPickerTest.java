/*
 * Robolectric tests for choosing a memo icon, reached either from a list row or from the memo
 * editor. Each test drives the real screens through the Screens helpers, picks a cell on the page
 * the picker shows, and hands the picker's result back. The checks then follow the chosen icon
 * into the row, the notification, the editor preference and the saved preferences.
 */
package wan.util.barmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IconPickerTest {

	/** Taps a cell of the page the picker shows. */
	private static void pick(BarMemoIconActivity picker, int cell) {
		// Only the fragment whose pageIndex matches the pager's current item is tapped, because
		// the fragment manager can hold more than one page.
		ViewPager pager = picker.findViewById(R.id.pager);
		for (Fragment page : picker.getSupportFragmentManager().getFragments()) {
			IconGridFragment grid = (IconGridFragment) page;
			if (grid.pageIndex == pager.getCurrentItem()) {
				GridView cells = grid.gridView;
				// Without a measure and layout the grid has no child views, so getChildAt would
				// return null.
				cells.measure(0, 0);
				cells.layout(0, 0, 480, 800);
				cells.getChildAt(cell).performClick();
				// Lets work posted by the click run before the caller hands the result back.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no page " + pager.getCurrentItem());
	}

	@Test
	public void iconFromAListRowLandsOnTheMemoItsRowAndNotification() throws Exception {
		// A stored page of 12 should make the picker open on that page instead of the first.
		PreferenceManager.getDefaultSharedPreferences(Screens.app()).edit().putInt("ICON_PAGE", 12).commit();
		BarMemoListActivity list = Screens.startList();
		// Turning row 1 on gives memo id 2 a notification, so the notification check below has
		// something to inspect.
		Screens.row(list, 1).findViewById(R.id.toggleMemo1).performClick();
		Screens.row(list, 1).findViewById(R.id.imageIcon).performClick();
		// Turned, so the picker and its pages are rebuilt.
		BarMemoIconActivity picker = Robolectric.buildActivity(BarMemoIconActivity.class,
				shadowOf(list).peekNextStartedActivityForResult().intent).setup().recreate().get();
		// After the recreate the pager still sits on page 12, so the page is restored and not
		// reset to 0.
		ViewPager pager = picker.findViewById(R.id.pager);
		assertEquals(12, pager.getCurrentItem());
		assertEquals("3D Foods", pager.getAdapter().getPageTitle(12).toString());

		pick(picker, 1);
		Screens.returnResult(list, picker);

		int pizza = R.drawable.ic_memo_food3d_pizza;
		assertEquals("ic_memo_food3d_pizza", BarMemoListActivity.memoIconNames.get(1));
		ImageView rowIcon = Screens.row(list, 1).findViewById(R.id.imageIcon);
		assertEquals(pizza, shadowOf(rowIcon.getDrawable()).getCreatedFromResId());
		// The row's icon height is expected to be the pixel size of icon size 3.
		assertEquals(AppUtils.iconSizeToPx(3), rowIcon.getMaxHeight());
		assertEquals(pizza, Screens.notification(2).getSmallIcon().getResId());
	}

	@Test
	public void iconFromTheEditorShowsOnItsRowAndSavesWithOk() throws Exception {
		BarMemoListActivity list = Screens.startList();
		Screens.row(list, 0).performClick();
		BarMemoConfigActivity editor = Screens.opened(list, BarMemoConfigActivity.class);
		Screens.clickPreference(editor, "key_barmemo_icon");
		BarMemoIconActivity picker = Screens.opened(editor, BarMemoIconActivity.class);
		// With no ICON_PAGE stored, the picker starts on page 0.
		assertEquals(0, ((ViewPager) picker.findViewById(R.id.pager)).getCurrentItem());
		ViewPager pager = picker.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		// Idling lets the pager attach the fragment for page 2 before pick looks for it.
		ShadowLooper.idleMainLooper();

		pick(picker, 0);
		Screens.returnResult(editor, picker);
		assertNotNull(editor.findPreference("key_barmemo_icon").getIcon());
		assertEquals(R.drawable.ic_memo_travel_plane, editor.memoIcon);

		// OK hands the editor's result to the list, and the list writes the preferences checked
		// below.
		editor.findViewById(R.id.buttonOK).performClick();
		Screens.returnResult(list, editor);
		assertEquals("ic_memo_travel_plane", PreferenceManager.getDefaultSharedPreferences(list).getString("MEMO_ICON_STRING0", null));
		// ICON_PAGE now holds the page the icon came from.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(list).getInt("ICON_PAGE", 0));
	}
}
