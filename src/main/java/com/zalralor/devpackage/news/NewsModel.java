package com.zalralor.devpackage.news;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.models.DataRow;

/**
 * PLACEHOLDER (issue 6, news feed for the batch download): the members BatchDownloadManager calls.
 */
public class NewsModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public enum NewsTypes {
		twitter
	}

	public String getFeaturedImageUrl() {
		return null;
	}

	public String getType(DataRow row) {
		return null;
	}
}
