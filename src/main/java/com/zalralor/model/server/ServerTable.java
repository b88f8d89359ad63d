package com.zalralor.model.server;

import java.util.ArrayList;

/**
 * A statistics or standings table as the backend sends it: a title, the header cells, the rows
 * of cells and the indexes (as text) of the highlighted rows.
 */
public class ServerTable {
	private final String title;
	private final ArrayList<KeyValueItem> headerItems;
	/**
	 * One inner list per data row, in feed order; nothing checks that a row has as many cells as
	 * headerItems.
	 */
	private final ArrayList<ArrayList<KeyValueItem>> valueItems;
	/**
	 * Indexes stay text as the feed gives them; NetworkDataSource drops empty pieces before they
	 * get here.
	 */
	private final ArrayList<String> highlighted;

	/**
	 * Keeps the given lists themselves, without copying.
	 */
	public ServerTable(String title, ArrayList<KeyValueItem> headerItems, ArrayList<ArrayList<KeyValueItem>> valueItems, ArrayList<String> highlighted) {
		this.title = title;
		this.headerItems = headerItems;
		this.valueItems = valueItems;
		this.highlighted = highlighted;
	}

	public String getTitle() { return title; }
	public ArrayList<KeyValueItem> getHeaderItems() { return headerItems; }
	public ArrayList<ArrayList<KeyValueItem>> getValueItems() { return valueItems; }
	public ArrayList<String> getHighlighted() { return highlighted; }

	/** One cell: the column's key and the cell's text. */
	public static class KeyValueItem {
		private final String key;
		private final String value;

		public KeyValueItem(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() { return key; }
		public String getValue() { return value; }
	}
}
