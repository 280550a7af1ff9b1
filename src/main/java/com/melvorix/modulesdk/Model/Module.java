package com.melvorix.modulesdk.Model;

import java.util.ArrayList;
import java.util.Date;

/**
 * Module with its time-windowed keys; snake_case fields match the incoming data keys.
 */
public class Module {

    private String            beacon_name;
    private Date              expires_at;
    private String            friendly_name;
    private int               id;
    private ArrayList<Key>    keys;
    private boolean           locked;
    private String            mac_address;
    private boolean           shared;

    /**
     * Gets beacon name.
     *
     * @return the beacon name
     */
    public String getBeaconName() {
        return beacon_name;
    }

    /**
     * Obtener el key actual de la puerta.
     *
     * @return the current key
     */
    public Key getCurrentKey() {
        // Current time in whole seconds, cast to int; key start and end are compared in the same
        // seconds unit.
        int now = (int)(System.currentTimeMillis() / 1000);
        // Returns the first key whose inclusive window holds now, so overlapping windows resolve
        // by list order; throws if keys is null.
        for (int i = 0; i < keys.size(); i++) {
            Key key = keys.get(i);
            if (now >= key.getStart() && now <= key.getEnd()) return key;
        }
        // No key is valid right now.
        return null;
    }

    /**
     * Gets expires at.
     *
     * @return the expires at
     */
    public Date getExpiresAt() {
        return expires_at;
    }

    /**
     * Gets friendly name.
     *
     * @return the friendly name
     */
    public String getFriendlyName() {
        return friendly_name;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * Obtener el key inicial de un Door.
     *
     * @return the init key
     */
    public Key getInitKey() {
        // The init key is the first one whose start is 0; returns null if none, and throws if keys
        // is null.
        for (int i = 0; i < keys.size(); i++) {
            Key key = keys.get(i);
            if (key.getStart() == 0) return key;
        }
        return null;
    }

    /**
     * Obtener todos los Key de un Door.
     *
     * @return the keys
     */
    public ArrayList<Key> getKeys() {
        // Returns the live list, not a copy; changes made by the caller affect this Module.
        return keys;
    }

    /**
     * Gets mac address.
     *
     * @return the mac address
     */
    public String getMacAddress() {
        return mac_address;
    }

    /**
     * Is locked boolean.
     *
     * @return the boolean
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Is shared boolean.
     *
     * @return the boolean
     */
    public boolean isShared() {
        return shared;
    }

    /**
     * Sets beacon name.
     *
     * @param beacon_name the beacon name
     */
    public void setBeaconName(String beacon_name) {
        this.beacon_name = beacon_name;
    }

    /**
     * Sets expires at.
     *
     * @param expires_at the expires at
     */
    public void setExpiresAt(Date expires_at) {
        this.expires_at = expires_at;
    }

    /**
     * Sets friendly name.
     *
     * @param friendly_name the friendly name
     */
    public void setFriendlyName(String friendly_name) {
        this.friendly_name = friendly_name;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Sets keys.
     *
     * @param keys the keys
     */
    public void setKeys(ArrayList<Key> keys) {
        this.keys = keys;
    }

    /**
     * Sets locked.
     *
     * @param locked the locked
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Sets mac address.
     *
     * @param mac_address the mac address
     */
    public void setMacAddress(String mac_address) {
        this.mac_address = mac_address;
    }

    /**
     * Sets shared.
     *
     * @param shared the shared
     */
    public void setShared(boolean shared) {
        this.shared = shared;
    }

}
