/*
 * Cordova plugin that answers two JavaScript actions: "check" starts an update check with the
 * final flag set to true, and "getVersion" reports the installed version name of the package.
 * Every call, including one with an unknown action, answers OK with the result string and returns
 * true. That string stays empty unless getVersion filled it.
 */
package com.selsaren.javascript;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selsaren.apppub.Constant;
import com.selsaren.apppub.network.autoUpdate.UpdateApp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class UpdateAppPlugin extends CordovaPlugin {
	private static final String LOG_TAG = "UpgradePlugin";
	private CallbackContext auxCtx;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		PluginResult.Status status = PluginResult.Status.OK;
		String result = "";
		if (action.equals("check")) {
			UpdateApp updateManager=new UpdateApp(this.cordova.getActivity().getBaseContext(), this.cordova.getActivity(),
					Constant.UPDATE_SERVER_URL, Constant.UPDATE_SERVER_APK_FILE_NAME, true);
			updateManager.updateVersion();
		}
		if (action.equals("getVersion")) {
			try {
				// Looks up the fixed package "com.selsaren"; if it is not found, the version
				// reported is "1.0".
				PackageInfo pinfo = this.cordova.getActivity().getBaseContext().getPackageManager()
						.getPackageInfo("com.selsaren", 0);
				result = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				result = "1.0";
				e.printStackTrace();
			}
		}

		// For "check", this reply is sent right after updateVersion returns and carries an empty
		// string.
		callbackContext.sendPluginResult(new PluginResult(status, result));
		return true;
	}

}
