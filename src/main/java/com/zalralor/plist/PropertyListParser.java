package com.zalralor.plist;

/**
 * Reads XML, binary or ASCII property lists (through dd-plist).
 */
public class PropertyListParser {

	public static NSObject parse(byte[] bytes) throws Exception {
		// Fails with its own message before dd-plist sees null; parsing errors from dd-plist
		// propagate unchanged.
		if (bytes == null) {
			throw new IllegalArgumentException("no property list data");
		}
		return NSObject.wrap(com.dd.plist.PropertyListParser.parse(bytes));
	}
}
