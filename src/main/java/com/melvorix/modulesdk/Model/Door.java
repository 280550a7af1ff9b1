package com.melvorix.modulesdk.Model;

/**
 * Door data as delivered by the server; snake_case fields match the incoming keys while accessors
 * use camelCase.
 */
public class Door {

    /**
     * Field names must stay as they are if instances are filled by name-based JSON mapping from
     * the server keys.
     */
    private String  beacon_name;
    private String  friendly_name;
    private int     id;
    private boolean locked;
    private String  mac_address;
    private boolean shareable;

    /**
     * Gets beacon name.
     *
     * @return the beacon name
     */
    public String getBeaconName() {
        return beacon_name;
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
     * Is shareable boolean.
     *
     * @return the boolean
     */
    public boolean isShareable() {
        return shareable;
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
     * Sets shareable.
     *
     * @param shareable the shareable
     */
    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

}
