package wan.util.barmemo;

import androidx.viewpager.widget.ViewPager;

/**
 * Adds setViewPager to ViewPager.OnPageChangeListener so the implementer can be handed the pager it listens to.
 */
public interface ViewPagerListener extends ViewPager.OnPageChangeListener {
    public void setViewPager(ViewPager vp);
}
