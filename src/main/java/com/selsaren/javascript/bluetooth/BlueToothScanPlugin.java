/*
 * Cordova plugin that serves four Bluetooth-related JavaScript actions: opening the scan activity,
 * turning the adapter on, turning it off, and showing the soft keyboard. Each known action does
 * its work on a new thread and returns true at once, so the JavaScript side learns the outcome
 * only through the saved callback. The latest callback and arguments are kept in fields shared by
 * all actions, and the scan activity's result, delivered later to onActivityResult, answers
 * whichever call came last. Context, activity and web view are captured once in initialize and
 * passed to a fresh BlueToothUtil on each call.
 */
package com.selsaren.javascript.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class BlueToothScanPlugin extends CordovaPlugin {
	private static final String ACTION_SETUP_BLUETOOTH = "setupBlueTooth";
	private static final String ACTION_OPEN_BLUETOOTH = "openBlueTooth";
	private static final String ACTION_CLOSE_BLUETOOTH = "closeBlueTooth";
	private static final String ACTION_SHOW_SOFT_KEYBOARD = "showSoftKeyBoard";

	/**
	 * Request code that lets onActivityResult pick out the scan activity's result from other
	 * results.
	 */
	private static final int SHOW_BLUE_TOOTH_SCAN_ACTIVITY_INTENT = 20;

	private static final String RESULT_UNDEFINED_ACTION = "BlueToothScanPlugin:ACTION\u9359\u509b\u669f\u95bf\u6b12\ue1e4";
	private Context commonContext = null;
	private WebView commonWebView = null;
	private Intent commonIntent = null;
	/**
	 * Overwritten by every execute call; the worker threads and onActivityResult read the value
	 * current when they run, not the value from when they were started.
	 */
	private CallbackContext mycallbackContext;
	private JSONArray myArgs = new JSONArray();
	private Activity activity = null;
	private CordovaPlugin mycordova = null;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		this.commonContext = this.cordova.getActivity().getApplicationContext();
		this.activity = this.cordova.getActivity();
		// Kept so the anonymous threads can pass the plugin itself to startActivityForResult.
		this.mycordova = this;
		this.commonWebView = webView;
		this.commonIntent = this.cordova.getActivity().getIntent();
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		try {
			Log.d("zzj", "action");
			this.myArgs = args;
			this.mycallbackContext = callbackContext;
			if (ACTION_SETUP_BLUETOOTH.equals(action)) {
				new Thread() {
					@Override
					public void run() {
						try {
			                Intent intent = new Intent(mycordova.cordova.getActivity(), BluetoothActivity.class);
			                // REORDER_TO_FRONT brings an already running scan activity forward
			                // instead of starting another instance.
			                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			                cordova.startActivityForResult(mycordova, intent,  SHOW_BLUE_TOOTH_SCAN_ACTIVITY_INTENT);
						} catch (Exception e) {
							mycallbackContext.error("err:" + e.toString());
						}
					}
				}.start();
				return true;
			} else if (ACTION_OPEN_BLUETOOTH.equals(action)) {
				new Thread() {
					@Override
					public void run() {
						try {
							BlueToothUtil bluetoothutil = new BlueToothUtil(commonContext, activity, mycallbackContext,
									commonWebView);
							bluetoothutil.openBlueTooth();
							// Success is reported as soon as openBlueTooth returns; if the adapter
							// was off, that happens before it is on or discovery starts.
							mycallbackContext.success("success");
						} catch (Exception e) {
							mycallbackContext.error(e.toString());
						}
					}
				}.start();
				return true;
			} else if (ACTION_CLOSE_BLUETOOTH.equals(action)) {
				new Thread() {
					@Override
					public void run() {
						try {
							BlueToothUtil bluetoothutil = new BlueToothUtil(commonContext, activity, mycallbackContext,
									commonWebView);
							bluetoothutil.closeBlueTooth();
						} catch (Exception e) {
							mycallbackContext.error(e.toString());
						}
					}
				}.start();
				return true;
			} else if (ACTION_SHOW_SOFT_KEYBOARD.equals(action)) {
				new Thread() {
					public void run() {
						try {
							BlueToothUtil bluetoothutil = new BlueToothUtil(commonContext, activity, mycallbackContext,
									commonWebView);
							bluetoothutil.showSoftKeyboard();
						} catch (Exception e) {
							mycallbackContext.error(e.toString());
						}
					}
				}.start();
				return true;
			} else {
				// An unknown action gets an error and falls through to return false.
				callbackContext.error(BlueToothScanPlugin.RESULT_UNDEFINED_ACTION);
			}
		} catch (Exception e) {
			callbackContext.error(e.toString());
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SHOW_BLUE_TOOTH_SCAN_ACTIVITY_INTENT) {
			if (resultCode == Activity.RESULT_OK) {
				String mydevicename = data.getStringExtra("BLUE_TOOTH_DEVICE_NAME");
				// The device name comes from the BLUE_TOOTH_DEVICE_NAME extra of the returned
				// intent; any other result code, including cancellation, is reported as an error.
				mycallbackContext.success(" \u7f01\u621d\u757e\u9428\u52ee\u6451\u9417\u6b12\ue195\u6fb6\u56e6\u8d1f:" + mydevicename);
			} else {
				mycallbackContext.error(PluginResult.Status.ERROR.toString());
			}
		}
	}

}
