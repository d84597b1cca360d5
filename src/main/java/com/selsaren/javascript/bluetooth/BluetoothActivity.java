/*
 * Activity for the Bluetooth scan screen. It loads its layout and hands both device lists and the
 * open, search and return buttons to one BluetoothAction, which is the click listener for all
 * three buttons. The back key is consumed, so it does not close the screen.
 */
package com.selsaren.javascript.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import com.selsaren.R;

public class BluetoothActivity extends Activity {


	private Context context = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setTitle("蓝牙扫描");
		this.setContentView(R.layout.bluetooth_layout);
		this.initListener();
	}

	private void initListener() {
		ListView unbondDevices = this.findViewById(R.id.unbondDevices);
		ListView bondDevices = this.findViewById(R.id.bondDevices);

		Button openBluetooth = this.findViewById(R.id.openBluetooth_tb);
		Button searchDevices = this.findViewById(R.id.searchDevices);
		// BluetoothActivity.this is passed alongside the context so the action object can act on
		// this activity, not just on a plain context.
		BluetoothAction bl = new BluetoothAction(this.context, unbondDevices, bondDevices, openBluetooth,
				searchDevices,BluetoothActivity.this);
		Button return_Bluetooth_btn = this.findViewById(R.id.return_Bluetooth_btn);
		
		bl.setSearchDevices(searchDevices);
		bl.initView();
		openBluetooth.setOnClickListener(bl);
		searchDevices.setOnClickListener(bl);
		
		
		return_Bluetooth_btn.setOnClickListener(bl);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			
			// Returning true without calling super swallows the back key, so it does not finish
			// the activity.
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
