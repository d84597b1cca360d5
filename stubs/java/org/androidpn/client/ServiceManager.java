package org.androidpn.client;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the androidpn push-notification client library, which no registry serves: it keeps
 * what it is given and only logs the start, since there is no push server to connect to.
 */
public class ServiceManager {
	private final Context context;
	private int notificationIcon;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void setNotificationIcon(int iconId) {
		this.notificationIcon = iconId;
	}

	public void startService() {
		Log.i("ServiceManager", "stand-in: no push service for " + context.getPackageName() + ", icon " + notificationIcon);
	}
}
