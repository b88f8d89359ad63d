package com.zalralor.devpackage.fanwall;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.Collections;

/**
 * One page of comments (an item's, a comment's replies, or the user's own): the rows under
 * "comments", the number of comments in all pages ("total") and, for replies, the comment they
 * answer ("parent").
 */
public class CommentsModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	public final static String TAG = CommentsModel.class.getName();

	private int total;
	private DataRow parentComment;

	/**
	 * Fetches and parses on the calling thread. It throws when the download fails or the root is
	 * not a dictionary.
	 */
	public CommentsModel(String url) throws Exception {
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		dataRows.addAll(NSUtils.parseList(rootDict, "comments", Collections.<String>emptyList()));
		String totalText = NSUtils.parseString(rootDict, "total");
		// Without a numeric "total", the count falls back to this page's rows. For example, 20
		// rows and no total give 20.
		total = Utils.isNumeric(totalText) ? Integer.parseInt(totalText.trim()) : dataRows.size();
		// Only replies carry a parent, so it stays null otherwise.
		if (NSUtils.hasChildDict(rootDict, "parent")) {
			parentComment = NSUtils.parseDictComplete((NSDictionary) rootDict.objectForKey("parent"),
					Collections.<String>emptyList());
		}
	}

	/** The number of comments in all pages. */
	public int getTotal() {
		return total;
	}

	/** The comment these are replies to, or null. */
	public DataRow getParentComment() {
		return parentComment;
	}
}
