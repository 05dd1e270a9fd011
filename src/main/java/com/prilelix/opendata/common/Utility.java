package com.prilelix.opendata.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class Utility {
	/**
	 * The operators' numbers, in the order of MainAdapter's operator rows. These are fictional
	 * placeholder numbers.
	 */
	public static final String[]	BUS_ROUTE_PHONES	= { "613-555-0101", "613-555-0102", "613-555-0103", "613-555-0104" };
	
	// When not connected and showMessage is true, the user is told so.
	public static boolean isConnected(Context context, boolean showMessage) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected && showMessage)
			Toast.makeText(context, "No network connection", Toast.LENGTH_LONG).show();
		return connected;
	}
	
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
	
	public static void call(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}
	
	public static void viewLink(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	// Starts the installed app of that package, or else opens its store page.
	public static void startNewActivity(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null)
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		context.startActivity(intent);
	}
}
