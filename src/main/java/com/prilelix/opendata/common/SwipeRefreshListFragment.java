package com.prilelix.opendata.common;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ListFragment whose list sits in a SwipeRefreshLayout, so that pulling the list down starts a
 * refresh.
 */
public class SwipeRefreshListFragment extends ListFragment {
	private SwipeRefreshLayout	mSwipeRefreshLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View listView = super.onCreateView(inflater, container, savedInstanceState);
		mSwipeRefreshLayout = new SwipeRefreshLayout(inflater.getContext());
		mSwipeRefreshLayout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The list sits inside the ListFragment's own frame, so the layout asks the list itself
		// whether it can still scroll up before it starts a refresh.
		mSwipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
			@Override
			public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
				return getListView().canScrollVertically(-1);
			}
		});
		return mSwipeRefreshLayout;
	}
	
	public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		mSwipeRefreshLayout.setOnRefreshListener(listener);
	}
	
	public void setRefreshing(boolean refreshing) {
		mSwipeRefreshLayout.setRefreshing(refreshing);
	}
	
	// Takes colour resource ids.
	public void setColorScheme(int... colorResIds) {
		mSwipeRefreshLayout.setColorSchemeResources(colorResIds);
	}
}
