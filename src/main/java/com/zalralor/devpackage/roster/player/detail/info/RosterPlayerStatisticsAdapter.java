/*
 * Adapts a String[][] table, whose row 0 is the header, to AbstractStatisticsAdapter's
 * frozen-column table. The header and each data row fill the same two-cell layout from columns 0
 * and 1 of their table row. Only data rows can be bold.
 */
package com.zalralor.devpackage.roster.player.detail.info;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractStatisticsAdapter;

/**
 * A player's statistics table: season and team stay in place on the left, the figures scroll; the
 * last row (the totals) is bold.
 */
public class RosterPlayerStatisticsAdapter extends AbstractStatisticsAdapter {

    public RosterPlayerStatisticsAdapter(Context context, String[][] table) {
        // StandingsAdapter passes 1 here and fills one fixed cell; this adapter passes 2 and fills
        // two.
        super(context, table, 2);
    }

    @Override
    protected View getFixedHeader(int row, int column, View convertView, ViewGroup parent) {
        return fixedCells(0, convertView, parent, true, row);
    }

    @Override
    protected View getFixedItem(int row, int column, View convertView, ViewGroup parent) {
        return fixedCells(getDataRowIndex(row), convertView, parent, false, row);
    }

    private View fixedCells(int tableRow, View convertView, ViewGroup parent, boolean header, int row) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_table_freezed_double, parent, false);
        }
        // A new holder is built over the recycled or new view on each call, so text and typeface
        // are set every time. A recycled view from a bold row therefore does not stay bold.
        ViewHolderDoubleFreezed holder = new ViewHolderDoubleFreezed(convertView, header, row);
        holder.mVHFirstColumn.mTextItem.setText(mTable[tableRow][0]);
        holder.mVHSecondColumn.mTextItem.setText(mTable[tableRow][1]);
        int style = !header && isBoldStyle(row) ? Typeface.BOLD : Typeface.NORMAL;
        holder.mVHFirstColumn.mTextItem.setTypeface(null, style);
        holder.mVHSecondColumn.mTextItem.setTypeface(null, style);
        return convertView;
    }

    @Override
    protected boolean isBoldStyle(int row) {
        // The last adapter row holds the totals. Example: when getRowCount() returns 5, row 4 is
        // bold.
        return row == getRowCount() - 1;
    }
}
