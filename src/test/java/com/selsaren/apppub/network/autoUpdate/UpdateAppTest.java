/*
 * Tests the update flow end to end against a local HTTP server on the update port. A startup check
 * that finds a newer version offers it and hands the downloaded file to the installer. A failed
 * download, and a failed or up-to-date manual check, each end in a message dialog, while a failing
 * startup check shows nothing. Dialogs come from worker threads, so tests wait for a new one with
 * awaitDialog rather than reading it at once. stopServer frees the port after every test.
 */
package com.selsaren.apppub.network.autoUpdate;

import static com.selsaren.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.selsaren.hnct.HNCTClientActivity;
import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {
	/**
	 * Holds a version.json announcing version 1.3 and the HNCTClient.apk whose bytes the
	 * downloaded file must match.
	 */
	private static final File STAND_IN = new File("stubs/update-server");
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Serves only version.json, so any APK request gets 404. The tests show versionCode 3 is above
	 * the installed version and 2 is not.
	 */
	private void serveVersionOnly(int versionCode) throws Exception {
		Path dir = Files.createTempDirectory("update");
		Files.write(dir.resolve("version.json"), ("{\"versionCode\": " + versionCode + ", \"versionName\": \"x\"}").getBytes());
		server = serve(dir.toFile(), new Vector<String>());
	}

	/** Waits until another thread shows a dialog other than before. */
	private static AlertDialog awaitDialog(AlertDialog before) throws Exception {
		// Compares by identity, so a new dialog counts even if its text equals the old one's.
		assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The page's "check": OK with "" at once, then the dialog's message. */
	private static String check(HNCTClientActivity activity) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Results results = new Results();
		plugin(activity, "UpdateApp").execute("check", new JSONArray(), results);
		assertEquals(PluginResult.Status.OK.ordinal(), results.results.get(0).getStatus());
		assertEquals("", results.results.get(0).getStrMessage());
		awaitDialog(before);
		return message();
	}

	@Test
	public void startupCheckOffersNewVersionAndInstallsDownload() throws Exception {
		// Startup runs the update check itself; no plugin call is needed.
		server = serve(STAND_IN, new Vector<String>());
		HNCTClientActivity activity = start();
		AlertDialog offer = awaitDialog(null);
		assertEquals("发现新版本 1.3，是否更新？", message());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file's path comes from the intent's file URI.
		assertArrayEquals(Files.readAllBytes(new File(STAND_IN, "HNCTClient.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void failedDownloadTellsUser() throws Exception {
		// Version 3 is offered, but the APK request gets 404, so the download fails.
		serveVersionOnly(3);
		start();
		awaitDialog(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Polls the message, since the progress dialog may be the latest dialog at first.
		assertTrue(await(() -> message().equals("下载新版本失败，请稍后再试")));
	}

	@Test
	public void checkReportsServerDownAndNewestButStartupStaysSilent() throws Exception {
		// No server runs here, so the startup check fails.
		HNCTClientActivity activity = start();
		// Gives the startup check time to fail; idling then runs anything it posted, and still no
		// dialog may exist.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("检查更新失败，请稍后再试", check(activity));
		serveVersionOnly(2);
		// The same version as installed, so a manual check reports the newest version.
		assertEquals("当前已是最新版本", check(activity));
	}

	@Test
	public void getVersionAnswersManifestVersionName() throws Exception {
		Results results = new Results();
		plugin(start(), "UpdateApp").execute("getVersion", new JSONArray(), results);
		// Answers the manifest's versionName.
		assertEquals("1.2", results.results.get(0).getStrMessage());
	}
}
