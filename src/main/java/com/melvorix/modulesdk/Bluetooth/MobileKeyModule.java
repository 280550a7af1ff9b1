/*
 * BleScanner in MobileKeyBluetooth is given this class, which casts each found device to it; it
 * adds only a constructor passing through to ModuleBleConnection.
 */
package com.melvorix.modulesdk.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class MobileKeyModule extends ModuleBleConnection
{
    private static final String TAG = "MobileKeyModule";

    public MobileKeyModule(Context context, BluetoothDevice device)
    {
        super(context, device);
    }
}
