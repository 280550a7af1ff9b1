package com.melvorix.modulesdk.Model;

import java.util.ArrayList;
import java.util.Date;

/**
 * Room assigned to the user with its doors and sharing state; snake_case fields match the incoming
 * data keys.
 */
public class Room {

    private Date              arrival_date;
    private Date              departure_date;
    private String            description;
    /**
     * Doors list is shared by reference through the getter and setter; no copy is made.
     */
    private ArrayList<Door>   doors;
    private int               id;
    private String            location;
    private String            name;
    /**
     * pending, received and sharing_accepted are set independently; nothing here keeps them
     * consistent with share or shareable.
     */
    private boolean           pending;
    private String            picture;
    private boolean           received;
    private boolean           shareable;
    /**
     * share may be null when the room is not shared; nothing in this class sets a default.
     */
    private Share             share;
    private boolean           sharing_accepted;

    /**
     * Gets arrival date.
     *
     * @return the arrival date
     */
    public Date getArrivalDate() {
        return arrival_date;
    }

    /**
     * Gets departure date.
     *
     * @return the departure date
     */
    public Date getDepartureDate() {
        return departure_date;
    }

    /**
     * Gets description.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets doors.
     *
     * @return the doors
     */
    public ArrayList<Door> getDoors() {
        // Returns the live list; changes made by the caller change this Room.
        return doors;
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
     * Gets location.
     *
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets picture.
     *
     * @return the picture
     */
    public String getPicture() {
        return picture;
    }

    /**
     * Gets share.
     *
     * @return the share
     */
    public Share getShare() {
        return share;
    }

    /**
     * Is pending boolean.
     *
     * @return the boolean
     */
    public boolean isPending() {
        return pending;
    }

    /**
     * Is received boolean.
     *
     * @return the boolean
     */
    public boolean isReceived() {
        return received;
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
     * Is sharing accepted boolean.
     *
     * @return the boolean
     */
    public boolean isSharingAccepted() {
        return sharing_accepted;
    }

    /**
     * Sets arrival date.
     *
     * @param arrival_date the arrival date
     */
    public void setArrivalDate(Date arrival_date) {
        this.arrival_date = arrival_date;
    }

    /**
     * Sets departure date.
     *
     * @param departure_date the departure date
     */
    public void setDepartureDate(Date departure_date) {
        this.departure_date = departure_date;
    }

    /**
     * Sets description.
     *
     * @param description the description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets doors.
     *
     * @param doors the doors
     */
    public void setDoors(ArrayList<Door> doors) {
        this.doors = doors;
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
     * Sets location.
     *
     * @param location the location
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets pending.
     *
     * @param pending the pending
     */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Sets picture.
     *
     * @param picture the picture
     */
    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Sets received.
     *
     * @param received the received
     */
    public void setReceived(boolean received) {
        this.received = received;
    }

    /**
     * Sets share.
     *
     * @param share the share
     */
    public void setShare(Share share) {
        this.share = share;
    }

    /**
     * Sets shareable.
     *
     * @param shareable the shareable
     */
    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    /**
     * Sets sharing accepted.
     *
     * @param sharing_accepted the sharing accepted
     */
    public void setSharingAccepted(boolean sharing_accepted) {
        this.sharing_accepted = sharing_accepted;
    }

}
