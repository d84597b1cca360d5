package com.selsaren.apppub.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the app's device log: while the service lives, logcat writes into log/yyyy-MM-dd.log under
 * the app's external files folder (the internal one when there is none).
 */
public class LogService extends Service {
	private static final String TAG = "LogService";
	private Process logcat;

	@Override
	public void onCreate() {
		super.onCreate();
		File base = getExternalFilesDir(null);
		File dir = new File(base != null ? base : getFilesDir(), "log");
		dir.mkdirs();
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		try {
			logcat = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time", "-f",
					new File(dir, day + ".log").getPath() });
		} catch (IOException e) {
			Log.e(TAG, "logcat could not be started", e);
		}
	}

	@Override
	public void onDestroy() {
		if (logcat != null) {
			logcat.destroy();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
