/*
 * Pages a ViewPager over a fragment list given by the caller, held by reference rather than
 * copied.
 */
package com.raltalia.MayiSeller.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentsPagerAdapter extends FragmentPagerAdapter {
	private ArrayList fragments;

	public FragmentsPagerAdapter(FragmentManager fm, ArrayList list) {
		super(fm);
		this.fragments = list;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Each element is cast to Fragment, so a list holding anything else throws here.
		return (Fragment) fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
