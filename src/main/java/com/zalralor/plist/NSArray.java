/*
 * Wraps a dd-plist array; each getArray call builds a new array and rewraps every element, so
 * nested dictionaries and arrays come back as this package's types.
 */
package com.zalralor.plist;

public class NSArray extends NSObject {

	NSArray(com.dd.plist.NSArray wrapped) {
		super(wrapped);
	}

	public NSObject[] getArray() {
		com.dd.plist.NSObject[] items = ((com.dd.plist.NSArray) wrapped).getArray();
		NSObject[] result = new NSObject[items.length];
		for (int i = 0; i < items.length; i++) {
			result[i] = wrap(items[i]);
		}
		return result;
	}
}
