package com.zalralor.batchdownload;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * PLACEHOLDER (issue 6, batch download): one download unit, with the members
 * BatchDownloadManager calls.
 */
public class Transaction {
	private String url;
	private Type type = Type.DataFeed;
	private String feedType;
	private int id;
	private boolean complete;
	private Runnable finishedRunnable;
	private final List<DataRow> results = new ArrayList<DataRow>();
	private Object dataModel;

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public Type getType() { return type; }
	void setType(Type type) { this.type = type; }
	public String getFeedType() { return feedType; }
	public void setFeedType(String feedType) { this.feedType = feedType; }
	public int getId() { return id; }
	void setId(int id) { this.id = id; }
	public boolean isComplete() { return complete; }
	public void setComplete(boolean complete) { this.complete = complete; }
	public Runnable getFinishedRunnable() { return finishedRunnable; }
	public void setFinishedRunnable(Runnable finishedRunnable) { this.finishedRunnable = finishedRunnable; }
	public List<DataRow> getResults() { return results; }
	public Object getDataModel() { return dataModel; }
	public void setDataModel(Object dataModel) { this.dataModel = dataModel; }
}
