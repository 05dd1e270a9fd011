/*
 * Lists bus operators in a progress-style list fragment and places a phone call when a row is
 * tapped. The rows come from MainAdapter. LoadData does no background work and only sets that
 * adapter when the task completes, provided the fragment is still attached and the task was not
 * cancelled.
 */
package com.prilelix.opendata.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.prilelix.opendata.MainActivity;
import com.prilelix.opendata.adapters.MainAdapter;
import com.prilelix.opendata.common.AsyncTaskExecutor;
import com.prilelix.opendata.common.Utility;
import com.prilelix.schoolbus.R;
import com.devspark.progressfragment.ProgressListFragment;

public class BusOperatorFragment extends ProgressListFragment {
	public static Fragment newInstance() {
		BusOperatorFragment f = new BusOperatorFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(getResources().getDrawable(R.drawable.transperent_color));
		getListView().setFastScrollEnabled(true);
		setEmptyText("No bus operators were found!");
		AsyncTaskExecutor.executeConcurrently(new LoadData());
	}
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// The tapped row index is used directly as an index into Utility.BUS_ROUTE_PHONES, so the
		// adapter's rows must match that array in order and count.
		Utility.call(getActivity(), Utility.BUS_ROUTE_PHONES[position]);
	}
	
	@Override
	public void onResume() {
		if (getActivity() != null) {
			getActivity().setTitle("Bus Operators");
			((MainActivity) getActivity()).getSupportActionBar().setSubtitle(null);
		}
		super.onResume();
	}
	
	private class LoadData extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... ids) {
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if (getActivity() != null) {
				if (!isCancelled())
					setListAdapter(new MainAdapter(getActivity(), -1, 3, 0, 0));
			}
		}
	}
}
