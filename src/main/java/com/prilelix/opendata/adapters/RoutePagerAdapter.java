/*
 * Feeds the delay screen's ViewPager one BusDelayFragment per tab and records which page is in
 * front.
 */
package com.prilelix.opendata.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.prilelix.opendata.fragments.BusDelayFragment;

/**
 * The two delay tabs: 0 to school, 1 from school.
 */
public class RoutePagerAdapter extends FragmentPagerAdapter {
	private static final String[]	TITLES	= { "To School", "From School" };
	// The page shown, which the search box filters.
	public Fragment					mCurrentFragment;
	
	public RoutePagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for a page only when none is held under its tag yet, so each
		// position's fragment is built once.
		return BusDelayFragment.newInstance(position);
	}
	
	@Override
	public int getCount() {
		return TITLES.length;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The ViewPager calls this with the front page after each change, so the field follows
		// swipes and taps.
		mCurrentFragment = (Fragment) object;
	}
}
