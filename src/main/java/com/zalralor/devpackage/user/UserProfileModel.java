package com.zalralor.devpackage.user;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.Collections;

/**
 * The user's account as the backend knows this device: one row with its values (the short
 * device id K_DEVICE_ID that marks the user's own comments, the nickname, ...).
 */
public class UserProfileModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	public UserProfileModel(String url) throws Exception {
		// Fetches and parses over the network on the calling thread; failures propagate, and a
		// root that is not a dictionary throws ClassCastException.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		// The model always holds exactly one row.
		dataRows.add(NSUtils.parseDictComplete(rootDict, Collections.<String>emptyList()));
	}
}
