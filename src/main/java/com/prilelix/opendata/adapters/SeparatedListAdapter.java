package com.prilelix.opendata.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows sections in one list, each a header followed by its adapter's rows. Positions count the
 * headers, which are not clickable. The rows of every section share one view type.
 */
public class SeparatedListAdapter extends BaseAdapter {
	// For each position, the section's adapter (null for a header) and the title or row index.
	private final List<Adapter>		adapters	= new ArrayList<Adapter>();
	private final List<Object>		items		= new ArrayList<Object>();
	private final LayoutInflater	inflater;
	private final int				headerLayout;
	private final int				headerTextViewId;
	
	public SeparatedListAdapter(Context context, int headerLayout, int headerTextViewId) {
		inflater = LayoutInflater.from(context);
		this.headerLayout = headerLayout;
		this.headerTextViewId = headerTextViewId;
	}
	
	public void addSection(String section, Adapter adapter) {
		adapters.add(null);
		items.add(section);
		for (int i = 0; i < adapter.getCount(); i++) {
			adapters.add(adapter);
			items.add(i);
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return isEnabled(position) ? adapters.get(position).getItem((Integer) items.get(position)) : items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return isEnabled(position) ? 1 : 0;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return adapters.get(position) != null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEnabled(position))
			return adapters.get(position).getView((Integer) items.get(position), convertView, parent);
		View header = convertView != null ? convertView : inflater.inflate(headerLayout, parent, false);
		((TextView) header.findViewById(headerTextViewId)).setText((String) items.get(position));
		return header;
	}
}
