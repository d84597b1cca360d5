/*
 * Checks an update server for a newer app build and walks the user through dialogs on the
 * activity's UI thread. updateVersion fetches version.json into memory on a worker thread and
 * compares its versionCode with the installed one. It then calls offer, or, for a check the user
 * asked for, reports the result. The offer's positive button calls download, which streams the APK
 * into the app's external files folder and starts the package installer on it. fetch is the
 * network helper both steps share, and dialogs raised from worker threads are posted through
 * runOnUiThread.
 */
package com.selsaren.apppub.network.autoUpdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Compares serverUrl + "version.json" ({"versionCode": n, "versionName": "..."}) with the installed
 * version and offers the newer one, which is downloaded from serverUrl + apkFileName and handed to the
 * installer. Only a check the user asked for (showResult) reports "newest" and check failures.
 */
public class UpdateApp {
	private static final String TAG = "UpdateApp";
	private Context context;
	private Activity activity;
	private String serverUrl;
	private String apkFileName;
	/**
	 * True for a check the user asked for, where being up to date or failing also shows a dialog;
	 * false keeps a startup check silent unless there is something to offer.
	 */
	private boolean showResult;

	public UpdateApp(Context context, Activity activity, String serverUrl, String apkFileName, boolean showResult) {
		this.context = context;
		this.activity = activity;
		this.serverUrl = serverUrl;
		this.apkFileName = apkFileName;
		this.showResult = showResult;
	}

	public void updateVersion() {
		// The fetch must not run on the main thread, so the whole check runs in its own thread and
		// updateVersion returns at once.
		new Thread() {
			@Override
			public void run() {
				try {
					ByteArrayOutputStream json = new ByteArrayOutputStream();
					// serverUrl is joined as given, so it must end with a slash, as the constant's
					// root URL does.
					fetch(serverUrl + "version.json", json);
					JSONObject server = new JSONObject(json.toString("UTF-8"));
					int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					// For example, with 2 installed, a served versionCode of 3 is offered, while 2
					// counts as newest.
					if (server.getInt("versionCode") > installed) {
						offer(server.getString("versionName"));
					} else if (showResult) {
						showMsg("当前已是最新版本");
					}
				} catch (Exception e) {
					Log.e(TAG, "version check failed", e);
					if (showResult) {
						showMsg("检查更新失败，请稍后再试");
					}
				}
			}
		}.start();
	}

	/**
	 * Copies the whole body at url into out and closes out in every case, so callers hand over a
	 * fresh stream and don't close it. Reading a ByteArrayOutputStream still works after close.
	 */
	private static void fetch(String url, OutputStream out) throws IOException {
		try {
			InputStream in = new URL(url).openStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
		} finally {
			out.close();
		}
	}

	/**
	 * Only the positive button acts; the negative one just closes the dialog until updateVersion
	 * runs again.
	 */
	private void offer(final String versionName) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle("软件更新").setMessage("发现新版本 " + versionName + "，是否更新？")
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								download();
							}
						}).setNegativeButton("以后再说", null).show();
			}
		});
	}

	/**
	 * Called from the dialog's click on the UI thread, so the progress dialog is shown directly
	 * and only the copy goes to a worker.
	 */
	private void download() {
		final ProgressDialog progress = ProgressDialog.show(activity, "软件更新", "正在下载新版本…");
		// A new download overwrites an earlier file of the same name.
		final File apk = new File(context.getExternalFilesDir(null), apkFileName);
		new Thread() {
			@Override
			public void run() {
				try {
					fetch(serverUrl + apkFileName, new FileOutputStream(apk));
					// The installer starts only after the file is complete, from a file: URI with
					// the package-archive MIME type.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							activity.startActivity(install);
						}
					});
				} catch (IOException e) {
					Log.e(TAG, "download failed", e);
					// showMsg posts itself to the UI thread, so it can be called from this worker.
					showMsg("下载新版本失败，请稍后再试");
				} finally {
					// Dismissed on success and failure alike.
					progress.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Callable from any thread: the dialog is built and shown inside runOnUiThread.
	 */
	private void showMsg(final String msg) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle("信息").setMessage(msg).setPositiveButton("确定", null).show();
			}
		});
	}
}
