package com.prilelix.opendata;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.prilelix.opendata.fragments.MainFragment;
import com.prilelix.schoolbus.R;

/**
 * The launcher activity. Its content frame first holds the status screen, and the fragments
 * replace one another there.
 */
public class MainActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, MainFragment.newInstance()).commit();
	}
}
