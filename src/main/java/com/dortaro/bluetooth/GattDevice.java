/*
 * Wraps one remote Bluetooth LE device and turns the asynchronous BluetoothGattCallback API into
 * calls that can block until their callback arrives. A caller connects, discovers services and
 * then reads, writes, subscribes or reads RSSI. Each request sets the shared processing flag and,
 * when it blocks, waits on lock, while the matching handler in mGattCallback updates the
 * connection, discovery, RSSI or write-status field, clears processing and notifies lock. While
 * processing is set, further requests return false, null or 0, or throw, without touching the
 * link. Unsolicited events go to the optional DeviceCallback.
 */
package com.dortaro.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArrayMap;

import java.util.UUID;

public class GattDevice implements Parcelable {

    public static abstract class DeviceCallback {
        public void onConnected() {}
        public void onDisconnected() {}
        public void onServicesDiscoveryFailed() {}
        public void onConnectionFailed() {}
        public void onValueChanged(byte[] value) {}
    }

    /**
     * The remote device; the only state that survives parceling.
     */
    protected BluetoothDevice device;

    /**
     * Current connection handle: null before the first connect and after a disconnect, when the
     * next connect builds a new one with connectGatt.
     */
    private BluetoothGatt gatt;

    protected int deviceRssi;

    private DeviceCallback deviceCallback;

    protected Context context;

    // One of BluetoothProfile's connection states
    private int connected = BluetoothProfile.STATE_DISCONNECTED;
    // 0 = not discovered, 1 = discovering, 2 = discovered
    private int gattDiscovered = 0;

    /**
     * Monitor that blocking calls wait on and callbacks notify; wait releases it, so a callback
     * can enter its synchronized block while a caller waits.
     */
    private final Object lock = new Object();

    /**
     * Set while a request awaits its callback, and cleared by that callback or by the request's
     * own failure path; every request method checks it first.
     */
    private boolean processing = false;

    /**
     * Runs the delayed disconnect on the Looper of the thread that constructed this object.
     */
    private Handler mHandler = new Handler();

    /**
     * Last write status per characteristic UUID string, filled by onCharacteristicWrite and
     * emptied at the start of every connect call; the getter hands out this live map.
     */
    private ArrayMap<String, Integer> writePayloadStatus = new ArrayMap<>();

