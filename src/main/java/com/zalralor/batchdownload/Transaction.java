package com.zalralor.batchdownload;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * One unit of a batch download: a url to fetch, what it is (a feed of a section, or an image),
 * and, for a feed, the rows and the model it gave. Its finished runnable queues the work the
 * results lead to (details, images) in the next level. Made by Factory, whose id is the
 * transaction's position in its level.
 */
public class Transaction {
	private String url;
	/**
	 * A transaction is a feed unless newTransaction(url, Type) sets another type.
	 */
	private Type type = Type.DataFeed;
	private String feedType;
	private int id;
	/**
	 * Volatile so that a completion set on one thread is seen by threads polling isComplete
	 * without taking a lock.
	 */
	private volatile boolean complete;
	private Runnable finishedRunnable;
	/**
	 * Final and returned as is, so getResults never returns null and whatever is added through it
	 * lands here.
	 */
	private final List<DataRow> results = new ArrayList<DataRow>();
	private Object dataModel;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Type getType() {
		return type;
	}

	void setType(Type type) {
		this.type = type;
	}

	/** The section whose model parses the feed (see DataAccess); null for an image. */
	public String getFeedType() {
		return feedType;
	}

	public void setFeedType(String feedType) {
		this.feedType = feedType;
	}

	public int getId() {
		return id;
	}

	/**
	 * Package-private so that ids are set only inside this package, where Factory sets them.
	 */
	void setId(int id) {
		this.id = id;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public Runnable getFinishedRunnable() {
		return finishedRunnable;
	}

	public void setFinishedRunnable(Runnable finishedRunnable) {
		this.finishedRunnable = finishedRunnable;
	}

	/** The rows of the feed, filled when it arrives. */
	public List<DataRow> getResults() {
		return results;
	}

	public Object getDataModel() {
		return dataModel;
	}

	public void setDataModel(Object dataModel) {
		this.dataModel = dataModel;
	}
}
