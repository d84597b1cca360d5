/*
 * Web view client for a Cordova web view whose URL override hook returns false for every URL, so
 * the web view loads each link itself rather than handing it to another handler.
 */
package com.selsaren.apppub.notUsing;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class CordovaCustomWebClient extends CordovaWebViewClient {
	
	public CordovaCustomWebClient(CordovaInterface cordova, CordovaWebView view) {
		super(cordova, view);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

}
