/*
 * Shows paired devices at once and scanned devices on request, and returns the tapped row's
 * address to the caller. Both the paired loop and the ACTION_FOUND receiver go through addDevice,
 * which also notes whether any name contains "smartlink". When discovery finishes and no such name
 * was seen, the list closes by itself with EXTRA_NONE_FOUND. The receiver is registered in
 * onCreate and unregistered in onDestroy, which also cancels any scan.
 */
package de.solraria.dtco.bt.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.solraria.dtco.bt.R;

/**
 * Lists the paired devices and, after a scan, the devices found nearby. A tapped device is
 * returned to the caller in EXTRA_DEVICE_ADDRESS. When the scan ends with no SmartLink paired or
 * found, the list closes with EXTRA_NONE_FOUND.
 */
public class BtDeviceListActivity extends Activity {

	/**
	 * Keys of the result extras that BtBaseActivity.onActivityResult reads.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	public static final String EXTRA_NONE_FOUND = "none_found";

	/**
	 * This is matched against the lowercased device name, so "SmartLink-01" counts.
	 */
	private static final String SMARTLINK_NAME = "smartlink";

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	/**
	 * Once set by any listed device, the list stays open after a scan.
	 */
	private boolean mSmartLinkSeen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.device_list);
		// Set before anything else so that Back returns RESULT_CANCELED with no data, which the
		// caller treats as user cancelled.
		setResult(Activity.RESULT_CANCELED);

		Button scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
				v.setVisibility(View.GONE);
			}
		});

		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		// Without paired devices a placeholder row is added. It has no newline, so the click
		// listener ignores it.
		if (mBtAdapter != null && !mBtAdapter.getBondedDevices().isEmpty()) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
				addDevice(mPairedDevicesArrayAdapter, device);
			}
		} else {
			mPairedDevicesArrayAdapter.add(getResources().getText(R.string.none_paired).toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
		unregisterReceiver(mReceiver);
	}

	private void addDevice(ArrayAdapter<String> adapter, BluetoothDevice device) {
		String name = device.getName();
		// Some devices found in a scan report a null name. That row then reads "null" and never
		// counts as a SmartLink.
		if (name != null && name.toLowerCase().contains(SMARTLINK_NAME)) {
			mSmartLinkSeen = true;
		}
		// The row text is name, newline, address. The click listener recovers the address from its
		// end.
		adapter.add(name + "\n" + device.getAddress());
	}

	private void doDiscovery() {
		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		// A scan already running is cancelled, so that each button press restarts discovery.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
	}

	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
			String info = ((TextView) v).getText().toString();
			// Placeholder rows have no newline, so they are not selectable.
			if (!info.contains("\n")) {
				return;
			}
			mBtAdapter.cancelDiscovery();
			// A Bluetooth address is 17 characters, for example "00:11:22:33:44:55", so the last
			// 17 characters of the row are the address.
			String address = info.substring(info.length() - 17);
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are skipped because the paired list already shows them.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					addDevice(mNewDevicesArrayAdapter, device);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setProgressBarIndeterminateVisibility(false);
				setTitle(R.string.select_device);
				if (mNewDevicesArrayAdapter.getCount() == 0) {
					mNewDevicesArrayAdapter.add(getResources().getText(R.string.none_found).toString());
				}
				// With no SmartLink among the paired or found devices, the list closes. A paired
				// SmartLink keeps it open even when the scan finds nothing.
				if (!mSmartLinkSeen) {
					Intent intentNoneFound = new Intent();
					intentNoneFound.putExtra(EXTRA_NONE_FOUND, true);
					BtDeviceListActivity.this.setResult(Activity.RESULT_CANCELED, intentNoneFound);
					finish();
				}
			}
		}
	};
}
