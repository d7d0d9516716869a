/*
 * Serves ViewPager pages straight from a caller-supplied fragment list. position is an index into
 * that list, and the page count is its size.
 */
package com.ks.grabone.engineer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** ViewPager 的页面适配器 */
public class FragPagerAdp extends FragmentPagerAdapter {

	private List<Fragment> fragList;

	public FragPagerAdp(FragmentManager fm, List<Fragment> fragList) {
		super(fm);
		// The list is kept by reference, so the caller and the adapter see the same fragments.
		this.fragList = fragList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragList.get(position);
	}

	@Override
	public int getCount() {
		return fragList.size();
	}
}
