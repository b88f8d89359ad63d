package com.zalralor.batchdownload;

/**
 * PLACEHOLDER (issue 6, batch download): makes transactions with increasing ids.
 */
public class Factory {
	private static int nextId;

	public static synchronized void resetIdGenerator() {
		nextId = 0;
	}

	public static synchronized Transaction newTransaction(String url, String feedType) {
		Transaction trx = new Transaction();
		trx.setUrl(url);
		trx.setFeedType(feedType);
		trx.setId(nextId++);
		return trx;
	}

	public static synchronized Transaction newTransaction(String url, Type type) {
		Transaction trx = newTransaction(url, (String) null);
		trx.setType(type);
		return trx;
	}
}
