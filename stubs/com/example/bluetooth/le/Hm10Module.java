package com.example.bluetooth.le;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for an HM-10 BLE serial module, a device that can't be had here, built on Robolectric's
 * Bluetooth shadows. It is in range of the default adapter, answers scans, accepts a GATT link a
 * moment after the app asks for it and offers the serial service 0000ffe0 with its characteristic
 * 0000ffe1 and that characteristic's 2902 descriptor. It keeps each command written to the serial
 * characteristic while the link is up, sends text as a notification once the app has enabled them,
 * and can drop the link.
 */
public class Hm10Module {

    private static final UUID SERIAL_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL_DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The commands that the app wrote to the serial characteristic, in order, as text. */
    public final List<String> received = new ArrayList<>();

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic serial;

    public Hm10Module(String name, String address) {
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** One advertisement, heard by every scan that is running. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, new byte[0]);
        }
    }

    /** Sends text to the app as a notification of the serial characteristic. */
    public void send(String text) {
        byte[] value = text.getBytes(StandardCharsets.UTF_8);
        BluetoothGattDescriptor configuration = serial.getDescriptor(CLIENT_CONFIGURATION);
        if (linked()
                && Arrays.equals(configuration.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            serial.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, serial, value);
        }
    }

    /** Whether the app still holds the link. */
    public boolean linked() {
        return shadowOf(gatt).isConnected();
    }

    public void drop() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        serial = new BluetoothGattCharacteristic(SERIAL_DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        serial.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(SERIAL_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(serial);

        final ShadowBluetoothGatt link = shadowOf(newGatt);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(serial);
        link.setGattCallback(new Recorder(link.getGattCallback()));
        // A real link comes up after connectGatt has returned.
        new Handler(Looper.getMainLooper()).post(() -> link.notifyConnection(device.getAddress()));
    }

    /** Passes every callback on to the app's and keeps each value written to the serial characteristic. */
    private class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Recorder(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (shadowOf(g).isConnected() && characteristic.getUuid().equals(SERIAL_DATA)) {
                received.add(new String(characteristic.getValue(), StandardCharsets.UTF_8));
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            app.onCharacteristicChanged(g, characteristic, value);
        }
    }
}
