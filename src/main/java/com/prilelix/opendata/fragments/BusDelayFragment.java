/*
 * Shows school bus delays for one travel direction as a pull-to-refresh list. Each load fetches
 * the public delay page with AQuery, which hands the HTML to jsonCallback. That method parses the
 * GridView1 table with HtmlCleaner, keeps the rows whose direction matches the "position"
 * argument, sorts them by stop time and installs an animated RouteAdapter. The "position" argument
 * must be set through newInstance, because jsonCallback reads it on every response. A fetch starts
 * once the activity is created and again on each swipe refresh.
 */
package com.prilelix.opendata.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.prilelix.opendata.MainActivity;
import com.prilelix.opendata.adapters.RouteAdapter;
import com.prilelix.opendata.common.SwipeRefreshListFragment;
import com.prilelix.opendata.common.Utility;
import com.prilelix.opendata.objects.Route;
import com.prilelix.schoolbus.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class BusDelayFragment extends SwipeRefreshListFragment {
	private AQuery			aq;
	/**
	 * Replaced by a new list at the start of every response, so rows from an earlier fetch are
	 * never carried over into the next one.
	 */
	private List<Route>		delays	= new ArrayList<Route>();
	
	// position 0 lists delays to school, position 1 delays from school
	public static Fragment newInstance(int position) {
		BusDelayFragment f = new BusDelayFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);
		return f;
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
		aq = new AQuery(getActivity().getApplicationContext());
		getListView().setDivider(getResources().getDrawable(R.drawable.transperent_color));
		getListView().setFastScrollEnabled(true);
		setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		setEmptyText("There are no current delays!");
		// The first load runs here, after the list view exists, because jsonCallback sets the
		// adapter and calls getListView() on it.
		asyncJson();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Each pull runs the same fetch as the first load, and jsonCallback stops the spinner when
		// the response arrives.
		setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				asyncJson();
			}
		});
	}
	
	public void asyncJson() {
		// AQuery invokes jsonCallback on this fragment by name through reflection, so renaming it
		// or changing its (String, String, AjaxStatus) signature stops results arriving. 300000L
		// ms is a 5-minute cache expiry. When offline, no request is made and the refresh
		// indicator is stopped.
		if (Utility.isConnected(getActivity(), true))
			aq.ajax("https://tracs.ottawaschoolbus.ca/public/delays/delay.aspx", String.class, 300000L, this, "jsonCallback");
		else
			setRefreshing(false);
	}
	
	public void jsonCallback(String url, String html, AjaxStatus status) {
		delays = new ArrayList<Route>();
		if (html != null) {
			HtmlCleaner parser = new HtmlCleaner();
			TagNode[] mainTable = parser.clean(html).getElementsByAttValue("id", "GridView1", true, false);
			if (mainTable != null && mainTable.length > 0) {
				List<TagNode> trList = mainTable[0].getElementListByName("tr", true);
				if (trList != null && !trList.isEmpty()) {
					for (TagNode tag : trList) {
						Route route = new Route();
						List<TagNode> tdList = tag.getElementListByName("td", true);
						if (tdList != null && !tdList.isEmpty()) {
							// The page shows its no-delays message as a table row, so that row is
							// skipped; the list then stays empty and the empty text is shown
							// instead.
							if (tdList.get(0).getText().toString().contains("There are no current delays"))
								continue;
							route.setRoute(tdList.get(0).getText().toString().trim());
							route.setDirection(tdList.get(1).getText().toString().trim());
							route.setCompany(tdList.get(2).getText().toString().trim());
							route.setSchool(tdList.get(3).getText().toString().trim());
							route.setStopTime(tdList.get(4).getText().toString().trim());
							route.setDelay(tdList.get(5).getText().toString().trim());
							route.setReason(tdList.get(6).getText().toString().trim());
							// Direction matching is a case-insensitive substring test. At position
							// 0, "Run 12 - To School" is kept, and at position 1 it is dropped. A
							// direction containing neither phrase is dropped on both tabs, and any
							// other position keeps nothing.
							if (getArguments().getInt("position") == 1) {
								if (route.getDirection().toLowerCase(Locale.ENGLISH).contains("from school"))
									delays.add(route);
							} else if (getArguments().getInt("position") == 0) {
								if (route.getDirection().toLowerCase(Locale.ENGLISH).contains("to school"))
									delays.add(route);
							}
						}
					}
				}
			}
		}
		
		// Finding no matching rows, which includes a failed request where html is null, clears the
		// adapter so the empty text appears.
		if (delays.isEmpty()) {
			setListAdapter(null);
		} else {
			// Stop times are compared as plain strings in reverse order, so the value that sorts
			// highest comes first: "09:10" comes before "08:45".
			Collections.sort(delays, new Comparator<Route>() {
				@Override
				public int compare(Route a, Route b) {
					return b.getStopTime().compareTo(a.getStopTime());
				}
			});
			SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(new RouteAdapter(getActivity(),
					delays));
			swingBottomInAnimationAdapter.setAbsListView(getListView());
			setListAdapter(swingBottomInAnimationAdapter);
		}
		// Reached on every response, so the refresh spinner stops whether or not parsing found
		// anything.
		setRefreshing(false);
	}
}
