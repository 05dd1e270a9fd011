/*
 * Shows delayed routes as list rows and narrows them by typed text. The constructor keeps the
 * caller's list itself as the full set, and mShown starts as that same list. Each filter run
 * builds a new list from the full set, so every search starts from all routes, not from the last
 * result. getText gives both a row's shown text and the text searched, so a match is always on
 * what the user sees.
 */
package com.prilelix.opendata.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.prilelix.opendata.objects.Route;
import com.prilelix.schoolbus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A row per delayed route. The filter keeps the rows whose text holds the typed text, case aside;
 * an empty text gives all rows back.
 */
public class RouteAdapter extends BaseAdapter implements Filterable {
	private final LayoutInflater	mInflater;
	private final List<Route>		mRoutes;
	private List<Route>				mShown;
	
	public RouteAdapter(Context context, List<Route> routes) {
		mInflater = LayoutInflater.from(context);
		mRoutes = routes;
		mShown = routes;
	}
	
	private static String getText(Route r) {
		return "Route " + r.getRoute() + " - " + r.getDirection() + "\n" + r.getCompany() + "\n" + r.getSchool() + "\nStop time: "
				+ r.getStopTime() + "   Delay: " + r.getDelay() + "\nReason: " + r.getReason();
	}
	
	@Override
	public int getCount() {
		return mShown.size();
	}
	
	@Override
	public Route getItem(int position) {
		return mShown.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : mInflater.inflate(R.layout.list_main_item, parent, false);
		// Route rows carry no flag, and the shared row layout may come back recycled with its mark
		// shown, so the mark is hidden every time.
		v.findViewById(R.id.mark).setVisibility(View.GONE);
		((TextView) v.findViewById(android.R.id.text1)).setText(getText(getItem(position)));
		return v;
	}
	
	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A fixed locale keeps the match the same whatever the device language: "MAPLE"
				// becomes "maple" and matches a row holding "\nMaple HS\n".
				String text = constraint.toString().toLowerCase(Locale.ENGLISH);
				List<Route> kept = new ArrayList<Route>();
				for (Route r : mRoutes)
					if (getText(r).toLowerCase(Locale.ENGLISH).contains(text))
						kept.add(r);
				FilterResults results = new FilterResults();
				results.values = kept;
				results.count = kept.size();
				return results;
			}
			
			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				mShown = (List<Route>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
