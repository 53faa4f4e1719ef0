package com.example.bluetooth.le;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher screen: lists each BLE module that the scan finds once, as its name and address. A tap
 * opens navi with the DEVICE_NAME and DEVICE_ADDRESS extras that navi reads.
 */
public class ListOfScansActivity extends AppCompatActivity {

    private BluetoothAdapter m_bleAdapter;
    private final List<BluetoothDevice> m_devices = new ArrayList<>();
    private ArrayAdapter<String> m_rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_scans);

        m_bleAdapter = BluetoothAdapter.getDefaultAdapter();
        m_rows = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);

        ListView scanList = (ListView) findViewById(R.id.scan_list);
        scanList.setAdapter(m_rows);
        scanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_bleAdapter.stopLeScan(m_scanCallback);
                BluetoothDevice device = m_devices.get(position);
                Intent intent = new Intent(ListOfScansActivity.this, navi.class);
                intent.putExtra("DEVICE_NAME", device.getName());
                intent.putExtra("DEVICE_ADDRESS", device.getAddress());
                startActivity(intent);
            }
        });

        // A phone reports scan results at this target SDK only with the location permission.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_bleAdapter.startLeScan(m_scanCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_bleAdapter.stopLeScan(m_scanCallback);
    }

    /**
     * Results arrive off the UI thread and once per advertisement, so a module already listed is
     * skipped.
     */
    private final BluetoothAdapter.LeScanCallback m_scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!m_devices.contains(device)) {
                        m_devices.add(device);
                        m_rows.add(device.getName() + "\n" + device.getAddress());
                    }
                }
            });
        }
    };
}
