/*
 * Feeds the icon pager one IconGridFragment per entry of PAGE_TITLES, passing each position as the
 * page number that selects the fragment's icon set.
 */
package wan.util.barmemo;

import android.content.Context;

import androidx.fragment.app.Fragment;

class IconPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
  /**
   * Title i names the page whose IconGridFragment switch case is i, so the 21 titles must stay in
   * step with those cases.
   */
  protected static final String[] PAGE_TITLES = { "Basic",
		"Coquette",
		"Travel & Tourism", "Christmas", "Colorful Stickers", "iconsmith: Women kit", "Cosmetic", "Beauty",
		"Beauty & Cosmetics", "Yummy", "Fruits", "Fruitsalad", "3D Foods", "Animals", "Numbers",
		"Characters and Numbers", "Control", "Blue Velvet", "Minimalistica", "Minimalistica Red",
		"Medical"
  };

  
  private int pageCount = PAGE_TITLES.length;
  Context context;

  public IconPagerAdapter(Context context, androidx.fragment.app.FragmentManager fm) {
    super(fm);
    this.context = context;
  }

  @Override
  public int getCount() {
    return pageCount;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // getCount equals the array length, so the modulo leaves every valid position unchanged.
    return PAGE_TITLES[position % PAGE_TITLES.length];
  }

  @Override
  public Fragment getItem(int position) {
    return new IconGridFragment(context, position);
  }

}
