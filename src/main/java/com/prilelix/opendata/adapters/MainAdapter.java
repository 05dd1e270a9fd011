package com.prilelix.opendata.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilelix.schoolbus.R;

/**
 * The rows of the status screen and the operator list. Type 0 is the one status row, type 2 the
 * transportation rows and type 3 the bus operators.
 */
public class MainAdapter extends BaseAdapter {
	// flag 1 = green, 2 = yellow, 3 = red
	private static final String[]	FLAGS		= { "Green", "Yellow", "Red" };
	private static final int[]		COLORS		= { Color.GREEN, Color.YELLOW, Color.RED };
	// Placeholder operators, in the order of Utility.BUS_ROUTE_PHONES.
	private static final String[]	OPERATORS	= { "Operator A", "Operator B", "Operator C", "Operator D" };
	private final LayoutInflater	inflater;
	private final int				flag;
	private final String[]			rows;
	
	public MainAdapter(Context context, int type) {
		this(context, 0, type, 0, 0);
	}
	
	public MainAdapter(Context context, int flag, int type, int toSchool, int fromSchool) {
		inflater = LayoutInflater.from(context);
		this.flag = flag;
		if (type == 0)
			rows = new String[] { FLAGS[flag - 1] + "\nDelays to school: " + toSchool + "\nDelays from school: " + fromSchool };
		else if (type == 2)
			rows = new String[] { "Bus Operators", "OC Transpo" };
		else
			rows = OPERATORS;
	}
	
	@Override
	public int getCount() {
		return rows.length;
	}
	
	@Override
	public Object getItem(int position) {
		return rows[position];
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : inflater.inflate(R.layout.list_main_item, parent, false);
		View mark = v.findViewById(R.id.mark);
		// Only the status row carries the flag's mark.
		mark.setVisibility(flag > 0 ? View.VISIBLE : View.GONE);
		if (flag > 0)
			mark.setBackgroundColor(COLORS[flag - 1]);
		((TextView) v.findViewById(android.R.id.text1)).setText(rows[position]);
		return v;
	}
}
