/*
 * Downloads a binary property list from a URL and parses the list under "profiles" into data rows
 * through parseSimpleList, omitting no keys. TITLE, LINK and EXTERNAL_BROWSER are resource ids of
 * keys in those rows.
 */
package com.zalralor.models;

import com.zalralor.app_754.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.Collections;

public class LinksModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public final static String TAG = LinksModel.class.getName();

	public final static int TITLE = R.string.K_TITLE;
	public final static int LINK = R.string.K_LINK;

	public final static int EXTERNAL_BROWSER = R.string.K_EXTERNAL_BROWSER;

	public LinksModel(String url) throws Exception {
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		parseSimpleList(rootDict, "profiles", Collections.EMPTY_LIST);
	}

}
