/*
 * Main Cordova activity: on creation it starts the log service and checks network connectivity.
 * When offline, it shows a dialog offering to ignore the failure or quit. It then loads the launch
 * URL and runs the update check only when the connectivity check passed. The bConnect flag carries
 * the connectivity result from the check to the update step. The back key must be pressed twice
 * within five seconds to exit, and the press count and time of the earlier press are kept in
 * fields across calls.
 */
package com.selsaren.hnct;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.selsaren.R;
import com.selsaren.apppub.Constant;
import com.selsaren.apppub.log.LogService;
import com.selsaren.apppub.network.autoUpdate.UpdateApp;
import com.selsaren.apppub.network.networkBean;

import org.androidpn.client.ServiceManager;
import org.apache.cordova.CordovaActivity;

public class HNCTClientActivity extends CordovaActivity {
	/**
	 * Time of the earlier back press, in milliseconds since the epoch, and how many presses are
	 * pending; nClickTimes is 0 before the first press and 1 afterwards, never higher.
	 */
	private long lastClickTime = 0;
	private int nClickTimes = 0;
	private boolean bConnect=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startLogService();
		// Showing the dialog does not block, so the launch URL still loads while the dialog is on
		// screen.
		if(!networkBean.isConnect(this)){
			bConnect=false;
			showNetErrorMsg();
		}
		loadUrl(launchUrl);
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}
		if (bConnect) {
			downloadUpdate();
		}
	}
	
	private void showNetErrorMsg() {
		new AlertDialog.Builder(this).setTitle("网络错误").setMessage("网络连接失败，请确认网络连接")
				.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				}).show();
	}

	private void startLogService() {
		Context ctx = getApplicationContext();
		Log.d("zzj", "start Log server");
		Intent intent = new Intent(ctx, LogService.class);
		ctx.startService(intent);
	}

	private void startDPNService() {
		Log.d("zzj", "start Notify DPN server");
		try {
			ServiceManager serviceManager = new ServiceManager(this);
			serviceManager.setNotificationIcon(R.drawable.notification);
			serviceManager.startService();
		} catch (Exception e) {
			Log.e("push", e.toString());
		}
	}

	private void downloadUpdate() {
		UpdateApp updateManager = new UpdateApp(this, this,
				Constant.UPDATE_SERVER_URL, Constant.UPDATE_SERVER_APK_FILE_NAME, false);
		updateManager.updateVersion();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	private void showMsg(String msg) {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("信息").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		long curtime = System.currentTimeMillis();
		if (nClickTimes > 0) {
			// Example: a first press at t=1000 ms sets the count to 1; a second press at t=5500
			// exits because 4500 ≤ 5000, while one at t=7000 instead restarts the window from
			// 7000.
			if ((curtime - lastClickTime) <= 5000) {
				System.exit(0);
			} else {
				lastClickTime = curtime;
				nClickTimes = 1;
			}
		} else {
			lastClickTime = curtime;
			nClickTimes++;
		}
		// The hint toast appears on every press that does not exit, including one that restarts
		// the five-second window.
		Toast.makeText(HNCTClientActivity.this, "再按一次返回键将退出系统", Toast.LENGTH_SHORT).show();
	}
}
