/*
 * Shows the bonded devices, runs a scan on request, and returns the picked device's address as the
 * activity result. Every row lives in one ArrayAdapter as plain text: device rows read "name, line
 * break, address", and the placeholder and heading rows sit beside them. A tap returns a result
 * only when the row's last 17 characters form a valid Bluetooth address. The receiver registered
 * in onCreate adds each found device once and, when the scan ends, restores the title and adds a
 * "none found" row if the scan added nothing. onDestroy stops the scan and unregisters that
 * receiver.
 */
package com.CyvaNex.robotronicsremote;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the paired devices, scans for more, and hands the chosen device's address back to
 * MainActivity under EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mDevices;
    /**
     * Rows added by the current scan; doDiscovery sets it to zero and the finished broadcast reads
     * it.
     */
    private int mFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // Canceled until a device is chosen, so back hands nothing back.
        setResult(Activity.RESULT_CANCELED);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mDevices = new ArrayAdapter<String>(this, R.layout.device_name);
        ListView list = findViewById(R.id.paired_devices);
        list.setAdapter(mDevices);
        list.setOnItemClickListener(mDeviceClickListener);
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            mDevices.add(row(device));
        }
        // With no bonded device the list holds only a placeholder row, which the click handler
        // turns away.
        if (mDevices.isEmpty()) {
            mDevices.add(getString(R.string.none_paired));
        }

        findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
            }
        });

        // Registered for the activity's whole life, so it must be unregistered in onDestroy or the
        // receiver leaks.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery runs on the adapter, not in this activity, so it is stopped here or it goes on
        // after the screen closes.
        mBtAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
    }

    // A device's row: its name, a line break and its address.
    private static String row(BluetoothDevice device) {
        // The address goes last so the click handler can cut it from the end, whatever the name's
        // length.
        return device.getName() + "\n" + device.getAddress();
    }

    private void doDiscovery() {
        setTitle(R.string.scanning);
        // A "none found" row left by an earlier scan is removed, and the heading is added only
        // once across repeated scans.
        mDevices.remove(getString(R.string.none_found));
        String heading = getString(R.string.title_other_devices);
        if (mDevices.getPosition(heading) < 0) {
            mDevices.add(heading);
        }
        mFound = 0;
        // A scan already under way is stopped first, so each tap starts a fresh scan.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            String row = mDevices.getItem(position);
            // An address in the form XX:XX:XX:XX:XX:XX is 17 characters; a row shorter than that,
            // such as a short heading, is taken whole, and Math.max keeps the index from going
            // negative.
            String address = row.substring(Math.max(0, row.length() - 17));
            // The heading and the "none" rows are no device: they hand nothing back.
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                return;
            }
            // The scan is stopped before the result goes back to the caller.
            mBtAdapter.cancelDiscovery();
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String row = row(device);
                // A device reported twice, or one already listed as bonded, has the same row text
                // and is neither added again nor counted.
                if (mDevices.getPosition(row) < 0) {
                    mDevices.add(row);
                    mFound++;
                }
            } else {
                // The filter admits only two actions, so anything but ACTION_FOUND is the end of
                // discovery.
                setTitle(R.string.select_device);
                if (mFound == 0) {
                    mDevices.add(getString(R.string.none_found));
                }
            }
        }
    };
}
