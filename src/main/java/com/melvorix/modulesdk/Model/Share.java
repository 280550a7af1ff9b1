/*
 * Mutable record of a key share: an accepted flag, a share code and a first and last name, with
 * isShared worked out from the code alone.
 */
package com.melvorix.modulesdk.Model;

public class Share {

	private boolean accepted;

	private String code;

	private String first_name;

	private String last_name;

	public String getCode() {
		return code;
	}

	public String getFirstName() {
		return first_name;
	}

	public String getLastName() {
		return last_name;
	}

	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * Needs a non-null code; returns true for any code except the empty string.
	 */
	public boolean isShared() {
		return !code.equals("");
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setFirstName(String first_name) {
		this.first_name = first_name;
	}

	public void setLastName(String last_name) {
		this.last_name = last_name;
	}
}
