/*
 * Drives a Bluetooth device-picker screen with two lists, bonded and unbonded devices. The lists
 * are kept in bondList and unbondList and redrawn together by showDevices after every change.
 * initView registers a receiver for discovery and bond-state broadcasts, fills the bonded list
 * from the adapter and wires the row taps; onClick handles the toggle, search and return buttons.
 * The receiver moves a device to the bonded list once its bond completes. finish unregisters the
 * receiver before ending the activity with a result, so initView must have run before any path
 * reaches finish.
 */
package com.selsaren.javascript.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.selsaren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists bonded devices and the unbonded ones a scan finds. Tapping an unbonded device bonds with it;
 * tapping a bonded one ends the screen with RESULT_OK and its name as BLUE_TOOTH_DEVICE_NAME.
 */
public class BluetoothAction implements View.OnClickListener {
	private Context context;
	private ListView unbondDevices;
	private ListView bondDevices;
	private Button openBluetooth;
	private Button searchDevices;
	private Activity activity;
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Row i of each ListView is element i of its list, because showDevices builds the adapters
	 * from these lists in order; the tap handlers rely on that.
	 */
	private List<BluetoothDevice> unbondList = new ArrayList<BluetoothDevice>();
	private List<BluetoothDevice> bondList = new ArrayList<BluetoothDevice>();

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Any broadcast for a device that is now bonded moves it to bondList, whether it is a
			// bond-state change or a found device already bonded. contains keeps it from being
			// listed twice, since BluetoothDevice equality is by address.
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				unbondList.remove(device);
				if (!bondList.contains(device)) {
					bondList.add(device);
				}
			} else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction()) && !unbondList.contains(device)) {
				unbondList.add(device);
			}
			// Redraws after every broadcast, even when nothing changed.
			showDevices();
		}
	};

	public BluetoothAction(Context context, ListView unbondDevices, ListView bondDevices, Button openBluetooth,
			Button searchDevices, Activity activity) {
		this.context = context;
		this.unbondDevices = unbondDevices;
		this.bondDevices = bondDevices;
		this.openBluetooth = openBluetooth;
		this.searchDevices = searchDevices;
		this.activity = activity;
	}

	public void setSearchDevices(Button searchDevices) {
		this.searchDevices = searchDevices;
	}

	/**
	 * Call once after construction: a second call would register the receiver again and add the
	 * bonded devices a second time.
	 */
	public void initView() {
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		context.registerReceiver(receiver, filter);
		// unbondList stays empty until a scan finds something.
		bondList.addAll(bluetoothAdapter.getBondedDevices());
		showDevices();
		showOpenText(bluetoothAdapter.isEnabled());
		unbondDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// createBond only starts bonding; the row moves to the bonded list when the
				// bond-state broadcast arrives.
				unbondList.get(position).createBond();
			}
		});
		bondDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The result carries only the device name, not its address.
				data.putExtra("BLUE_TOOTH_DEVICE_NAME", bondList.get(position).getName());
				finish(Activity.RESULT_OK, data);
			}
		});
	}

	/**
	 * Builds new adapters each time instead of notifying the existing ones.
	 */
	private void showDevices() {
		unbondDevices.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names(unbondList)));
		bondDevices.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names(bondList)));
	}

	private static List<String> names(List<BluetoothDevice> devices) {
		List<String> names = new ArrayList<String>();
		for (BluetoothDevice device : devices) {
			names.add(device.getName());
		}
		return names;
	}

	/** The open button tells what a tap does next. */
	private void showOpenText(boolean enabled) {
		openBluetooth.setText(enabled ? "关闭蓝牙" : "打开蓝牙");
	}

	/**
	 * Unregisters first, so no broadcast reaches the lists of a closing screen; both result paths
	 * go through here.
	 */
	private void finish(int resultCode, Intent data) {
		context.unregisterReceiver(receiver);
		activity.setResult(resultCode, data);
		activity.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.openBluetooth_tb:
			// The target state is the opposite of the current one. The label is set from that
			// target at once, without waiting for the adapter to finish switching.
			boolean enable = !bluetoothAdapter.isEnabled();
			if (enable) {
				bluetoothAdapter.enable();
			} else {
				bluetoothAdapter.disable();
			}
			showOpenText(enable);
			break;
		case R.id.searchDevices:
			// Only the unbonded list is cleared before a new scan; bonded devices stay listed.
			unbondList.clear();
			showDevices();
			bluetoothAdapter.startDiscovery();
			break;
		// Ends with RESULT_CANCELED and no data.
		case R.id.return_Bluetooth_btn:
			finish(Activity.RESULT_CANCELED, null);
			break;
		}
	}
}
