/*
 * Serializable roster entry built by NetworkDataSource.getPlayers. Its identity and display fields
 * are set once in the constructor. Its list of profile facts starts empty and is filled afterwards
 * through getInfo, which hands out the field itself, not a copy.
 */
package com.zalralor.model.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A roster member, handed between screens as an extra.
 */
public class Player implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String id;
	private final String firstName;
	private final String lastName;
	private final String role;
	private final String image;
	/**
	 * Mutable, and shared with every caller of getInfo; ArrayList and PlayerInfo are both
	 * serializable, so the facts go along when the player is serialized.
	 */
	private final List<PlayerInfo> info = new ArrayList<>();

	public Player(String id, String firstName, String lastName, String role, String image) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.role = role;
		this.image = image;
	}

	public String getId() { return id; }
	public String getFirstName() { return firstName; }
	public String getLastName() { return lastName; }
	public String getRole() { return role; }
	public String getImage() { return image; }
	public List<PlayerInfo> getInfo() { return info; }

	/** One labelled fact of the player's profile. */
	public static class PlayerInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String fieldName;
		private final String value;

		/**
		 * One label and its text, read from a player row's "info" child fields fieldName and
		 * value.
		 */
		public PlayerInfo(String fieldName, String value) {
			this.fieldName = fieldName;
			this.value = value;
		}

		public String getFieldName() { return fieldName; }
		public String getValue() { return value; }
	}
}
