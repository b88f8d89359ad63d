package com.zalralor.plist;

import java.util.Set;

public class NSDictionary extends NSObject {

	NSDictionary(com.dd.plist.NSDictionary wrapped) {
		super(wrapped);
	}

	private com.dd.plist.NSDictionary dict() {
		return (com.dd.plist.NSDictionary) wrapped;
	}

	/** The value under the key, or null. */
	public NSObject objectForKey(String key) {
		// A recycled dictionary answers null instead of failing.
		return wrapped == null ? null : wrap(dict().objectForKey(key));
	}

	public Set<String> keySet() {
		// Unlike objectForKey, this throws after recycle(), because the wrapped dictionary is then
		// null.
		return dict().keySet();
	}

	/** Drops the parsed content; the dictionary must not be read afterwards. */
	public void recycle() {
		if (wrapped != null) {
			// Empties the dd-plist dictionary itself, not only this wrapper.
			dict().clear();
			wrapped = null;
		}
	}
}
