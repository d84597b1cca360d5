/*
 * Shared helpers for the Robolectric tests. They start the main activity, reach its Cordova web
 * view and plugins, serve a folder as the update server and pump the main looper while background
 * threads finish. The server binds the port taken from Constant.UPDATE_SERVER_URL, so only one can
 * run at a time and each test must stop the one it started.
 */
package com.selsaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selsaren.apppub.Constant;
import com.selsaren.hnct.HNCTClientActivity;
import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

public class AppTestSupport {

	public static HNCTClientActivity start() {
		// setup() drives the activity through create, start and resume, so its startup work has
		// begun on return.
		return Robolectric.buildActivity(HNCTClientActivity.class).setup().get();
	}

	/** CordovaActivity gives its web view the id 100. */
	public static CordovaWebView webView(HNCTClientActivity activity) {
		return activity.findViewById(100);
	}

	public static CordovaPlugin plugin(HNCTClientActivity activity, String service) {
		return webView(activity).pluginManager.getPlugin(service);
	}

	/** Serves dir on the update server's port; each path asked for goes into requests. */
	public static HttpServer serve(File dir, List<String> requests) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", URI.create(Constant.UPDATE_SERVER_URL).getPort()), 0);
		// A path such as /version.json is resolved inside dir. A missing file gets 404 with no
		// body, which a length of -1 means.
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			File file = new File(dir, exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? file.length() : -1);
			if (file.isFile()) {
				Files.copy(file.toPath(), exchange.getResponseBody());
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Runs the main looper, where other threads post their work, until done holds; 10 s at most. */
	public static boolean await(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s limit; the looper is idled after each sleep so posted
		// dialogs and callbacks run.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks once more after the loop, so a condition met in the last round still counts.
		return done.getAsBoolean();
	}

	/**
	 * Collects every result a plugin sends instead of passing it to a web view; the Vector is
	 * synchronized, as results may be added from other threads.
	 */
	public static class Results extends CallbackContext {
		public final List<PluginResult> results = new Vector<PluginResult>();

		public Results() {
			super("test", null);
		}

		@Override
		public void sendPluginResult(PluginResult result) {
			results.add(result);
		}
	}
}
