package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

/**
 * Stand-in for the TableFixHeaders library (not served by Maven Central): a small working
 * replacement with only the members the app calls. It lays out the adapter's header row, fixed
 * column and cells as one plain grid at the adapter's sizes, without scrolling or recycling.
 */
public class TableFixHeaders extends ViewGroup {
	private int[] widths = new int[0];
	private int[] heights = new int[0];

	public TableFixHeaders(Context context) {
		super(context);
	}

	public TableFixHeaders(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Builds every cell at once, row by row from the header row (-1) and fixed column (-1). */
	public void setAdapter(BaseTableAdapter adapter) {
		removeAllViews();
		if (adapter == null) {
			widths = new int[0];
			heights = new int[0];
		} else {
			int rows = Math.max(0, adapter.getRowCount()) + 1;
			int columns = Math.max(0, adapter.getColumnCount()) + 1;
			widths = new int[columns];
			heights = new int[rows];
			for (int c = 0; c < columns; c++) {
				widths[c] = adapter.getWidth(c - 1);
			}
			for (int r = 0; r < rows; r++) {
				heights[r] = adapter.getHeight(r - 1);
				for (int c = 0; c < columns; c++) {
					addView(adapter.getView(r - 1, c - 1, null, this));
				}
			}
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		for (int w : widths) {
			width += w;
		}
		for (int h : heights) {
			height += h;
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(widths[i % widths.length], MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(heights[i / widths.length], MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = getPaddingTop();
		int i = 0;
		for (int row = 0; row < heights.length; row++) {
			int left = getPaddingLeft();
			for (int column = 0; column < widths.length; column++) {
				View child = getChildAt(i++);
				child.layout(left, top, left + widths[column], top + heights[row]);
				left += widths[column];
			}
			top += heights[row];
		}
	}
}
