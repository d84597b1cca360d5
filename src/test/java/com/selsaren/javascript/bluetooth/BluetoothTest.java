/*
 * Tests the Bluetooth picker screen and the BlueToothScan plugin under Robolectric's shadow
 * adapter. Devices are made from addresses with a shadowed name and bond state. The screen opens
 * with one bonded device, and broadcasts are delivered by idling the main looper. The screen tests
 * follow the lists through a scan, a bond and a new search, and check the result each exit
 * returns. The plugin tests start the picker for a result, play a result back, call the other
 * actions and read the answers through Results.
 */
package com.selsaren.javascript.bluetooth;

import static android.app.Activity.*;
import static android.bluetooth.BluetoothDevice.*;
import static com.selsaren.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.*;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.*;

import com.selsaren.R;
import com.selsaren.hnct.HNCTClientActivity;

import org.apache.cordova.*;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	/**
	 * Shadow settings on this adapter are what the screen and plugin see, as they use the default
	 * adapter too.
	 */
	private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private Activity activity;

	private BluetoothDevice device(String address, String name, int bondState) {
		// getRemoteDevice gives a device for the address; name and bond state are set on its
		// shadow.
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(bondState);
		return device;
	}

	private ListView list(int id) {
		return activity.findViewById(id);
	}

	private void openScreen() {
		// Set before the screen is built, since initView reads the bonded set only once.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device("00:11:22:33:44:01", "打印机", BOND_BONDED)));
		activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
	}

	private void broadcast(String action, BluetoothDevice device) {
		activity.sendBroadcast(new Intent(action).putExtra(EXTRA_DEVICE, device));
		// sendBroadcast only queues delivery; idling the main looper runs the receiver.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PluginResult run(CordovaPlugin plugin, String action) throws Exception {
		Results results = new Results();
		plugin.execute(action, new JSONArray(), results);
		// Some actions answer from another thread, so this waits up to 10 s for the first result.
		assertTrue(await(() -> !results.results.isEmpty()));
		return results.results.get(0);
	}

	@Test
	public void foundDeviceIsListedBondedOnTapAndClearedBySearch() {
		openScreen();
		assertEquals("打印机", list(R.id.bondDevices).getAdapter().getItem(0));
		BluetoothDevice found = device("00:11:22:33:44:02", "扫描枪", BOND_NONE);
		// Makes the shadow's createBond succeed, so the tap below leaves the device bonded.
		shadowOf(found).setCreatedBond(true);
		broadcast(ACTION_FOUND, found);
		assertEquals("扫描枪", list(R.id.unbondDevices).getAdapter().getItem(0));
		list(R.id.unbondDevices).performItemClick(null, 0, 0);
		assertEquals(BOND_BONDED, found.getBondState());
		// The bond-state broadcast is sent by hand. It moves the device out of the unbonded list
		// to row 1 of the bonded list, after the printer.
		broadcast(ACTION_BOND_STATE_CHANGED, found);
		assertEquals(0, list(R.id.unbondDevices).getAdapter().getCount());
		assertEquals("扫描枪", list(R.id.bondDevices).getAdapter().getItem(1));

		// A second found device fills the unbonded list again, so the search below has something
		// to clear.
		broadcast(ACTION_FOUND, device("00:11:22:33:44:03", "手环", BOND_NONE));
		activity.findViewById(R.id.searchDevices).performClick();
		// The search button cleared the unbonded list before starting discovery.
		assertEquals(0, list(R.id.unbondDevices).getAdapter().getCount());
		assertTrue(adapter.isDiscovering());
	}

	@Test
	public void tappingBondedDeviceReturnsItsName() {
		openScreen();
		// Row 0 is the one bonded device from openScreen.
		list(R.id.bondDevices).performItemClick(null, 0, 0);
		assertTrue(activity.isFinishing());
		assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("打印机", shadowOf(activity).getResultIntent().getStringExtra("BLUE_TOOTH_DEVICE_NAME"));
	}

	@Test
	public void buttonsToggleAdapterAndReturnCancels() {
		shadowOf(adapter).setEnabled(false);
		openScreen();
		Button open = activity.findViewById(R.id.openBluetooth_tb);
		open.performClick();
		assertTrue(adapter.isEnabled());
		assertEquals("关闭蓝牙", open.getText().toString());
		open.performClick();
		assertFalse(adapter.isEnabled());
		assertEquals("打开蓝牙", open.getText().toString());

		// The back key is consumed without finishing; only the return button closes the screen.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.return_Bluetooth_btn).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(RESULT_CANCELED, shadowOf(activity).getResultCode());
		// finish unregistered the screen's receiver, leaving none registered.
		assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
	}

	/** "setupBlueTooth" as the page calls it; the scan screen answers with resultCode. */
	private PluginResult setup(HNCTClientActivity app, int resultCode) throws Exception {
		Results results = new Results();
		// execute returns true for a known action; the result comes only after the picker answers.
		assertTrue(plugin(app, "BlueToothScan").execute("setupBlueTooth", new JSONArray(), results));
		assertTrue(await(() -> shadowOf(app).peekNextStartedActivityForResult() != null));
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(BluetoothActivity.class.getName(), started.intent.getComponent().getClassName());
		// Reorder-to-front is the only flag set, and the request code is 20.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.intent.getFlags());
		assertEquals(20, started.requestCode);
		// Plays the picker's answer back to the activity, with the device name the OK case puts in
		// its message.
		shadowOf(app).receiveResult(started.intent, resultCode, new Intent().putExtra("BLUE_TOOTH_DEVICE_NAME", "打印机"));
		return results.results.get(0);
	}

	@Test
	public void pluginSetupAnswersChosenDeviceOrError() throws Exception {
		HNCTClientActivity app = start();
		// With RESULT_OK the message ends with the chosen name after a colon; with RESULT_CANCELED
		// the plugin reports ERROR.
		assertEquals(" \u7f01\u621d\u757e\u9428\u52ee\u6451\u9417\u6b12\ue195\u6fb6\u56e6\u8d1f:打印机", setup(app, RESULT_OK).getStrMessage());
		assertEquals(PluginResult.Status.ERROR.ordinal(), setup(app, RESULT_CANCELED).getStatus());
	}

	@Test
	public void pluginOpenCloseKeyboardAndUnknownAction() throws Exception {
		CordovaPlugin plugin = plugin(start(), "BlueToothScan");
		// Starts disabled so openBlueTooth has something to switch on.
		shadowOf(adapter).setEnabled(false);
		assertEquals("success", run(plugin, "openBlueTooth").getStrMessage());
		assertTrue(adapter.isEnabled());
		// The state change is broadcast by hand; once it is delivered, the plugin has started
		// discovery.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(adapter.isDiscovering());
		assertEquals("success", run(plugin, "closeBlueTooth").getStrMessage());
		assertFalse(adapter.isEnabled());
		// Only the OK: prefix of the keyboard answer is checked.
		assertTrue(run(plugin, "showSoftKeyBoard").getStrMessage().startsWith("OK:"));

		Results results = new Results();
		// An unknown action returns false and still sends an ERROR result with a fixed message.
		assertFalse(plugin.execute("scan", new JSONArray(), results));
		assertEquals(PluginResult.Status.ERROR.ordinal(), results.results.get(0).getStatus());
		assertEquals("BlueToothScanPlugin:ACTION\u9359\u509b\u669f\u95bf\u6b12\ue1e4", results.results.get(0).getStrMessage());
	}
}
