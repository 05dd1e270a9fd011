/*
 * Shows the overall school transportation status and the number of delays in each direction, with
 * links to other screens. A load is a chain of two requests. asyncDelaysJson fetches the delay
 * page, and jsonDelaysCallback counts to-school and from-school rows before calling asyncJson. Its
 * callback, jsonCallback, reads the home page's traffic-light image and builds a sectioned list
 * from both results. The chaining ensures the counts are set before the list that shows them is
 * built. Tapping a row opens the delay tabs, the operator list or another app.
 */
package com.prilelix.opendata.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.prilelix.opendata.MainActivity;
import com.prilelix.opendata.adapters.MainAdapter;
import com.prilelix.opendata.adapters.SeparatedListAdapter;
import com.prilelix.opendata.common.SwipeRefreshListFragment;
import com.prilelix.opendata.common.Utility;
import com.prilelix.schoolbus.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class MainFragment extends SwipeRefreshListFragment {
	private AQuery	aq;
	// 0 = unknown, 1 = green, 2 = yellow, 3 = red
	private int flag_status = 0;
	/**
	 * Filled by jsonDelaysCallback, read by jsonCallback and reset at the start of each refresh.
	 */
	private int toSchoolDelays = 0;
	private int fromSchoolDelays = 0;

	public static Fragment newInstance() {
		MainFragment f = new MainFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onResume() {
		if (getActivity() != null) {
			getActivity().setTitle("Status");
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
		setEmptyText("Transportation status update is not available at the moment");
		// A fetch runs only while no status has been parsed into this instance, so a status
		// already held is reused instead of fetched again.
		if (flag_status == 0)
			asyncDelaysJson();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				asyncDelaysJson();
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem m1 = menu.add(Menu.NONE, 1, Menu.NONE, "OSTA Website").setIcon(R.drawable.ic_action_web);
		MenuItemCompat.setShowAsAction(m1, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				Utility.viewLink(getActivity(), "http://www.ottawaschoolbus.ca/");
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// Position 4 starts another app by its package name, positions 1 and 3 replace this screen
		// with a new fragment, and any other tap does nothing.
		if (position == 4)
			Utility.startNewActivity(getActivity(), "com.prilelix.oc.transpo");
		else {
			Fragment newContent = null;
			// mornings open the "to school" tab, afternoons the "from school" tab
			if (position == 1)
				newContent = BusDelayMainFragment.newInstance(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) <= 11 ? 0 : 1);
			else if (position == 3)
				newContent = BusOperatorFragment.newInstance();
			if (newContent != null) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out);
				// Adding the transaction to the back stack lets Back return here.
				// commitAllowingStateLoss lets it commit even after the activity has saved its
				// state, but such a change can be lost if the activity is restored.
				ft.replace(R.id.content_frame, newContent, position == 3 ? "BusOperatorFragmentTag" : "BusDelayMainFragmentTag").addToBackStack(null).commitAllowingStateLoss();
			}
		}
	}
	
	public void asyncJson() {
		// AQuery receives the callback names as strings, so "jsonCallback" and
		// "jsonDelaysCallback" must keep matching the method names and their (String, String,
		// AjaxStatus) parameters. Within this class, this method is only called from the delays
		// callback, which is why it has no connection check of its own.
		aq.ajax("http://www.ottawaschoolbus.ca/", String.class, 300000L, this, "jsonCallback");
	}
	
	public void jsonCallback(String url, String html, AjaxStatus status) {
		// The status is recomputed from scratch on each response. Images are checked green, then
		// yellow, then red, and the first match wins, so a page showing both green and red icons
		// reads as green. No icon, or no html, leaves the status at 0.
		flag_status = 0;
		if (html != null) {
			HtmlCleaner parser = new HtmlCleaner();
			TagNode tn = parser.clean(html);
			TagNode[] greenTag = tn.getElementsByAttValue("src", "/images/icons/traffic-green.gif", true, false);
			if (greenTag != null && greenTag.length > 0)
				flag_status = 1;
			else {
				TagNode[] yellowTag = tn.getElementsByAttValue("src", "/images/icons/traffic-yellow.gif", true, false);
				if (yellowTag != null && yellowTag.length > 0)
					flag_status = 2;
				else {
					TagNode[] redTag = tn.getElementsByAttValue("src", "/images/icons/traffic-red.gif", true, false);
					if (redTag != null && redTag.length > 0)
						flag_status = 3;
				}
			}
		}
		// With status 0 the adapter is cleared so the unavailable-status text shows, even if
		// delays were counted.
		if (flag_status == 0)
			setListAdapter(null);
		else {
			SeparatedListAdapter adapter = new SeparatedListAdapter(getActivity(), R.layout.list_main_header, android.R.id.title);
			// The status section receives the traffic-light code and both delay counts from the
			// earlier request.
			adapter.addSection("Current Status", new MainAdapter(getActivity(), flag_status, 0, toSchoolDelays,
					fromSchoolDelays));
			adapter.addSection("Transportation", new MainAdapter(getActivity(), 2));
			SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
			swingBottomInAnimationAdapter.setAbsListView(getListView());
			setListAdapter(swingBottomInAnimationAdapter);
		}
		setRefreshing(false);
	}
	
	public void asyncDelaysJson() {
		// Counts are reset before each fetch so a refresh never adds to the previous totals. When
		// offline, neither page is requested and the refresh indicator is stopped.
		toSchoolDelays = 0;
		fromSchoolDelays = 0;
		if (Utility.isConnected(getActivity(), true))
			aq.ajax("https://tracs.ottawaschoolbus.ca/public/delays/delay.aspx", String.class, 300000L, this, "jsonDelaysCallback");
		else
			setRefreshing(false);
	}
	
	// counts the delays, then loads the overall status
	public void jsonDelaysCallback(String url, String html, AjaxStatus status) {
		// A null html, such as from a failed request, skips counting but still moves on to the
		// status request, so both counts stay 0.
		if (html != null) {
			HtmlCleaner parser = new HtmlCleaner();
			TagNode[] mainTable = parser.clean(html).getElementsByAttValue("id", "GridView1", true, false);
			if (mainTable != null && mainTable.length > 0) {
				List<TagNode> trList = mainTable[0].getElementListByName("tr", true);
				if (trList != null && !trList.isEmpty()) {
					for (TagNode node : trList) {
						List<TagNode> tdList = node.getElementListByName("td", true);
						if (tdList != null && !tdList.isEmpty()) {
							if (tdList.get(0).getText().toString().contains("There are no current delays"))
								continue;
							String direction = tdList.get(1).getText().toString().trim();
							// Any row whose direction lacks "from school" counts as to-school, so
							// an unrecognized direction adds to toSchoolDelays, whereas the delay
							// tabs drop such rows.
							if (direction.toLowerCase(Locale.ENGLISH).contains("from school"))
								fromSchoolDelays++;
							else
								toSchoolDelays++;
						}
					}
				}
			}
		}
		asyncJson();
	}
}
