package com.zalralor.devpackage.items;

import com.zalralor.app_754.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.Collections;

/**
 * The places where a book can be bought (the "Buy" extra of a book item): one row per store with
 * its name and link.
 */
public class BookBuyUrlsModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;

	public final static int TITLE = R.string.K_TITLE;
	public final static int URL = R.string.K_MUSIC_URL;

	public BookBuyUrlsModel(String url) throws Exception {
		// Downloads and parses in the constructor, so creating one waits on the network; a root
		// other than a dictionary throws ClassCastException.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		parseSimpleList(rootDict, "urls", Collections.<String>emptyList());
	}
}
