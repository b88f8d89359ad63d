/*
 * Maps a String[][] table, whose first array row is the header and whose first
 * FREEZED_COLUMN_COUNT columns are frozen, onto the fixed-header table adapter. getView classifies
 * each cell by whether row or column is -1 and hands it to one of four abstract builders; data
 * cells are read through getScrollableElementPos, which shifts row and column back into array
 * coordinates.
 */
package com.zalralor.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public abstract class AbstractTableAdapter extends BaseTableAdapter {

    /**
     * The four type values 0 to 3 must stay below getViewTypeCount, which returns 4.
     */
    private final int FIXED_HEADER_TYPE = 0;
    private final int SCROLLABLE_HEADER_TYPE = 1;
    private final int FIXED_ITEM_TYPE = 2;
    private final int SCROLLABLE_ITEM_TYPE = 3;

    protected final Context mContext;
    protected String[][] mTable;
    protected final int FREEZED_COLUMN_COUNT;

    public AbstractTableAdapter(Context context, String[][] table, int freezedColumnCount) {
        mContext = context;
        mTable = table;
        FREEZED_COLUMN_COUNT = freezedColumnCount;
    }

    @Override
    public int getRowCount() {
        // The header array row is excluded: a 5-row array gives 4 data rows.
        return mTable.length - 1;
    }

    @Override
    public int getColumnCount() {
        // Width comes from row 0, so the table needs at least one row; 6 columns with 2 frozen
        // leave 4 scrollable ones.
        return mTable[0].length - FREEZED_COLUMN_COUNT;
    }

    @Override
    public int getItemViewType(int row, int column) {
        if (row == -1 && column == -1)
            return FIXED_HEADER_TYPE;
        if (row == -1)
            return SCROLLABLE_HEADER_TYPE;
        if (column == -1)
            return FIXED_ITEM_TYPE;
        return SCROLLABLE_ITEM_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        final int itemViewType = getItemViewType(row, column);
        switch (itemViewType) {
            case FIXED_HEADER_TYPE:
                return getFixedHeader(row, column, convertView, parent);
            case SCROLLABLE_HEADER_TYPE:
                return getScrollableHeader(row, column, convertView, parent);
            case FIXED_ITEM_TYPE:
                return getFixedItem(row, column, convertView, parent);
            case SCROLLABLE_ITEM_TYPE:
                return getScrollableItem(row, column, convertView, parent);
            default:
                throw new RuntimeException("Unknown item type in AbstractTableAdapter");
        }
    }

    /**
     * Example with 2 frozen columns: row 0, column 1 reads mTable[1][3]; the header row -1 reads
     * mTable[0][3].
     */
    protected String getScrollableElementPos(int i, int j) {
        return mTable[getDataRowIndex(i)][j + FREEZED_COLUMN_COUNT];
    }

    protected int getDataRowIndex(int i) {
        return i + 1;
    }

    protected abstract View getFixedHeader(int row, int column, View convertView, ViewGroup parent);
    protected abstract View getScrollableHeader(int row, int column, View convertView, ViewGroup parent);
    protected abstract View getFixedItem(int row, int column, View convertView, ViewGroup parent);
    protected abstract View getScrollableItem(int row, int column, View convertView, ViewGroup parent);
}
