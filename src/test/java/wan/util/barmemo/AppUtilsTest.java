/*
 * Robolectric tests for the helpers: the font index round trip, icon lookup with its fallback and
 * every picker cell's id, and the online check before and after the network is taken away.
 */
package wan.util.barmemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	@Test
	public void fontIndexKeepsChoiceBoldAndItalicApart() {
		// All 16 combinations of four choices and two flags must decode back to their inputs,
		// which shows the packed bits do not overlap.
		for (int style = 0; style < 4; style++) {
			for (int flags = 0; flags < 4; flags++) {
				boolean bold = (flags & 1) != 0;
				boolean italic = (flags & 2) != 0;
				int index = AppUtils.getFontIndex(style, italic, bold);
				assertEquals(style, AppUtils.getFontStyle(index));
				assertEquals(bold, AppUtils.isBold(index));
				assertEquals(italic, AppUtils.isItalic(index));
			}
		}
		assertTrue("the title's default is bold", AppUtils.isBold(1));
		assertFalse(AppUtils.isBold(0) || AppUtils.isItalic(0));
		assertSame(Typeface.SERIF, AppUtils.getTypeface(AppUtils.getFontIndex(2, true, false)));
		// Choice 0 with bold still has weight 0, because that bold is drawn by stroke; choice 3
		// gets a real weight.
		assertEquals(0, AppUtils.getFontWeight(AppUtils.getFontIndex(0, false, true)));
		assertTrue(AppUtils.getFontWeight(AppUtils.getFontIndex(3, false, true)) > 0);
	}

	@Test
	public void everyIconResolvesInTheEditorsRangeAndUnknownNamesFallBack() {
		ImageView view = new ImageView(Screens.app());
		AppUtils.setIconImage(Screens.app(), view, "no_such_icon");
		assertEquals(R.drawable.icon, shadowOf(view.getDrawable()).getCreatedFromResId());
		AppUtils.setIconImage(Screens.app(), view, "ic_memo_animal_cat");
		assertEquals(R.drawable.ic_memo_animal_cat, shadowOf(view.getDrawable()).getCreatedFromResId());

		assertEquals("ic_memo_trans", AppUtils.getBasicIconName(0));
		// Anchors the numeric range used below on the app icon's own id, so the range is checked
		// against a known drawable before the cells are.
		assertTrue(R.drawable.icon >= 2131165208 && R.drawable.icon <= 2131166402);
		for (int page = 0; page < IconPagerAdapter.PAGE_TITLES.length; page++) {
			// IconGridAdapter is an inner class, so each page needs its own fragment instance to
			// build an adapter from.
			IconGridFragment.IconGridAdapter cells = new IconGridFragment(Screens.app(), page).new IconGridAdapter();
			assertTrue(cells.getCount() >= 3);
			for (int i = 0; i < cells.getCount(); i++) {
				int id = (Integer) cells.getItem(i);
				assertTrue(page + "/" + i, id >= 2131165208 && id <= 2131166402);
			}
		}
		assertTrue(AppUtils.iconSizeToPx(5) > AppUtils.iconSizeToPx(1));
	}

	@Test
	public void onlineFollowsTheActiveNetwork() {
		assertTrue(AppUtils.isOnline(Screens.app()));
		Screens.offline();
		assertFalse(AppUtils.isOnline(Screens.app()));
	}
}
