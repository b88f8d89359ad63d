/*
 * Immutable, serializable record of one staff member's first and last name, role and image, built
 * by NetworkDataSource.getCoaches from a roster row's fields of the same names.
 */
package com.zalralor.model.client;

import java.io.Serializable;

/**
 * A member of the staff.
 */
public class Coach implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String firstName;
	private final String lastName;
	private final String role;
	private final String image;

	public Coach(String firstName, String lastName, String role, String image) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.role = role;
		this.image = image;
	}

	public String getFirstName() { return firstName; }
	public String getLastName() { return lastName; }
	public String getRole() { return role; }
	public String getImage() { return image; }
}
