/*
 * Adapts a String[][] standings table, whose row 0 is the header, to AbstractStatisticsAdapter
 * with one fixed column. That column's cell comes from column 0 of the matching table row. The
 * highlighted list is handed to the base class and read back as mSelectedRows, which holds adapter
 * row numbers as strings.
 */
package com.zalralor.devpackage.standings;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractStatisticsAdapter;

import java.util.ArrayList;

/**
 * A standings table: the team stays in place on the left, the figures scroll; the highlighted
 * rows (the app's own team) stand out and are bold.
 */
public class StandingsAdapter extends AbstractStatisticsAdapter {

    public StandingsAdapter(Context context, String[][] table, ArrayList<String> highlighted) {
        super(context, table, 1, highlighted);
    }

    @Override
    protected View getFixedHeader(int row, int column, View convertView, ViewGroup parent) {
        return fixedCell(0, convertView, parent, true, row);
    }

    @Override
    protected View getFixedItem(int row, int column, View convertView, ViewGroup parent) {
        return fixedCell(getDataRowIndex(row), convertView, parent, false, row);
    }

    private View fixedCell(int tableRow, View convertView, ViewGroup parent, boolean header, int row) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_table_freezed_single, parent, false);
        }
        ViewHolderSingleFreezed holder = new ViewHolderSingleFreezed(convertView, header, row);
        holder.mVHFirstColumn.mTextItem.setText(mTable[tableRow][0]);
        // Header cells stay at normal weight whatever the highlighted list holds.
        holder.mVHFirstColumn.mTextItem.setTypeface(null, !header && isBoldStyle(row) ? Typeface.BOLD : Typeface.NORMAL);
        return convertView;
    }

    @Override
    protected boolean isBoldStyle(int row) {
        // Rows are matched as text. Example: a list holding "0" and "3" makes adapter rows 0 and 3
        // bold, and a null list makes no row bold.
        return mSelectedRows != null && mSelectedRows.contains(String.valueOf(row));
    }
}
