package wan.util.barmemo;

import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

/**
 * The icon picker: one page per icon set. IconGridFragment returns the chosen icon with
 * memoIndex.
 */
public class BarMemoIconActivity extends FragmentActivity {

	/**
	 * The memo the icon is for, from MEMO_INDEX.
	 */
	static int memoIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barmemo_icon);

		memoIndex = getIntent().getIntExtra("MEMO_INDEX", -1);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new IconPagerAdapter(this, getSupportFragmentManager()));
		// Opens on the page of the icon chosen last.
		pager.setCurrentItem(PreferenceManager.getDefaultSharedPreferences(this).getInt("ICON_PAGE", 0));
	}
}
