/*
 * Reports a firmware version for a MAC address by POSTing both values to the setFirmwareVersion
 * path. Unlike most requests here, it passes null as the callback, overrides no parseResponse and
 * declares Object as the response type.
 */
package com.melvorix.modulesdk.requests;

import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;
import com.dortaro.volley.VolleyRequest;
import org.json.JSONObject;

public final class FirmwareVersionRequest extends VolleyRequest {
    private String macAddress;
    private String firmwareVersion;

    /**
     * The argument order is version first, then MAC address, the reverse of the field order.
     * Swapping them at a call site would send each value under the other key.
     */
    public FirmwareVersionRequest(String firmwareVersion, String macAddress) {
        super(null);

        this.macAddress = macAddress;
        this.firmwareVersion = firmwareVersion;
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getUrl() {
        return HoistGroupMobileKeySDK.getMobileKeyUrl() + "/access/setFirmwareVersion";
    }

    @Override
    public JSONObject getBody() {
        Map<String, String> params = new HashMap<>();
        params.put("mac_address", macAddress);
        params.put("fw_version", firmwareVersion);

        return new JSONObject(params);
    }

    @Override
    public Type getResponseType() {
        return Object.class;
    }
}
