package com.melvorix.modulesdk.Model;

import com.melvorix.modulesdk.Bluetooth.MobileKeyModule;

/**
 * Pairs a found Bluetooth module with its Door and remembers when it was last seen, for
 * out-of-range checks.
 */
public class Device {

    private MobileKeyModule device;
    private Door            door;
    private long            timestamp;

    /**
     * Instancia un nuevo Device.
     *
     */
    public Device(MobileKeyModule device, Door door) {
        this.device = device;
        this.door = door;

        // Starts the last-seen clock at construction, so a new Device is in range until the
        // timeout passes.
        updateTimestamp();
    }

    /**
     * Gets address.
     *
     * @return the address
     */
    public String getAddress() {
        // Throws NullPointerException if the module or its inner device is null.
        return getDevice().getDevice().getAddress();
    }

    /**
     * Obtener el dispositivo bluetooth.
     *
     * @return the device
     */
    public MobileKeyModule getDevice() {
        return device;
    }

    /**
     * Obtener la puerta.
     *
     * @return the door
     */
    public Door getDoor() {
        return door;
    }

    /**
     * True once more than timeoutMillis have passed since the last updateTimestamp; exactly equal
     * still counts as in range.
     */
    public boolean isOutOfRange(int timeoutMillis) {
        return ((System.currentTimeMillis() - timestamp) > timeoutMillis);
    }

    /**
     * Establecer un dispositivo bluetooth.
     *
     * @param device the device
     */
    public void setDevice(MobileKeyModule device) {
        this.device = device;
    }

    /**
     * Establecer una puerta.
     *
     * @param door the door
     */
    public void setDoor(Door door) {
        this.door = door;
    }

    /**
     * Call on every new sighting of the device to keep isOutOfRange false.
     */
    public void updateTimestamp() {
        timestamp = System.currentTimeMillis();
    }

}
