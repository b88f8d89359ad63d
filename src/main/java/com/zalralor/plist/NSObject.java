package com.zalralor.plist;

/**
 * A property list value. The parsing itself is done by dd-plist (com.dd.plist); these classes
 * keep the app's own names over its objects.
 */
public class NSObject {
	protected com.dd.plist.NSObject wrapped;

	NSObject(com.dd.plist.NSObject wrapped) {
		this.wrapped = wrapped;
	}

	/**
	 * The one place objects are wrapped: dictionaries and arrays get their subclasses, so callers
	 * can cast the result; null stays null.
	 */
	static NSObject wrap(com.dd.plist.NSObject object) {
		if (object == null) {
			return null;
		}
		if (object instanceof com.dd.plist.NSDictionary) {
			return new NSDictionary((com.dd.plist.NSDictionary) object);
		}
		if (object instanceof com.dd.plist.NSArray) {
			return new NSArray((com.dd.plist.NSArray) object);
		}
		return new NSObject(object);
	}

	/** The text of a string, number, boolean or date value. */
	@Override
	public String toString() {
		// Gives an empty string once the wrapped value is gone, rather than throwing.
		return wrapped == null ? "" : wrapped.toString();
	}
}
