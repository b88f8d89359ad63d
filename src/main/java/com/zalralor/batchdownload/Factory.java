package com.zalralor.batchdownload;

/**
 * Makes batch transactions. Ids count up from the last reset; BatchDownloadManager resets them
 * when a level starts, so that the transactions queued for the next level get their positions in
 * it as ids (the id comes back with a feed's reply and picks the transaction out of the level).
 */
public class Factory {
	/**
	 * Shared by every caller and guarded by the class lock, since all methods are static
	 * synchronized.
	 */
	private static int nextId;

	public static synchronized void resetIdGenerator() {
		nextId = 0;
	}

	/** A feed of the given section (the model DataAccess parses it with). */
	public static synchronized Transaction newTransaction(String url, String feedType) {
		Transaction trx = new Transaction();
		trx.setUrl(url);
		trx.setFeedType(feedType);
		// Ids run 0, 1, 2, … from the last reset, so the first transaction made after a reset gets
		// 0.
		trx.setId(nextId++);
		return trx;
	}

	public static synchronized Transaction newTransaction(String url, Type type) {
		Transaction trx = newTransaction(url, (String) null);
		trx.setType(type);
		return trx;
	}
}
