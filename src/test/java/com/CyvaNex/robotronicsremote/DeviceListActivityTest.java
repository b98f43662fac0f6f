/*
 * Robolectric tests that drive DeviceListActivity through its ListView, with a shadowed adapter
 * and named shadow devices. They check that a tapped device row returns its address, that the
 * placeholder row returns nothing, and that a scan lists a broadcast device and later shows "none
 * found". Helpers build named devices, read the rows back as strings, and tap a row by its
 * position.
 */
package com.CyvaNex.robotronicsremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled before any activity is built, because the activity reads the
        // bonded devices in onCreate.
        shadowOf(adapter).setEnabled(true);
    }

    private BluetoothDevice device(String name, String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // The name is set on the shadow, so row() yields the same "name, line break, address" text
        // that the tests compare against.
        shadowOf(device).setName(name);
        return device;
    }

    private static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.paired_devices);
        List<String> rows = new ArrayList<>();
        // The rows are read through the ListView, so the tests see exactly what the adapter shows.
        for (int i = 0; i < list.getCount(); i++) rows.add((String) list.getItemAtPosition(i));
        return rows;
    }

    private static void tap(Activity activity, int position) {
        ((ListView) activity.findViewById(R.id.paired_devices)).performItemClick(null, position, position);
    }

    @Test
    public void tappingSecondPairedDeviceHandsItsAddressBack() {
        // Set.of has no fixed order, so the test looks up Robot B's position by its text instead
        // of assuming it is the second row.
        shadowOf(adapter).setBondedDevices(Set.of(device("Robot A", "00:11:22:33:44:01"),
                device("Robot B", "00:11:22:33:44:02")));
        DeviceListActivity activity = Robolectric.setupActivity(DeviceListActivity.class);
        List<String> rows = rows(activity);
        assertEquals(2, rows.size());
        int second = rows.indexOf("Robot B\n00:11:22:33:44:02");
        tap(activity, second);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("00:11:22:33:44:02",
                shadowOf(activity).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void nonePairedRowHandsNothingBack() {
        DeviceListActivity activity = Robolectric.setupActivity(DeviceListActivity.class);
        assertEquals(List.of("No devices have been paired"), rows(activity));
        tap(activity, 0);
        // The result set in onCreate stays canceled, because the placeholder row fails the address
        // check.
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void scanListsFoundDeviceThenShowsNoneFoundWhenNothingTurnsUp() {
        DeviceListActivity activity = Robolectric.setupActivity(DeviceListActivity.class);
        activity.findViewById(R.id.button_scan).performClick();
        assertEquals("scanning for devices…", activity.getTitle().toString());
        assertTrue(adapter.isDiscovering());
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device("Robot C", "00:11:22:33:44:03")));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The broadcasts are posted to the main looper; idling it delivers them before the rows
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The placeholder stays in the list, the heading comes next, and the found device follows
        // it.
        assertEquals(List.of("No devices have been paired", "Other Available Devices", "Robot C\n00:11:22:33:44:03"),
                rows(activity));
        assertEquals("select a device to connect", activity.getTitle().toString());

        // The second scan resets the count of found devices, so a finish with no found device adds
        // the "none found" row at index 3, after the three rows already listed.
        activity.findViewById(R.id.button_scan).performClick();
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No devices found", rows(activity).get(3));
    }
}
