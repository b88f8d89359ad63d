package com.zalralor.batchdownload;

/**
 * What a batch transaction fetches: a section feed (through DataAccess, parsed by the section's
 * model) or an image (into the disk cache).
 */
public enum Type {
	/**
	 * Image transactions are made with a null feed type.
	 */
	DataFeed, Image
}
