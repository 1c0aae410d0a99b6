/*
 * Feeds a ViewPager a caller-supplied list of fragments, one page per entry, in list order. The
 * list is kept by reference, so getItem and getCount read the caller's list directly.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter{
	private List<Fragment> fragments;
	
	public FragmentListPagerAdapter(FragmentManager fm,List<Fragment> fragments){
		super(fm);
		this.fragments = fragments;
	}
	@Override
	public Fragment getItem(int index) {
		return fragments.get(index);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
