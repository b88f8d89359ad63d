/*
 * Downloads a property list from a URL and keeps its root dictionary, minus the keys in
 * omittedKeys, as a single data row. It also reads the social flag and the social service list
 * from that same root. Any download or parse failure is wrapped as an AppInitException that
 * carries the URL.
 */
package com.zalralor.config;

import com.zalralor.exceptions.AppInitException;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.NSUtils;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigModel extends AbstractDataRowModel {

	public static final String TAG = ConfigModel.class.getName();
	private static final long serialVersionUID = 1L;
	
	
	ConfigModel(String url) throws AppInitException {
		try {
			
			HttpClient api = HttpClient.get();
			byte[] byteArray = api.getBinary(url); 	// read the remote infoplist file
			// A null result gets one more attempt; if that is null too, parsing fails and the
			// constructor throws.
			if(byteArray == null) {// retry once
				byteArray=api.getBinary(url);
			}
			L.e("config_url", url);
			
			NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(byteArray); 
			// omittedKeys is declared below, but instance field initializers run before the
			// constructor body, so the list is already set here.
			dataRows.add(NSUtils.parseDictComplete(rootDict, omittedKeys));
			
			socialEnabled =  NSUtils.parseString(rootDict, "kSocialEnabled");
			socialServices = NSUtils.parseStringList(rootDict, "socialServices");
			
		} catch (Exception e) { 
			L.e(TAG, "Exception parsing ConfigModel", e);
			throw new AppInitException("error parsing remote infoplist (Url): " + url);
		}
		
	}

	private String socialEnabled; 		//"kSocialEnabled"
	public List<String> getSocialServices() {
		// Returns a new empty list when the key was missing, without storing it, so callers never
		// get null.
		return socialServices == null ? new ArrayList<String>() : socialServices;
	}

	public String getSocialEnabled() {
		return socialEnabled;
	}

	private List<String> socialServices;//"socialServices"
	
	public boolean isFoursquareEnabled() {
		return socialServices != null && socialServices.contains("foursquare");
	}

	//Omit data rows from ConfigModel
	final private List<String> omittedKeys = Arrays.asList(
			"useDynamicTabs",
			"guid",
			"CFBundleDisplayName",
			"kBandID",
			"useDynamicTheme",
			"applink",
			"useiAds",
			"kHasTopSpin",
			"force_birthday",
			"kMoreTableSeparatorColor",
			"kDarkBackgroundColor",
			"kHighlightColor",
			"kConfigurationBundleHash",
			"kIAPurchase");
}
