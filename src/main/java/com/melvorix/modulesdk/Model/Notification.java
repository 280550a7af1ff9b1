package com.melvorix.modulesdk.Model;

import org.json.JSONObject;

/**
 * Lock event report sent with phone details; toJSONObject renames fields to snake_case server
 * keys.
 */
public class Notification {

    private int     batteryLevel;
    private String  beaconName;
    private String  macAddress;
    private String  phoneModel;
    private String  phoneOsVersion;
    private String  phoneSDKVersion;
    private String  phoneSerial;
    private String  phoneUdid;
    private int     status;
    /**
     * Timestamp is an int, so it holds whole seconds rather than milliseconds.
     */
    private int     timestamp;

    /**
     * Instancia un nuevo Notification.
     *
     * @param macAddress      the macAddress
     * @param beaconName      the beaconName
     * @param batteryLevel    the batteryLevel
     * @param timestamp       the timestamp
     * @param phoneUdid       the phoneUdid
     * @param status          the status
     * @param phoneModel      the phoneModel
     * @param phoneOsVersion  the phoneOsVersion
     * @param phoneSerial     the phoneSerial
     * @param phoneSDKVersion the phoneSDKVersion
     */
    public Notification(String macAddress, String beaconName, int batteryLevel, int timestamp, String phoneUdid, int status, String phoneModel, String phoneOsVersion, String phoneSerial, String phoneSDKVersion) {
        // Values are stored exactly as given; none are checked for null or range.
        this.macAddress      = macAddress;
        this.beaconName      = beaconName;
        this.batteryLevel    = batteryLevel;
        this.timestamp       = timestamp;
        this.phoneUdid       = phoneUdid;
        this.status          = status;
        this.phoneModel      = phoneModel;
        this.phoneOsVersion  = phoneOsVersion;
        this.phoneSerial     = phoneSerial;
        this.phoneSDKVersion = phoneSDKVersion;
    }

    /**
     * Gets batteryLevel.
     *
     * @return the batteryLevel
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Gets beaconName.
     *
     * @return the beaconName
     */
    public String getBeaconName() {
        return beaconName;
    }

    /**
     * Gets macAddress.
     *
     * @return the macAddress
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Gets phoneModel.
     *
     * @return the phoneModel
     */
    public String getPhoneModel() {
        return phoneModel;
    }

    /**
     * Gets phoneOsVersion.
     *
     * @return the phoneOsVersion
     */
    public String getPhoneOsVersion() {
        return phoneOsVersion;
    }

    /**
     * Gets phoneSDKVersion.
     *
     * @return the phoneSDKVersion
     */
    public String getPhoneSDKVersion() {
        return phoneSDKVersion;
    }

    /**
     * Gets phoneSerial.
     *
     * @return the phoneSerial
     */
    public String getPhoneSerial() {
        return phoneSerial;
    }

    /**
     * Gets phoneUdid.
     *
     * @return the phoneUdid
     */
    public String getPhoneUdid() {
        return phoneUdid;
    }

    /**
     * Gets status.
     *
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Gets timestamp.
     *
     * @return the timestamp
     */
    public int getTimestamp() {
        return timestamp;
    }

    /**
     * Devolver objeto Notification en formato JSON.
     *
     * @return the json object
     */
    public JSONObject toJSONObject() {
        // Wire keys differ from field names: phoneUdid is sent as phone_guid, status as
        // lock_status and batteryLevel as battery.
        try {

            JSONObject object = new JSONObject();

            // Null String values are stored through put as given; the object's handling of them
            // decides whether the key appears.
            object.put("mac_address",      macAddress);
            object.put("beacon_name",      beaconName);
            object.put("battery",          batteryLevel);
            object.put("timestamp",        timestamp);
            object.put("phone_guid",       phoneUdid);
            object.put("lock_status",      status);
            object.put("phone_model",      phoneModel);
            object.put("phone_os_version", phoneOsVersion);
            object.put("phone_serial",     phoneSerial);
            object.put("phone_sdk_version", phoneSDKVersion);

            return object;

        } catch (Exception e) {

            // The failure is only printed, and null is returned, so callers must handle a missing
            // object.
            e.printStackTrace();

            return null;

        }
    }

}
