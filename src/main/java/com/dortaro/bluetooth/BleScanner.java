/*
 * Turns Bluetooth discovery results into listener events: a device seen by the LE scan callback,
 * the older adapter-level LE callback or the classic discovery broadcast is wrapped in an instance
 * of the configured GattDevice subclass and passed to DeviceFoundListener.onDeviceFound. The
 * constructor prepares the adapter, scanner, settings and filters. stopScan ends an LE scan that
 * used scanCallback, cancels any pending timed stop and then reports onScanFinished.
 */
package com.dortaro.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.Arrays;
import java.util.List;

public final class BleScanner {

    /**
     * onScanFinished is optional to override and is called only from stopScan.
     */
    public abstract static class DeviceFoundListener {
        public void onScanFinished() {}
        public abstract <T extends GattDevice> void onDeviceFound(T device);
    }

    private DeviceFoundListener listener;
    private Class<? extends GattDevice> deviceClass;
    public BluetoothAdapter bluetoothAdapter;
    public boolean scanning = false;

    public Context context;
    private IntentFilter intentFilter = new IntentFilter();

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the scanner, and that thread must have one.
     */
    public Handler handler = new Handler();

    public BluetoothLeScanner leScanner;

    /**
     * deviceClass needs a public (Context, BluetoothDevice) constructor, because every callback
     * finds it with getConstructor; without one, each result fails, is printed and dropped. The
     * BLE check runs before any field is set.
     */
    public BleScanner(Context context, Class<? extends GattDevice> deviceClass, DeviceFoundListener listener) throws Exception  {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new Exception("Bluetooth not supported");
        }
        this.context = context;
        this.deviceClass = deviceClass;
        this.listener = listener;
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        initScanner();
        scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // The single filter has no criteria, so it matches any advertisement.
        scanFilters  = Arrays.asList(new ScanFilter.Builder().build());
    }

    /**
     * Fetches the scanner only while none is held, so a repeat call keeps the existing one and a
     * null first result is fetched anew.
     */
    public final void initScanner() {
        if (leScanner == null) {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
    }

    /**
     * Throws when no scan is marked running. The queued stopScanRunnable is removed first so a
     * timed stop does not run again after this one.
     */
    public final void stopScan() throws Exception {
        if (!scanning) {
            throw new Exception("Scan not running");
        }
        handler.removeCallbacks(stopScanRunnable);
        scanning = false;
        leScanner.stopScan(scanCallback);
        listener.onScanFinished();
    }

    /**
     * Removed by stopScan, so it is meant to be posted on handler to end a scan after a delay; the
     * "not running" exception is only printed.
     */
    public Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                stopScan();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public ScanSettings scanSettings;
    public List<ScanFilter> scanFilters;

    public ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            try {
                // A new wrapper is built for every result, so a device that advertises repeatedly
                // is reported once per result.
                GattDevice gattDevice = deviceClass.getConstructor(Context.class, BluetoothDevice.class).newInstance(context, device);
                listener.onDeviceFound(gattDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same wrapping as scanCallback for the adapter-level LE scan; rssi and scanRecord are not
     * passed on.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            try {
                GattDevice gattDevice = deviceClass.getConstructor(Context.class, BluetoothDevice.class).newInstance(context, device);
                listener.onDeviceFound(gattDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_FOUND yields a device; it is wrapped with the scanner's own context
            // rather than the receiver's context argument.
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

            }
            else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                try {
                    GattDevice gattDevice = deviceClass.getConstructor(Context.class, BluetoothDevice.class).newInstance(BleScanner.this.context, device);
                    listener.onDeviceFound(gattDevice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
