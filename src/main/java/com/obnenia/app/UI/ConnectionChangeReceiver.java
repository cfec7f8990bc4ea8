/*
 * Responds to a connectivity broadcast by reading the mobile and wifi network state and logging
 * through LogWriter whether none, only mobile, or only wifi is connected.
 */
package com.obnenia.app.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private final String DEBUG_TAG = "ConnectionChangeReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// a network type the device lacks is reported as null
		boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
		// When both networks are connected, no branch matches and nothing is logged.
		if (!mobConnected && !wifiNetInfo.isConnected()) {
			// network is unavailable
			LogWriter.getInstance().log(DEBUG_TAG, "Network is not available");
		} else if (mobConnected && !wifiNetInfo.isConnected()) {
			// only mobile network is available
			LogWriter.getInstance().log(DEBUG_TAG, "mobile Network is  available");
			
		} else if (!mobConnected && wifiNetInfo.isConnected()) {
			// only wifi network is available
			LogWriter.getInstance().log(DEBUG_TAG, "wifi Network is  available");
		}
	}
}
