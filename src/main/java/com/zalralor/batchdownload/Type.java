package com.zalralor.batchdownload;

/**
 * PLACEHOLDER (issue 6, batch download): what a transaction fetches.
 */
public enum Type {
	DataFeed, Image
}
