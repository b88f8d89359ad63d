/*
 * Fetches search results as a binary property list and parses the list under "search" into data
 * rows with parseSimpleList, dropping each entry's "created" key. The int constants are string
 * resource ids of row keys, resolved through Keys.get by DataRow's int getters.
 */
package com.zalralor.models;

import com.zalralor.app_754.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class SearchModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public final static String TAG = SearchModel.class.getName();

	public final static String TYPE_MUSIC = "music";
	public final static String TYPE_VIDEOS = "videos";
	public final static String TYPE_PHOTOS = "photos";
	public final static String TYPE_SHOW_PHOTOS = "showphotos";
	public final static String TYPE_SHOWS = "shows";
	public final static String TYPE_NEWS = "news";

	public final static int BODY = R.string.K_BODY;
	public final static int IMGURL = R.string.K_IMGURL;
	public final static int CONTROLLER = R.string.K_CONTROLLER;
	public final static int GUID = R.string.K_GUID;
	public final static int TYPE = R.string.K_TYPE;

	/**
	 * Fixed-size list from Arrays.asList: it can be read but not grown or shrunk.
	 */
	private List<String> omittedKeys = Arrays.asList(new String[] {"created"});

	/**
	 * Throws if the download or parse fails or the root is not a dictionary.
	 */
	public SearchModel(String url) throws Exception {
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		parseSimpleList(rootDict, "search", omittedKeys);
	}

}
