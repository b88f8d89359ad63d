/*
 * Serializable holder for a map from long keys to integer values.
 */
package com.zalralor.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LegacyLockedContentModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = LegacyLockedContentModel.class
			.getName();

	private Map<Long, Integer> itemMap = new HashMap<Long, Integer>();

	/**
	 * Returns the map itself, not a copy, so callers fill and read it in place; the cast holds
	 * because the private field is only ever this HashMap.
	 */
	public HashMap<Long, Integer> getItemMap() {
		return (HashMap<Long, Integer>) itemMap;
	}
}
