/*
 * Downloads a binary property list from a URL, reads the array under "updates" and keeps each
 * entry's "body" string in list order. It then marks the model ready without filling the inherited
 * data rows.
 */
package com.zalralor.model.client;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.plist.NSArray;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.NSObject;
import com.zalralor.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.List;

public class UpdatesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = UpdatesModel.class.getName();
	
	private List<String> updateStrings = new ArrayList<String>();

	/**
	 * Any download, parse or cast failure propagates out of the constructor, so no partly built
	 * model is returned.
	 */
	public UpdatesModel(String url) throws Exception {
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		NSArray root = (NSArray) rootDict.objectForKey("updates");
		NSObject[] nsObjects = root.getArray();
		for (NSObject obj : nsObjects) {
			NSDictionary dataDict = (NSDictionary) obj;
			String update = NSUtils.parseString(dataDict, "body");
			updateStrings.add(update);
		}
		// Set by hand because the parsed strings live in updateStrings rather than in the
		// inherited rows.
		forceIsDataReady = true;
	}
	
	/**
	 * Returns the live list rather than a copy, so changes made by callers alter the model.
	 */
	public List<String> getUpdates() {
		return updateStrings;
	}

}
