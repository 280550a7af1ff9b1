package com.melvorix.modulesdk.Callbacks;

import com.melvorix.modulesdk.Model.Device;

import java.util.ArrayList;

/**
 * Escaneo de dispositivos Bluetooth.
 *
 */
public abstract class BluetoothScannerCallback {

    /**
     * End scan.
     *
     * @param devices the devices
     */
    public abstract void onEndScan(ArrayList<Device> devices);

    /**
     * On find device.
     *
     * @param device the device
     */
    public abstract void onFindDevice(Device device);

}
