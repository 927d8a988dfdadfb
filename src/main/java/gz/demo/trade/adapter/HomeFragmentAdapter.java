/*
 * Pages through a caller-supplied list of fragments, one page per entry in list order; the list is
 * held by reference, not copied, so changing it changes the pages.
 */
package gz.demo.trade.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页四个页面的适配器
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> frag;

	public HomeFragmentAdapter(FragmentManager fm, List<Fragment> frag) {
		super(fm);
		this.frag = frag;
	}

	@Override
	public Fragment getItem(int position) {
		return frag.get(position);
	}

	@Override
	public int getCount() {
		return frag.size();
	}
}
