/*
 * Helper, built once per plugin call, that acts on the default Bluetooth adapter and on the input
 * method for one JavaScript callback. openBlueTooth enables the adapter and starts device
 * discovery once a state broadcast reports it on. closeBlueTooth disables the adapter. The
 * keyboard methods change soft-input visibility and reply with a diagnostic string. closeBlueTooth
 * and the keyboard methods report through the callback passed to the constructor.
 */
package com.selsaren.javascript.bluetooth;

import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;

public class BlueToothUtil {

	private Context context = null;
	private Activity activity = null;
	private String myDevice = "";
	/**
	 * Looked up when the object is constructed, so each new instance asks for the default adapter
	 * again.
	 */
	private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	private CallbackContext mycallbackContext;
	WebView mywebView;

	public BlueToothUtil(Context context, Activity activity, CallbackContext mycallbackContext, WebView webview) {
		this.context = context;
		this.activity = activity;
		this.mycallbackContext = mycallbackContext;
		this.mywebView = webview;
	}

	/**
	 * Delegates to showSoftKeyboard3, the variant that the plugin's keyboard action reaches.
	 */
	public void showSoftKeyboard() {
		this.showSoftKeyboard3();
	}

	private void showSoftKeyboard2() {
		InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.showSoftInputFromInputMethod(this.activity.getCurrentFocus().getWindowToken(),
				InputMethodManager.SHOW_FORCED);
		mycallbackContext.success("\u95b2\u5d86\u67ca\u935a\ue21a\u59e9\u6748\u64b3\u53c6\u5a09\u663dk");
	}

	private void showSoftKeyboard3() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean mForcedKeyboardDisplay = true;
		Configuration config = context.getResources().getConfiguration();
		
		// Starts as the current hardKeyboardHidden value and the YES constant joined by "--", and
		// is replaced by a fixed label when the hardware keyboard is hidden.
		String r1 = String.valueOf(config.hardKeyboardHidden) + "--"
				+ String.valueOf(Configuration.HARDKEYBOARDHIDDEN_YES);
		// The soft keyboard is toggled on only when the hardware keyboard is reported hidden.
		if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			r1="HARDKEYBOARDHIDDEN_YES";
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		// mForcedKeyboardDisplay is always true here, so the implicit-only hide request is made on
		// each call and its label is appended.
		if (mForcedKeyboardDisplay) {
			r1=r1+";HIDE_IMPLICIT_ONLY";
			imm.hideSoftInputFromWindow(activity.getWindow().peekDecorView()
					.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		// Example: with the hardware keyboard hidden the reply is
		// "OK:HARDKEYBOARDHIDDEN_YES;HIDE_IMPLICIT_ONLY"; otherwise it begins with the two numbers
		// joined by "--".
		mycallbackContext.success("OK:"+r1);
	}

	/**
	 * Works on a copy of the current configuration: it marks the keyboard shown and the hardware
	 * keyboard hidden, applies that copy to the resources, restarts input on the decor view and
	 * toggles the soft keyboard, then replies with the keyboard type from before and after;
	 * nameIME is always empty in the reply.
	 */
	public void showSoftKeyboard1111() {

		Configuration config = new Configuration(context.getResources().getConfiguration());
		String old = String.valueOf(config.keyboard);
		config.keyboardHidden = Configuration.KEYBOARDHIDDEN_NO;
		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

		InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.restartInput(activity.getWindow().peekDecorView());

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		String nameIME = "";

		Configuration config1 = new Configuration(context.getResources().getConfiguration());
		mycallbackContext.success("nameIME=" + nameIME + " old=" + old + " config.keyboard=" + config1.keyboard
				+ "   Configuration.KEYBOARD_NOKEYS=" + Configuration.KEYBOARD_NOKEYS + "\n" + nameIME);
	}

	private void sendKeyCode(final int keyCode, final int keyCode2) {
		new Thread() {
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					KeyEvent key;
					key = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
					inst.sendKeySync(key);
					key = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode2);
					inst.sendKeySync(key);
					Thread.sleep(1000);
					key = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
					inst.sendKeySync(key);
					key = new KeyEvent(KeyEvent.ACTION_UP, keyCode2);
					inst.sendKeySync(key);
				} catch (Exception e) {
					Log.e("Exception when sendPointerSync", e.toString());
				}
			}
		}.start();
	}

	public void openBlueTooth() {

		// Nothing happens when the adapter is already on, so discovery starts only when this call
		// is the one that switches it on.
		if (!mBluetoothAdapter.isEnabled()) {
			// enable() is asynchronous and discovery fails while the adapter is off, so discovery
			// starts once the adapter reports that it is on.
			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
						// Unregistering before starting discovery makes the receiver fire once, so
						// later state changes do not start discovery again.
						context.unregisterReceiver(this);
						mBluetoothAdapter.startDiscovery();
					}
				}
			}, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			mBluetoothAdapter.enable();
		}

	}

	public void closeBlueTooth() {
		// Disabling is skipped when the adapter is already off, but success is reported in both
		// cases.
		if (mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
		}
		mycallbackContext.success("success");
	}

}
