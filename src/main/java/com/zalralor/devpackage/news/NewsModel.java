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
 * The news feed, and a news detail, which has the same form: one row per entry under "news"
 * (kGuid, kTitle, kBody, kType, its images), with the feed's featured image (kFeaturedImage) and
 * the kind of its entries (kType) at the root. An entry's own kType overrides the feed's.
 */
public class NewsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = NewsModel.class.getName();

	/** Kinds of news entries: a tweet shows its large image in lists and has its own detail. */
	public enum NewsTypes {
		news, twitter
	}

	private String featuredImageUrl;
	private String feedType;

	public NewsModel(String url) throws Exception {
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		dataRows.addAll(NSUtils.parseList(rootDict, "news", Collections.<String>emptyList()));
		featuredImageUrl = NSUtils.parseString(rootDict, Keys.get(R.string.K_FEATURED_IMAGE));
		feedType = NSUtils.parseString(rootDict, Keys.get(R.string.K_TYPE));
	}

	/** The image shown above the list, or null when the feed has none. */
	public String getFeaturedImageUrl() {
		return featuredImageUrl;
	}

	/** The entry's kind (a NewsTypes name): its own, else the feed's, else news. */
	public String getType(DataRow row) {
		String type = row.getValue(R.string.K_TYPE);
		if (Utils.isEmpty(type)) {
			type = Utils.isEmpty(feedType) ? NewsTypes.news.toString() : feedType;
		}
		return type;
	}
}
