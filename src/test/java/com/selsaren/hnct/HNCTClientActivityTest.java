/*
 * Tests the main activity's startup and back-key behaviour and the log service's folder. Online,
 * the launch page loads and LogService is started. Offline, a network-error dialog with ignore and
 * exit buttons appears and the page still loads. No request reaches the update server, which the
 * requests list records. Activities and the server come from the AppTestSupport helpers.
 */
package com.selsaren.hnct;

import static com.selsaren.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.selsaren.apppub.log.LogService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class HNCTClientActivityTest {
	private static final String LAUNCH_PAGE = "file:///android_asset/www/index.html";

	@Test
	public void onlineStartLoadsLaunchPageAndStartsLogService() {
		HNCTClientActivity activity = start();
		assertEquals(LAUNCH_PAGE, webView(activity).getUrl());
		assertEquals(LogService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void offlineStartWarnsAndLoadsPageWithoutUpdateCheck() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A null active network makes the activity treat the device as offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		List<String> requests = new Vector<String>();
		HttpServer server = serve(new File("stubs/update-server"), requests);
		try {
			HNCTClientActivity activity = start();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("网络错误", shadowOf(dialog).getTitle());
			assertEquals("忽略", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
			assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			assertEquals(LAUNCH_PAGE, webView(activity).getUrl());
			// Leaves time for a background update request to arrive, had one been made.
			Thread.sleep(500);
			// requests records each path the server sees, so empty means no update check ran.
			assertTrue(requests.isEmpty());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void firstBackPressWarnsAndStays() {
		HNCTClientActivity activity = start();
		// The first press only warns; the activity stays open.
		activity.onBackPressed();
		assertEquals("再按一次返回键将退出系统", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void logServiceMakesLogFolder() {
		LogService service = Robolectric.buildService(LogService.class).create().get();
		// The folder is expected under the external files folder, which onCreate prefers when it
		// exists.
		assertTrue(new File(service.getExternalFilesDir(null), "log").isDirectory());
	}
}
