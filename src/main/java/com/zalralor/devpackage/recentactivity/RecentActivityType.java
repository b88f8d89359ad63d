package com.zalralor.devpackage.recentactivity;

/**
 * The kinds of official recent activity (the row's K_TYPE: "news", "photo", "video", "audio",
 * "event"), each shown with its own icon.
 */
public enum RecentActivityType {
	NEWS, PHOTO, VIDEO, AUDIO, EVENT;

	/** The kind named by the text, in any case; null for none or an unknown one. */
	public static RecentActivityType getActivityType(String type) {
		if (type == null) {
			return null;
		}
		for (RecentActivityType value : values()) {
			// Matching trims the text and ignores case, so " Photo" gives PHOTO.
			if (value.name().equalsIgnoreCase(type.trim())) {
				return value;
			}
		}
		return null;
	}
}
