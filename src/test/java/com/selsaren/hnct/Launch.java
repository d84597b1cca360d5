package com.selsaren.hnct;

import static com.selsaren.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app in Robolectric as Android does and prints what it shows: mvn test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		HNCTClientActivity activity = com.selsaren.AppTestSupport.start();
		await(() -> false); // 10 s for the update check to answer
		System.out.println("页面: " + webView(activity).getUrl());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
			System.out.println("对话框: " + shown.getTitle() + " / " + shown.getMessage());
		}
	}
}
