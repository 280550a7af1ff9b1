/*
 * Pairs a token string with the Person it was issued to.
 */
package com.melvorix.modulesdk.Model;

public class Token {

	private Person person;
	private String value;

	/**
	 * Delegates to the person, so setPerson must already have been given a non-null Person.
	 */
	public String getIdentifier() {
		return person.getIdentifier();
	}

	public Person getPerson() {
		return person;
	}

	public String getValue() {
        return value;
    }

	public void setPerson(Person person) {
		this.person = person;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
