package com.zalralor.devpackage.news;

import com.zalralor.app_754.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.Collections;

/**
 * A news feed (news path) or one entry's detail (news detail path), both in one form: the entries
 * under "news" (kGuid, kTitle, kDescription, kCreated, kType, their images), with the feed's
 * featured image (kFeaturedImage) at the root.
 */
public class NewsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = NewsModel.class.getName();

	/**
	 * The kinds of entries (an entry's kType; none means news). The news screen has a tab for each,
	 * whose list type in the news path is its position + 1.
	 */
	public enum NewsTypes {
		news, twitter
	}

	private String featuredImageUrl;

	public NewsModel(String url) throws Exception {
		// The response must parse as a binary property list whose root is a dictionary; a failed
		// fetch, a failed parse or a root of another type throws out of the constructor.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		// Entries come only from the "news" array of this one response, added to dataRows.
		dataRows.addAll(NSUtils.parseList(rootDict, "news", Collections.<String>emptyList()));
		featuredImageUrl = NSUtils.parseString(rootDict, Keys.get(R.string.K_FEATURED_IMAGE));
	}

	/** The image over the feed, or null. */
	public String getFeaturedImageUrl() {
		return featuredImageUrl;
	}

	/** The entry's kind, a NewsTypes name: its kType, or news when it has none. */
	public String getType(DataRow row) {
		// Utils.isEmpty decides the fallback to news; any other kType passes through unchanged,
		// even one that names no NewsTypes value.
		String type = row.getValue(R.string.K_TYPE);
		return Utils.isEmpty(type) ? NewsTypes.news.toString() : type;
	}
}