    public GattDevice(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    /**
     * Restores only the device; the gatt handle, context, callback and state fields stay at their
     * defaults, so setContext is needed before connecting again.
     */
    public GattDevice(Parcel in) {
        device = (BluetoothDevice) in.readValue(BluetoothDevice.class.getClassLoader());
        gatt = (BluetoothGatt) in.readValue(BluetoothGatt.class.getClassLoader());
    }

    public ArrayMap<String, Integer> getWritePayloadStatus() {
        return writePayloadStatus;
    }

    /**
     * Acts only when disconnected and idle; otherwise it returns at once without error. CONNECTING
     * is set before the request so that a drop before connection is reported as a failure. A kept
     * handle is reused through gatt.connect; otherwise connectGatt builds one with autoConnect
     * false. With waitResult it blocks until onConnectionStateChange reports; on anything but
     * CONNECTED the handle is dropped and it throws. Without it, the outcome arrives only through
     * DeviceCallback.
     */
    public void connect(boolean waitResult) throws Exception {
        // Runs before the state check, so the statuses are cleared even when the call does nothing
        // else.
        writePayloadStatus.clear();
        if (this.connected == BluetoothProfile.STATE_DISCONNECTED && !processing) {
            synchronized (lock) {
                processing = true;
                this.connected = BluetoothProfile.STATE_CONNECTING;
                if (gatt == null) {
                    gatt = device.connectGatt(this.context, false, mGattCallback);
                }
                else {
                    gatt.connect();
                }
                if (waitResult) {
                    lock.wait();
                    if (this.connected == BluetoothProfile.STATE_CONNECTED) {
                        return;
                    }
                    gatt = null;
                    throw new Exception("Cannot connect to device");
                }
            }
        }
    }

    /**
     * Returns false without a request while discovery is running or done, or another request is
     * pending. It returns true once the request is accepted, and with waitResult only after
     * onServicesDiscovered reports success. A failed discovery resets the state to 0, so it can be
     * retried.
     */
    public boolean discoverServices(boolean waitResult) throws Exception {
        if (this.gattDiscovered == 0 && !processing) {
            processing = true;
            this.gattDiscovered = 1;
            synchronized (lock) {
                // Before a connection there is no gatt; a refused request gets no callback.
                if (gatt == null || !gatt.discoverServices()) {
                    this.gattDiscovered = 0;
                    processing = false;
                    throw new Exception("Cannot discover services");
                }
                if (waitResult) {
                    lock.wait();
                    if (this.gattDiscovered != 2) {
                        throw new Exception("Cannot discover services");
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Requires a connected device with discovered services, and returns null without reading while
     * another request is pending. Once the read callback wakes it, it returns the value held by
     * the characteristic object. A lookup failure or an interrupted wait is caught, clears
     * processing and is rethrown.
     */
    public byte[] readCharacteristic(String serviceUuid, String characteristicUuid) throws Exception {
        if (!isConnected()) {
            throw new Exception("Not connected to device");
        }
        if (!gattDiscovered()) {
            throw new Exception("Gatt not discovered");
        }
        if (!processing) {
            try {
                processing = true;
                synchronized (lock) {
                    BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid, characteristicUuid);
                    if (gatt.readCharacteristic(characteristic)) {
                        lock.wait();
                        return characteristic.getValue();
                    }
                    processing = false;
                    throw new Exception("Unable to read characteristic");
                }
            } catch (Exception e) {
                processing = false;
                throw e;
            }
        }
        return null;
    }

    /**
     * Does not check the connection or discovery state first. When both write properties are
     * present, WRITE_TYPE_DEFAULT wins; with neither, the characteristic keeps its current write
     * type. After the callback it returns the status recorded under that UUID, for example
     * BluetoothGatt.GATT_SUCCESS. While another request is pending it returns 0 without writing.
     */
    public int writeCharacteristic(String serviceUuid, String characteristicUuid, byte[] value) throws Exception {
        if (!processing) {
            try {
                processing = true;
                synchronized (lock) {
                    BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid, characteristicUuid);
                    characteristic.setValue(value);
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    }
                    else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0){
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }

                    if (gatt.writeCharacteristic(characteristic)) {
                        lock.wait();
                        // Statuses are stored under the characteristic's own UUID string
                        return writePayloadStatus.get(characteristic.getUuid().toString());
                    }
                    processing = false;
                    throw new Exception("Unknow characteristic");
                }
            } catch (Exception e) {
                processing = false;
                throw e;
            }
        }
        return 0;
    }

    /**
     * Turns notifications on or off locally, then writes the matching enable or disable value to
     * the descriptor looked up below and blocks until onDescriptorWrite. Values then arrive
     * through onCharacteristicChanged and DeviceCallback.onValueChanged. While another request is
     * pending it does nothing.
     */
    public void subscribeNotifications(String serviceUuid, String characteristicUuid, boolean enable) throws Exception {
        if (!processing) {
            try {
                processing = true;
                synchronized (lock) {
                    BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUuid, characteristicUuid);
                    gatt.setCharacteristicNotification(characteristic, enable);
                    final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    if (!gatt.writeDescriptor(descriptor)) {
                        throw new Exception("Unable to write descriptor");
                    }
                    lock.wait();
                }
            }
            catch (Exception e) {
                processing = false;
                throw e;
            }
        }
    }

    public boolean isConnecting() {
        return this.connected == BluetoothProfile.STATE_CONNECTING;
    }

    public boolean isConnected() {
        return this.connected == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean isDisonnecting() {
        return this.connected == BluetoothProfile.STATE_DISCONNECTING;
    }

    public boolean gattDiscovering() {
        return this.gattDiscovered == 1;
    }

    public boolean gattDiscovered() {
        return this.gattDiscovered == 2;
    }

    /**
     * Queues disconnect(false) on mHandler after delay milliseconds, and each call queues another
     * run. A direct disconnect(boolean) removes all queued runs.
     */
    public void disconnect(int delay) {
        mHandler.postDelayed(disconnectRunnable, delay);
    }

    /**
     * A delayed disconnect has no caller to report to, so its errors are dropped.
     */
    private Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                disconnect(false);
            }
            catch (Exception ignored) {

            }
        }
    };

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Searches only the services the handle already knows, so before discovery succeeds it throws.
     */
    public BluetoothGattService getService(String serviceUuid) throws Exception {
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));

        if (service != null) {
            return service;
        }

        throw new Exception("Service not found");
    }

    public BluetoothGattCharacteristic getCharacteristic(String serviceUuid, String characteristicUuid) throws Exception {
        BluetoothGattCharacteristic characteristic = getService(serviceUuid).getCharacteristic(UUID.fromString(characteristicUuid));

        if (characteristic != null) {
            return characteristic;
        }

        throw new Exception("Characteristic not found");
    }

    /**
     * Throws when another request is pending or gatt.readRemoteRssi returns false. Otherwise it
     * blocks until onReadRemoteRssi stores deviceRssi and then returns that value.
     */
    public int readRemoteRssi() throws Exception {
        if (!processing) {
            try {
                processing = true;
                synchronized (lock) {
                    if (gatt.readRemoteRssi()) {
                        lock.wait();
                        return deviceRssi;
                    }
                    throw new Exception();
                }
            } catch (Exception e) {
                processing = false;
                throw e;
            }
        }
        throw new Exception();
    }

    /**
     * Acts only when CONNECTED and idle, and returns false otherwise. The handle field is cleared
     * at once, so the disconnect callback closes the handle it is given and its identity check
     * finds nothing to clear. Without waitResult it returns true as soon as the request is issued.
     */
    public boolean disconnect(boolean waitResult) throws Exception {
        if (connected == BluetoothProfile.STATE_CONNECTED && !processing) {
            processing = true;
            mHandler.removeCallbacks(disconnectRunnable);
            synchronized (lock) {
                gatt.disconnect();
                gatt = null;
                if (waitResult) {
                    lock.wait();
                    if (this.connected == BluetoothProfile.STATE_DISCONNECTED) {
                        return true;
                    }
                    throw new Exception("Cannot disconnect to device");
                }
                return true;
            }
        }
        return false;
    }

    public void setDeviceCallback(DeviceCallback deviceCallback) {
        this.deviceCallback = deviceCallback;
    }

    @Override
    public void finalize() {
        if (connected != BluetoothProfile.STATE_DISCONNECTED) {
            try {
                disconnect(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final Creator<GattDevice> CREATOR = new Creator<GattDevice>() {
        @Override
        public GattDevice createFromParcel(Parcel in) {
            return new GattDevice(in);
        }

        @Override
        public GattDevice[] newArray(int size) {
            return new GattDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(device);
        // A connection handle cannot be parceled; the copy connects anew.
        parcel.writeValue(null);
    }

    /**
     * Each handler stores the result its request waits for before notifying lock, so a woken
     * caller reads the new value.
     */
    protected final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Discovery is reset, so services have to be discovered again after each new
            // connection.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                GattDevice.this.connected = BluetoothProfile.STATE_CONNECTED;
                GattDevice.this.gattDiscovered = 0;
                processing = false;
                if (GattDevice.this.deviceCallback != null) {
                    deviceCallback.onConnected();
                }
                synchronized (lock) {
                    lock.notifyAll();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (lock) {
                    gatt.close();
                    // A closed handle cannot connect again, so the next connect builds a new one.
                    if (GattDevice.this.gatt == gatt) {
                        GattDevice.this.gatt = null;
                    }
                    if (deviceCallback != null) {
                        // Still connecting here means the link dropped before it ever connected, so
                        // it is reported as a connection failure rather than a disconnect.
                        if (connected == BluetoothProfile.STATE_CONNECTING) {
                            deviceCallback.onConnectionFailed();
                        } else {
                            deviceCallback.onDisconnected();
                        }
                    }
                    // Set after the callbacks so the CONNECTING check above still sees the earlier
                    // state; waiters in connect or disconnect then read DISCONNECTED.
                    connected = BluetoothProfile.STATE_DISCONNECTED;
                    gattDiscovered = 0;
                    processing = false;
                    lock.notifyAll();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                GattDevice.this.gattDiscovered = 2;
                processing = false;
                synchronized (lock) {
                    lock.notifyAll();
                }
            } else {
                // Back to 0 so discoverServices can be retried; a blocked caller sees a value
                // other than 2 and throws.
                GattDevice.this.gattDiscovered = 0;
                processing = false;
                if (GattDevice.this.deviceCallback != null) {
                    deviceCallback.onServicesDiscoveryFailed();
                }
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            processing = false;

            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Stored before the writer wakes, and keyed the same way the writer reads it back.
            writePayloadStatus.put(characteristic.getUuid().toString(), status);
            processing = false;

            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are unsolicited, so processing and lock are left untouched.
            byte[] value = characteristic.getValue();
            if (deviceCallback != null) {
                deviceCallback.onValueChanged(value);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            processing = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            processing = false;
            synchronized (lock) {
                // notify wakes only one waiter, unlike the other handlers, which wake all of them.
                lock.notify();
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            processing = false;
            // Stored before the notify so that the woken readRemoteRssi returns this reading.
            deviceRssi = rssi;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    };
}
