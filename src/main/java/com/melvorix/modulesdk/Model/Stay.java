/*
 * Read-only view of one stay: arrival and departure dates, room count, the pending, received and
 * sharing-accepted flags, and the Site it belongs to.
 */
package com.melvorix.modulesdk.Model;

import java.util.Date;

public class Stay {

	private Date arrival_date;

	private Date departure_date;

	private boolean pending;

	private boolean received;

	private int rooms;

	private boolean sharing_accepted;

	/**
	 * getSite hands back this same Site reference.
	 */
	private Site site;

	public Date getArrivalDate() {
		return arrival_date;
	}

	public Date getDepartureDate() {
		return departure_date;
	}

	public int getRooms() {
        return rooms;
    }

	public Site getSite() {
		return site;
	}

	public boolean isPending() {
		return pending;
	}

	public boolean isReceived() {
        return received;
    }

	public boolean isSharingAccepted() {
        return sharing_accepted;
    }
}
