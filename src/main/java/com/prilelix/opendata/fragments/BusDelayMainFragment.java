/*
 * Hosts the two delay tabs in a ViewPager with a sliding tab strip, and sends search text to the
 * list on the visible tab. The pager is built in onActivityCreated only when a connection is
 * available; otherwise mPager stays null and the search listener does nothing. A typed or
 * submitted query reaches the current page through the pager adapter's mCurrentFragment. It then
 * unwraps that page's animation adapter to the RouteAdapter underneath and filters with the
 * trimmed text. The "type" argument picks which tab opens first.
 */
package com.prilelix.opendata.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilelix.opendata.MainActivity;
import com.prilelix.opendata.adapters.RouteAdapter;
import com.prilelix.opendata.adapters.RoutePagerAdapter;
import com.prilelix.opendata.common.SlidingTabLayout;
import com.prilelix.opendata.common.Utility;
import com.prilelix.schoolbus.R;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

public class BusDelayMainFragment extends Fragment {
	/**
	 * Null until onActivityCreated finds the device online, and every use checks for null first.
	 */
	private ViewPager	mPager;
	
	public static Fragment newInstance(int type) {
		Bundle b = new Bundle();
		b.putInt("type", type);
		BusDelayMainFragment f = new BusDelayMainFragment();
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Utility.hideKeyboard(getActivity());
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fav_main, menu);
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		if (searchView != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			searchView.setIconifiedByDefault(false);
			SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextChange(String newText) {
					// Both callbacks do the same thing. The null checks cover a pager not yet
					// built, a current page not yet known, and a page with no adapter because it
					// found no delays.
					if (newText != null && mPager != null && mPager.getAdapter() != null) {
						// The casts expect the current page to be a BusDelayFragment whose adapter
						// is a SwingBottomInAnimationAdapter wrapping a RouteAdapter, which is
						// what BusDelayFragment sets when it has rows.
						BusDelayFragment frag = (BusDelayFragment) ((RoutePagerAdapter) mPager.getAdapter()).mCurrentFragment;
						if (frag != null && frag.getListAdapter() != null
								&& (((RouteAdapter) ((SwingBottomInAnimationAdapter) frag.getListAdapter()).getDecoratedBaseAdapter()).getFilter() != null))
							((RouteAdapter) ((SwingBottomInAnimationAdapter) frag.getListAdapter()).getDecoratedBaseAdapter()).getFilter().filter(
									newText.trim());
					}
					// Returning true marks the query as handled by this listener.
					return true;
				}
				
				@Override
				public boolean onQueryTextSubmit(String query) {
					if (query != null && mPager != null && mPager.getAdapter() != null) {
						BusDelayFragment frag = (BusDelayFragment) ((RoutePagerAdapter) mPager.getAdapter()).mCurrentFragment;
						if (frag != null && frag.getListAdapter() != null
								&& (((RouteAdapter) ((SwingBottomInAnimationAdapter) frag.getListAdapter()).getDecoratedBaseAdapter()).getFilter() != null))
							((RouteAdapter) ((SwingBottomInAnimationAdapter) frag.getListAdapter()).getDecoratedBaseAdapter()).getFilter().filter(
									query.trim());
					}
					return true;
				}
			};
			searchView.setOnQueryTextListener(queryTextListener);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onResume() {
		if (getActivity() != null) {
			getActivity().setTitle("Delays");
			((MainActivity) getActivity()).getSupportActionBar().setSubtitle(null);
		}
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (Utility.isConnected(getActivity(), true)) {
			RoutePagerAdapter viewpageradapter = new RoutePagerAdapter(getChildFragmentManager());
			SlidingTabLayout tabs = (SlidingTabLayout) getView().findViewById(R.id.tabs);
			mPager = (ViewPager) getView().findViewById(R.id.pager);
			mPager.setAdapter(viewpageradapter);
			tabs.setViewPager(mPager);
			tabs.setSelectedIndicatorColors(Color.WHITE);
			// Smooth-scrolls to the tab index passed in as "type"; MainFragment passes 0 up to 11
			// o'clock and 1 from noon on.
			mPager.setCurrentItem(getArguments().getInt("type"), true);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fav_main, container, false);
	}
}
