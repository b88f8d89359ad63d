/*
 * Holds a fence's id, boundary coordinates, message and url, plus a mutable flag recording whether
 * its dialog has been shown. Equality compares id, bounds, message and url, but not the flag.
 * hashCode mixes only id, message and url, a subset of what equals checks, so equal fences hash
 * alike.
 */
package com.zalralor.devpackage.geofencing;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents a geographic area given by its boundary coordinates, with a message and url.
 */
public class GeoFence implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = GeoFence.class.getName();
	
	private String id;
	/**
	 * The list is stored and returned by reference, so changing it through getBounds changes this
	 * fence's equality.
	 */
	private ArrayList<Coordinate> bounds;
	private String message;
	private String url;

	/**
	 * This flag is left out of equals and hashCode, but it is serialized with the fence.
	 */
	private boolean dialogShown = false;
	
	public GeoFence(String id, String message, String url, ArrayList<Coordinate> bounds) {
		this.id = id;
		this.bounds = bounds;
		this.message = message;
		this.url = url;
	}
	
	public String getId() {
		return this.id;
	}
	
	public ArrayList<Coordinate> getBounds() {
		return this.bounds;
	}
	
	public String getUrl() {
		return this.url;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public void setDialogShown(boolean dialogShown) {
		this.dialogShown = dialogShown;
	}
	
	public boolean isDialogShown() {
		return this.dialogShown;
	}
	
	/**
	 * Throws if the other fence has a null id or bounds; a null message or url compares as in
	 * hashCode.
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof GeoFence)) {
			return false;
		}
		
		GeoFence fence = (GeoFence)obj;
		ArrayList<Coordinate> coords = fence.getBounds();
		if(!fence.getId().equals(this.id)) {
			return false;
		}
		// ArrayList.equals compares elements pairwise in order using Coordinate.equals, so the
		// same points listed in a different order do not match.
		if(!coords.equals(this.bounds)) {
			return false;
		}
		if(!TextUtils.equals(fence.getMessage(), this.message)) {
			return false;
		}
		if(!TextUtils.equals(fence.getUrl(), this.url)) {
			return false;
		}
		
		return true;
	}
	
	public int hashCode() {
		int hash = 17;
		// This line throws when id is null. For id "a" (hash 97) with a null message and null url,
		// the hash is 31*(17+97)=3534, then 13*3534=45942, then 45942; int overflow wraps
		// silently.
		hash = 31 * (hash + this.id.hashCode());
		hash = 13 * (hash + (this.message == null ? 0 : this.message.hashCode()));
		hash = hash + (this.url == null ? 0 : this.url.hashCode());
		return hash;
	}
}
