/*
 * Downloads a property list from a URL, parses it and splits its "official" and "users" arrays
 * into two row lists, which are also appended in that order to the inherited dataRows. All loading
 * happens in the constructor, so a network or parse failure leaves the constructor with its
 * exception and no model exists. Callers then fetch either list by the same key strings or test
 * whether each has rows.
 */
package com.zalralor.devpackage.recentactivity;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentActivityModel extends AbstractDataRowModel {
	public static final String	TAG					= RecentActivityModel.class.getName();
	private static final long	serialVersionUID	= 1l;

	public static final int		ICON				= R.string.K_ICON;
	public static final int		MESSAGE				= R.string.K_MESSAGE;
	public static final int		THUMBNAIL_IMG		= R.string.K_THUMBNAIL_IMG;
	public static final int		TWO_X				= R.string.K_TWO_X;
	public static final int		URLS				= R.string.K_URLS;
	public static final int		LINK_URL			= R.string.K_LINK_URL;
	public static final int		CREATOR				= R.string.K_CREATOR;
	public static final int		NAME				= R.string.K_NAME;
	/**
	 * Top-level dictionary keys for the two arrays, also the only type strings getRecentActivity
	 * accepts.
	 */
	public static final String	OFFICIAL			= "official";
	public static final String	USERS				= "users";
	public static final int		DETAIL_TEXT			= R.string.K_DETAIL_TEXT;
	public static final int		SUMMARY				= R.string.K_SUMMARY;
	public static final int		ATTRIBUTION			= R.string.K_ATTRIBUTION;
	public static final int		TITLE_TEXT			= R.string.K_TITLE_TEXT;
	public static final int		CREATED				= R.string.K_CREATED;
	public static final int		TYPE				= R.string.K_TYPE;
	public static final int		ACTION_TITLE		= R.string.K_ACTION_TITLE;
	public static final int		ACTION_URL			= R.string.K_ACTION_URL;
	public static final int		ASSOCIATED_CONTENT	= R.string.K_ASSOCIATED_CONTENT;
	public static final int		LINK				= R.string.K_LINK;


	/**
	 * Filled once by the constructor and handed out directly by getRecentActivity, so changes made
	 * by callers show here.
	 */
	private List<DataRow>		officialItems		= new ArrayList<DataRow>();
	private List<DataRow>		usersItems			= new ArrayList<DataRow>();

	@SuppressWarnings("unchecked")
	public RecentActivityModel(String url) throws Exception {
		// The parsed root is cast to NSDictionary, so a response whose root is any other type
		// throws ClassCastException out of the constructor.
		NSDictionary ns = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		// Collections.EMPTY_LIST is the fallback for a missing key; addAll copies whatever list
		// comes back, so the shared immutable default is never kept.
		officialItems.addAll(NSUtils.parseList(ns, OFFICIAL, Collections.EMPTY_LIST));
		usersItems.addAll(NSUtils.parseList(ns, USERS, Collections.EMPTY_LIST));
		// dataRows ends up with all official rows first, then all user rows.
		dataRows.addAll(officialItems);
		dataRows.addAll(usersItems);
	}

	/**
	 * Returns the internal list itself, not a copy; an unrecognised type gives null, and a null
	 * type throws NullPointerException from equals.
	 */
	public List<DataRow> getRecentActivity(String type) {
		if (type.equals(OFFICIAL))
			return officialItems;
		else if (type.equals(USERS))
			return usersItems;
		else
			return null;
	}

	/**
	 * Lets callers skip the official section when nothing was parsed for it.
	 */
	public boolean hasOfficialActivity() {
		return !Utils.isEmpty(officialItems);
	}

	public boolean hasUserActivity() {
		return !Utils.isEmpty(usersItems);
	}
}
