/*
 * Read-only bundle of one site's settings: button color, logo, menu text and link, room link,
 * chat, offline timer and the OFD and self-checkout flags. No setter or constructor assigns these
 * fields, so they are filled by means outside these methods.
 */
package com.melvorix.modulesdk.Model;

public class Site {

	private String btn_color;
	private boolean chat_available;
	private int id;
	private String logo_url;
	private String menu_text;
	private String menu_url;
	private String name;
	private boolean ofd_enabled;
	private int offline_timer;
	private String room_url;
	private boolean self_checkout_enabled;

	public String getBtnColor() {
        return btn_color;
    }

	public int getId() {
		return id;
	}

	public String getLogoUrl() {
        return logo_url;
    }

	public String getMenuText() {
        return menu_text;
    }

	public String getMenuUrl() {
        return menu_url;
    }

	public String getName() {
		return name;
	}

    public int getOfflineTimer() {
        return offline_timer;
    }

	public String getRoomUrl() {
        return room_url;
    }

	public boolean isChatAvailable() {
		return chat_available;
	}

	public boolean isOfdEnabled() {
		return ofd_enabled;
	}

	public boolean isSelfCheckoutEnabled() {
		return self_checkout_enabled;
	}
}
