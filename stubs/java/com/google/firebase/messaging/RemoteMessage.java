package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message (not served by Maven Central): its data
 * payload, made with the Builder as in the real API.
 */
public final class RemoteMessage {
	private final Map<String, String> data;

	private RemoteMessage(Map<String, String> data) {
		this.data = data;
	}

	public Map<String, String> getData() {
		return data;
	}

	public static class Builder {
		private final Map<String, String> data = new LinkedHashMap<>();

		/**
		 * The destination is ignored here; Firebase's Builder keeps it, read back by getTo.
		 */
		public Builder(String to) {
		}

		public Builder addData(String key, String value) {
			data.put(key, value);
			return this;
		}

		public RemoteMessage build() {
			return new RemoteMessage(Collections.unmodifiableMap(new LinkedHashMap<>(data)));
		}
	}
}
