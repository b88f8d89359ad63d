/*
 * Serializable map from string names to arbitrary objects. It also holds shared constants for lock
 * type names and content state codes. getItem, containsKey and put pass straight through to the
 * map, and getItems exposes it unwrapped.
 */
package com.zalralor.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LockedContentModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = LockedContentModel.class
			.getName();

	public static final String LOCK_TYPE_E4M = "e4m";
	public static final String LOCK_TYPE_SHARE = "share";
	public static final String LOCK_TYPE_E4M_SHARE = "e4m_share";
	public static final String LOCK_TYPE_QR = "qr";

	/**
	 * State codes run from -1 to 4, with -1 as the undefined state.
	 */
	public static final int CONTENT_UNDEFINED = -1;
	public static final int CONTENT_NORMAL = 0;
	public static final int CONTENT_LOCKED = 1;
	public static final int CONTENT_UNLOCKED = 2;
	public static final int CONTENT_PARTIALLY_UNLOCKED = 3;
	public static final int CONTENT_VIEWED = 4;

	private Map<String, Object> itemMap = new HashMap<String, Object>();
	
	/**
	 * Returns null both for an unknown name and for a stored null; containsKey tells the two
	 * apart.
	 */
	public Object getItem(String name) {
		return itemMap.get(name);
	}
	
	public boolean containsKey(String name) {
		return itemMap.containsKey(name);
	}

	public void put(String key, Object value) {
		itemMap.put(key, value);
	}
	
	/**
	 * Raw, live map: writes through it change this model.
	 */
	public Map getItems() {
		return itemMap;
	}
}
