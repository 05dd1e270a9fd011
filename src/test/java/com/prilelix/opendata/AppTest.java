/*
 * Drives MainActivity under Robolectric against the local stub site. start builds the activity,
 * await runs the main looper until a condition holds so answers from request threads land, and
 * open taps a status row to reach another screen. table and icons build pages for the fragments'
 * callbacks, while pull and offline stand in for a swipe and a lost connection.
 */
package com.prilelix.opendata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.prilelix.opendata.common.Utility;
import com.prilelix.opendata.fragments.BusDelayFragment;
import com.prilelix.opendata.fragments.BusDelayMainFragment;
import com.prilelix.opendata.fragments.BusOperatorFragment;
import com.prilelix.opendata.fragments.MainFragment;
import com.prilelix.opendata.objects.Route;
import com.prilelix.schoolbus.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.StubSite;

// Tests of the screens in MainActivity, with pages from the stub site or handed to the callbacks.
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private MainActivity	activity;
	
	@Before
	public void setUp() throws Exception {
		// Later calls in the same JVM return at once, so the servers start only once.
		StubSite.start();
		AQUtility.setCacheDir(null);
	}
	
	private MainFragment start() {
		// setup() takes the activity through create, start and resume; on a first creation
		// MainActivity puts a MainFragment in the content frame.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (MainFragment) shown();
	}
	
	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
	
	// Runs the main looper until the condition holds, so that answers from other threads arrive.
	private static void await(Callable<Boolean> done) throws Exception {
		// At most 200 rounds of 50 ms, about 10 s of both wall time and looper time, before the
		// final assert fails.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			// Robolectric's main looper runs posted work only when idled, so callbacks from
			// request threads wait for this.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.call());
	}
	
	// Starts the app, waits for the status and taps one of its rows.
	private Fragment open(int position) throws Exception {
		final MainFragment main = start();
		await(() -> main.getListAdapter() != null);
		// In the status list, 0 and 2 are headers, 1 is the status row, 3 Bus Operators and 4 OC
		// Transpo; so open(1) reaches the delays and open(3) the operators.
		main.getListView().performItemClick(null, position, position);
		// The new screen may appear only after later looper work, so the frame is polled for
		// another fragment.
		await(() -> shown() != main);
		return shown();
	}
	
	private static BusDelayFragment tab(Fragment delays, int position) {
		// FragmentPagerAdapter tags each page with "android:switcher:", the pager's view id and
		// the page's item id, which is its position here.
		return (BusDelayFragment) delays.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}
	
	// Each row's text, or a route's stop time.
	private static List<String> rows(ListFragment f) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = f.getListAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Routes reduce to their stop time so order checks stay short; status rows and headers
			// are strings.
			rows.add(item instanceof Route ? ((Route) item).getStopTime() : item.toString());
		}
		return rows;
	}
	
	private static String emptyText(ListFragment f) {
		return ((TextView) f.getListView().getEmptyView()).getText().toString();
	}
	
	// What the layout does at the end of a pull: the spinner turns and the listener is told.
	private static SwipeRefreshLayout pull(Fragment f) throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) f.getView();
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// Refreshing is turned on first so a test can see whether the listener turns it off.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		return swipe;
	}
	
	private static void offline() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// With no active network, Utility.isConnected sees null and returns false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
	
	// A delay table; cells are split by "|".
	private static String table(String... rows) {
		// For example, table("a", "b|c") gives "<table
		// id='GridView1'><tr><td>a</td></tr><tr><td>b</td><td>c</td></tr></table>".
		return "<table id='GridView1'><tr><td>" + String.join("</td></tr><tr><td>", rows).replace("|", "</td><td>") + "</td></tr></table>";
	}
	
	private static String icons(String... colours) {
		// For example, icons("red", "green") gives "<img src='/images/icons/traffic-red.gif'><img
		// src='/images/icons/traffic-green.gif'>".
		return "<img src='/images/icons/traffic-" + String.join(".gif'><img src='/images/icons/traffic-", colours) + ".gif'>";
	}
	
	/** The README's start: prints the status screen that the app built from the stub's pages. */
	@Test
	public void start_showsStatusFromTheSite() throws Exception {
		final MainFragment main = start();
		assertEquals("Status", activity.getSupportActionBar().getTitle());
		await(() -> main.getListAdapter() != null);
		System.out.println(activity.getTitle() + "\n" + String.join("\n", rows(main)));
		// Headers sit at 0 and 2; the counts 3 and 1 and the Yellow flag come from the stub's
		// pages.
		List<String> status = Arrays.asList("Current Status", "Yellow\nDelays to school: 3\nDelays from school: 1", "Transportation",
				"Bus Operators", "OC Transpo");
		assertEquals(status, rows(main));
		assertFalse(main.getListAdapter().isEnabled(0));
		// A pull must rebuild the same rows and then stop the spinner.
		final SwipeRefreshLayout swipe = pull(main);
		await(() -> !swipe.isRefreshing());
		assertEquals(status, rows(main));
	}
	
	@Test
	public void status_countsRowsPicksTheFlagOrShowsEmptyText() throws Exception {
		MainFragment main = start();
		main.asyncDelaysJson();
		// From these three rows the status expects one delay each way.
		main.jsonDelaysCallback(null, table("There are no current delays", "1|AM Run", "2|From School"), null);
		// Three, two and one icon give Green, Yellow and Red in turn, and each call rebuilds the
		// status row.
		main.jsonCallback(null, icons("red", "yellow", "green"), null);
		assertEquals("Green\nDelays to school: 1\nDelays from school: 1", rows(main).get(1));
		main.jsonCallback(null, icons("red", "yellow"), null);
		assertTrue(rows(main).get(1).startsWith("Yellow\n"));
		main.jsonCallback(null, icons("red"), null);
		assertTrue(rows(main).get(1).startsWith("Red\n"));
		// Both a page with no icons and no page at all leave the list without an adapter and stop
		// the spinner.
		for (String html : new String[] { "<p>", null }) {
			main.setRefreshing(true);
			main.jsonCallback(null, html, null);
			assertNull(main.getListAdapter());
			assertFalse(((SwipeRefreshLayout) main.getView()).isRefreshing());
		}
		assertEquals("Transportation status update is not available at the moment", emptyText(main));
	}
	
	@Test
	public void website_opensTheSiteInABrowser() throws Exception {
		start();
		// The app's toolbar serves as the action bar and is found by appcompat's id, so its menu
		// holds the options items.
		Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
		assertEquals("OSTA Website", menu.findItem(1).getTitle());
		menu.performIdentifierAction(1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.ottawaschoolbus.ca/", intent.getDataString());
	}
	
	@Test
	public void statusRows_openDelaysByTheHourAndOcTranspo() throws Exception {
		Fragment delays = open(1);
		assertTrue(delays instanceof BusDelayMainFragment);
		// The test expects hours 0 to 11 to open To School and later hours From School: at 11:59
		// the hour is 11 and tab 0 opens, and at 12:00 tab 1.
		int tab = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) <= 11 ? 0 : 1;
		assertEquals(tab, ((ViewPager) delays.getView().findViewById(R.id.pager)).getCurrentItem());
		activity.onBackPressed();
		await(() -> shown() instanceof MainFragment);
		ListFragment main = (ListFragment) shown();
		// With no app of that package installed, tapping OC Transpo opens its store page.
		main.getListView().performItemClick(null, 4, 4);
		assertEquals("market://details?id=com.prilelix.oc.transpo", shadowOf(activity).getNextStartedActivity().getDataString());
		ComponentName app = new ComponentName("com.prilelix.oc.transpo", "Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// An activity with a MAIN and LAUNCHER filter gives the package a launch intent, so the
		// next tap starts the app itself.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, launcher);
		main.getListView().performItemClick(null, 4, 4);
		assertEquals(app, shadowOf(activity).getNextStartedActivity().getComponent());
	}
	
	@Test
	public void delays_eachTabListsItsDirectionLargestStopTimeFirst() throws Exception {
		final Fragment delays = open(1);
		// ViewPager also creates the page beside the shown one, so both tabs load their lists.
		await(() -> tab(delays, 0).getListAdapter() != null && tab(delays, 1).getListAdapter() != null);
		// Each tab holds only its own direction, with the larger stop time first: 8:40 comes
		// before 8:05.
		assertEquals(Arrays.asList("8:40", "8:05"), rows(tab(delays, 0)));
		assertEquals(Arrays.asList("15:20"), rows(tab(delays, 1)));
		TextView row = (TextView) tab(delays, 0).getListAdapter().getView(0, null, tab(delays, 0).getListView()).findViewById(android.R.id.text1);
		assertEquals("Route 102 - To School\nOperator B\nMaple HS\nStop time: 8:40   Delay: 10 min\nReason: Weather", row.getText().toString());
		final SwipeRefreshLayout swipe = pull(tab(delays, 1));
		await(() -> !swipe.isRefreshing());
		offline();
		// When offline, a pull ends at once without a request.
		assertFalse(pull(tab(delays, 0)).isRefreshing());
		// A table holding only the no-delays line leaves no adapter and shows that line, ending in
		// "!", as the empty text.
		tab(delays, 0).jsonCallback(null, table("There are no current delays"), null);
		assertNull(tab(delays, 0).getListAdapter());
		assertEquals("There are no current delays!", emptyText(tab(delays, 0)));
	}
	
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tabs_tapShowsThePageAndMarksItWhite() throws Exception {
		Fragment delays = open(1);
		ViewPager pager = (ViewPager) delays.getView().findViewById(R.id.pager);
		ViewGroup strip = (ViewGroup) delays.getView().findViewById(R.id.tabs);
		assertEquals("From School", ((TextView) strip.getChildAt(1)).getText());
		int other = 1 - pager.getCurrentItem();
		strip.getChildAt(other).performClick();
		assertEquals(other, pager.getCurrentItem());
		Bitmap bitmap = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
		strip.draw(new Canvas(bitmap));
		int y = strip.getHeight() - 1, half = strip.getWidth() / 2;
		assertEquals(Color.WHITE, bitmap.getPixel(half / 2 + other * half, y));
		assertNotEquals(Color.WHITE, bitmap.getPixel(half / 2 + (1 - other) * half, y));
	}
	
	@Test
	public void search_filtersTheShownTab() throws Exception {
		// After opening, the first tab is tapped so that it becomes the primary page, the one the
		// search box filters.
		final Fragment delays = open(1);
		((ViewGroup) delays.getView().findViewById(R.id.tabs)).getChildAt(0).performClick();
		await(() -> tab(delays, 0).getListAdapter() != null);
		Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
		SearchView search = (SearchView) bar.getMenu().findItem(R.id.menu_search).getActionView();
		// The query is not submitted, so typing alone filters; "MAPLE" matches "Maple HS" whatever
		// the case.
		search.setQuery("MAPLE", false);
		await(() -> rows(tab(delays, 0)).equals(Arrays.asList("8:40")));
		// new rows, then the same text submitted
		tab(delays, 0).jsonCallback(null, table("1|To School|c|Maple HS|8:40|d|r", "2|To School|c|s|8:05|d|r"), null);
		// The await shows that the fresh rows are filtered again by the submitted text.
		search.setQuery("MAPLE", true);
		await(() -> rows(tab(delays, 0)).equals(Arrays.asList("8:40")));
		// An empty query brings back both rows.
		search.setQuery("", false);
		await(() -> rows(tab(delays, 0)).size() == 2);
		// After a page with no rows the tab has no adapter, and a later search must not create
		// one.
		tab(delays, 0).jsonCallback(null, null, null);
		search.setQuery("x", true);
		assertNull(tab(delays, 0).getListAdapter());
	}
	
	@Test
	public void operators_tapDialsTheOperator() throws Exception {
		final Fragment operators = open(3);
		assertTrue(operators instanceof BusOperatorFragment);
		await(() -> ((BusOperatorFragment) operators).getListAdapter() != null);
		((BusOperatorFragment) operators).getListView().performItemClick(null, 2, 2);
		// Row 2 was tapped, so the dial should carry index 2 of the phone list, as the operator
		// rows follow its order.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:" + Utility.BUS_ROUTE_PHONES[2], intent.getDataString());
	}
	
	@Test
	public void offline_tellsTheUserRequestsNothingAndStopsAPull() throws Exception {
		offline();
		MainFragment main = start();
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		// Three seconds pass with the looper running, which leaves room for any request to answer
		// before the list is checked.
		final long end = System.currentTimeMillis() + 3000;
		await(() -> System.currentTimeMillis() > end);
		assertNull(main.getListAdapter());
		assertFalse(pull(main).isRefreshing());
		// With no adapter there is no row to click, so the status row's handler is called
		// directly.
		main.onListItemClick(main.getListView(), null, 1, 1);
		await(() -> shown() instanceof BusDelayMainFragment);
		// When offline, the delay screen sets no adapter on its pager.
		assertNull(((ViewPager) shown().getView().findViewById(R.id.pager)).getAdapter());
	}
}
