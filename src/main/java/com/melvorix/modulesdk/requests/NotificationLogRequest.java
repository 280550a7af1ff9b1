/*
 * Copies the readings of a Notification into fields at construction and POSTs them to the log path
 * as a flat JSON object of string values. The three int fields are turned into decimal strings, so
 * a battery level of 85 is sent as "85". No callback is passed to the superclass, and Success is
 * the declared response type.
 */
package com.melvorix.modulesdk.requests;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Notification;
import com.melvorix.modulesdk.Model.Success;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;
import com.dortaro.volley.VolleyRequest;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationLogRequest extends VolleyRequest {
    private int timestamp;
    private int batteryLevel;
    private int lockStatus;

    private String macAddress;
    private String beaconName;
    private String phoneUdid;
    private String phoneModel;
    private String phoneOsVersion;
    private String phoneSerial;
    private String phoneSdkVersion;

    /**
     * Every value is read once here, so later changes to the Notification do not reach the body.
     * notification must be non-null, because each getter is called on it.
     */
    public NotificationLogRequest(Notification notification) {
        super(null);

        this.macAddress = notification.getMacAddress();
        this.beaconName = notification.getBeaconName();
        this.batteryLevel = notification.getBatteryLevel();
        this.timestamp = notification.getTimestamp();
        this.phoneUdid = notification.getPhoneUdid();
        this.lockStatus = notification.getStatus();

        this.phoneModel = notification.getPhoneModel();
        this.phoneOsVersion = notification.getPhoneOsVersion();
        this.phoneSerial = notification.getPhoneSerial();
        this.phoneSdkVersion = notification.getPhoneSDKVersion();
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String parseResponse(JSONObject response) throws JSONException {
        return response.getString("result");
    }

    @Override
    public String getUrl() {
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/log";
    }

    @Override
    public JSONObject getBody() {
        Map<String, String> params = new HashMap<>();

        // String.valueOf gives plain decimal text with a leading minus for negatives, so a lock
        // status of 2 becomes "2" and -1 becomes "-1".
        params.put("timestamp", String.valueOf(timestamp));
        params.put("battery", String.valueOf(batteryLevel));
        params.put("lock_status", String.valueOf(lockStatus));

        params.put("mac_address", macAddress);
        params.put("beacon_name", beaconName);
        // The UDID field goes out under the key "phone_guid", so its wire name differs from the
        // field name.
        params.put("phone_guid", phoneUdid);

        // The four phone fields are sent as stored, with no formatting applied here.
        params.put("phone_model", phoneModel);
        params.put("phone_os_version", phoneOsVersion);
        params.put("phone_serial", phoneSerial);
        params.put("phone_sdk_version", phoneSdkVersion);

        return new JSONObject(params);
    }

    @Override
    public Type getResponseType() {
        return Success.class;
    }
}
