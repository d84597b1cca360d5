package com.selsaren.apppub.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class networkBean {

	/** True when the device has an active network that is connected. */
	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
