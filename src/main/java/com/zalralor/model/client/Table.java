package com.zalralor.model.client;

import java.util.ArrayList;

/**
 * A table ready for display: its title, its cells (row 0 is the header) and the highlighted rows
 * (data row indexes as text, 0 the first row under the header).
 */
public class Table {
	private final String title;
	private final String[][] matrix;
	private final ArrayList<String> highlighted;

	/**
	 * Takes the builder's values as they are, without copying, so a later change to the builder's
	 * arrays shows in the table.
	 */
	private Table(Builder builder) {
		this.title = builder.title;
		this.matrix = builder.matrix;
		this.highlighted = builder.highlighted;
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getTitle() { return title; }
	public String[][] getMatrix() { return matrix; }
	public ArrayList<String> getHighlighted() { return highlighted; }

	public static class Builder {
		private String title;
		private String[][] matrix;
		/**
		 * Empty unless set, so a table built without highlighted rows gives an empty list; title
		 * and matrix stay null if never set.
		 */
		private ArrayList<String> highlighted = new ArrayList<>();

		public Builder title(String title) { this.title = title; return this; }
		public Builder matrix(String[][] matrix) { this.matrix = matrix; return this; }
		public Builder highlighted(ArrayList<String> highlighted) { this.highlighted = highlighted; return this; }
		public Table build() { return new Table(this); }
	}
}
