/*
 * Fetches a binary property list from a URL and hands its "favorites" entry to the inherited
 * parseSimpleList, dropping the keys in omittedKeys from each row. The int constants are string
 * resource ids naming row keys, for use with DataRow's int getters, which resolve them through
 * Keys.get.
 */
package com.zalralor.models;

import com.zalralor.app_754.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class FavoritesModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public final static String TAG = FavoritesModel.class.getName();

	public final static int ID = R.string.K_ID;
	public final static int BODY = R.string.K_BODY;
	public final static int IMGURL = R.string.K_IMGURL;
	public final static int CONTROLLER = R.string.K_CONTROLLER;
	public final static int CONTENT_GUID = R.string.K_CONTENT_GUID;
	public final static int TYPE = R.string.K_TYPE;
	public final static int SHOW_ID = R.string.SHOW_ID;

	/**
	 * The "created" key is left out of each row when parsing.
	 */
	private List<String> omittedKeys = Arrays.asList(new String[] {"created"});

	/**
	 * Throws if the download or parse fails or the root is not a dictionary.
	 */
	public FavoritesModel(String url) throws Exception {
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		parseSimpleList(rootDict, "favorites", omittedKeys);
	}

}
