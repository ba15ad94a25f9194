/*
 * Builds a bare ListView of the bonded Bluetooth devices, with no layout file, and hands the
 * chosen address back through setResult to the activity that started it for a result.
 */
package com.obdavio.tabcomapp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired devices by name and address. Tapping one returns its address under
 * EXTRA_DEVICE_ADDRESS; leaving with back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the list is built, so any exit other than a tap leaves RESULT_CANCELED with
        // no intent.
        setResult(Activity.RESULT_CANCELED);

        // Kept in step with the adapter. Row i shows device i's name and address, and addresses
        // holds that address at index i, so the tap position indexes it directly and the row text
        // never needs parsing.
        final List<String> addresses = new ArrayList<>();
        ArrayAdapter<String> devices = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            devices.add(device.getName() + "\n" + device.getAddress());
            addresses.add(device.getAddress());
        }

        ListView list = new ListView(this);
        list.setAdapter(devices);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position)));
                finish();
            }
        });
        setContentView(list);
    }
}
