/*
 * Reads the top-level "link" and "donation" strings from a downloaded binary property list and
 * marks the model ready, leaving the data rows empty.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

public class StoreModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public final static String TAG = StoreModel.class.getName();

	private String storeLink;
	private String donation;

	public StoreModel(String url) throws Exception {
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		storeLink = NSUtils.parseString(rootDict, "link");
		donation = NSUtils.parseString(rootDict, "donation");
		forceIsDataReady = true;
	}

	public String getLink() {
		return storeLink;
	}

	/**
	 * Only the exact string "1" counts as true; null, "0" or "true" give false.
	 */
	public boolean isDonation() {
		return "1".equals(donation);
	}

}
