package com.inqbarna.tablefixheaders.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the TableFixHeaders library's adapter (not served by Maven Central): only the
 * members the app's table adapters implement. Row and column -1 address the header row and the
 * fixed column.
 */
public abstract class BaseTableAdapter {

	/** Data rows, without the header row. */
	public abstract int getRowCount();

	/** Scrollable columns, without the fixed column. */
	public abstract int getColumnCount();

	public abstract View getView(int row, int column, View convertView, ViewGroup parent);

	/** Height in pixels of a row; -1 is the header row. */
	public abstract int getHeight(int row);

	/** Width in pixels of a column; -1 is the fixed column. */
	public abstract int getWidth(int column);

	public abstract int getItemViewType(int row, int column);

	public abstract int getViewTypeCount();
}
