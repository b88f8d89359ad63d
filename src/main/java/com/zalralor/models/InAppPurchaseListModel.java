/*
 * Loads in-app purchase entries by downloading a binary property list and reading the array under
 * IAP. Each dictionary in it becomes a DataRow through NSUtils.parseDictComplete and is added to
 * the inherited dataRows. The int constants are string resource ids for the keys of those rows.
 */
package com.zalralor.models;

import com.zalralor.app_754.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.plist.NSArray;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.NSObject;
import com.zalralor.plist.PropertyListParser;

import java.util.Collections;
import java.util.List;

public class InAppPurchaseListModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = InAppPurchaseListModel.class.getName();

	public static final int PRODUCT = R.string.K_ANDROID_PRODUCT;
	public static final int TITLE = R.string.K_TITLE;
	public static final int DESCRIPTION = R.string.K_DESCRIPTION;
	public static final int PREVIEW = R.string.K_PREVIEW_URL;
	public static final int URL = R.string.URL;
	public static final int PRICE = R.string.K_PRICE;
	public static final int TERM = R.string.K_TERM;

	public static final String IAP = "iap";

	public InAppPurchaseListModel(String url) throws Exception {

		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		
		// Every entry must be a dictionary; any other entry throws ClassCastException and aborts
		// construction with the rows added so far discarded.
		NSArray root = (NSArray) rootDict.objectForKey(IAP);
		NSObject[] nsObjects = root.getArray();
		// An empty list, so parseDictComplete is given no special keys.
		List<String> specialKeys = Collections.emptyList();
		
		for (NSObject obj : nsObjects) {
			NSDictionary dict = (NSDictionary) obj;
			dataRows.add(NSUtils.parseDictComplete(dict, specialKeys));
		}
	}

}
