package com.zalralor.helpers;

import javax.inject.Inject;

/**
 * PLACEHOLDER (issue 7, framework: PDF/image cache downloads): the member BatchDownloadManager
 * calls; downloads nothing.
 */
public class DownloadManager {

	@Inject
	public DownloadManager() {
	}

	public void loadImage(String url) throws Exception {
	}
}
