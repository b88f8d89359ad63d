/*
 * Draws statistics-table cells on top of AbstractTableAdapter, taking row and column sizes from
 * dimension resources and filling scrollable header and body cells with text from the shared
 * table. Backgrounds come from ThemeManager: header cells get one colour, rows whose id is in
 * mSelectedRows another, all other rows a third. The nested holders bind one to three
 * frozen-column slots, each wrapped in a ViewHolderItem that binds its TextView and paints the
 * slot. Subclasses build the fixed cells and choose bold rows through isBoldStyle.
 */
package com.zalralor.framework;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractStatisticsAdapter extends AbstractTableAdapter {

    /**
     * Row ids kept as strings and matched via String.valueOf; stays null under the three-argument
     * constructor, which setRowBg tolerates.
     */
    protected List mSelectedRows;

    public AbstractStatisticsAdapter(Context context, String[][] table, int freezedColumnCount) {
        super(context, table, freezedColumnCount);
    }

    public AbstractStatisticsAdapter(Context context, String[][] table, int freezedColumnCount, ArrayList<String> selectedRows) {
        super(context, table, freezedColumnCount);
        mSelectedRows = selectedRows;
    }

    @Override
    public int getHeight(int row) {
        // Row -1 is the header row and gets its own height; every data row shares tableItemHeight.
        if (row == -1)
            return mContext.getResources().getDimensionPixelSize(R.dimen.tableHeaderHeight);
        return mContext.getResources().getDimensionPixelSize(R.dimen.tableItemHeight);
    }

    @Override
    public int getWidth(int column) {
        // Column -1 is the frozen column block, sized with the double-width dimension.
        if (column == -1)
            return mContext.getResources().getDimensionPixelSize(R.dimen.tableDoubleItemWidth);
        return mContext.getResources().getDimensionPixelSize(R.dimen.tableItemWidth);
    }

    @Override
    protected View getScrollableHeader(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_table_scrollable_header, parent, false);
        }

        // A fresh holder is bound on every call, recycled view or not, so the background is
        // repainted each time a view is reused.
        ViewHolderItem holder = new ViewHolderItem(convertView, true, row);
        holder.mTextItem.setText(getScrollableElementPos(row, column));

        return convertView;
    }

    @Override
    protected View getScrollableItem(int row, int column, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_table_scrollable_item, parent, false);
        }

        ViewHolderItem holder = new ViewHolderItem(convertView, false, row);
        holder.mTextItem.setText(getScrollableElementPos(row, column));

        // Both branches set the typeface because a recycled view may still carry the style of the
        // row it last showed.
        if (isBoldStyle(row))
            holder.mTextItem.setTypeface(null, Typeface.BOLD);
        else holder.mTextItem.setTypeface(null, Typeface.NORMAL);

        return convertView;
    }

    protected abstract boolean isBoldStyle(int row);

    /**
     * Example: rowId 4 with mSelectedRows holding "4" gets K_DELIMITER_COLOR; with mSelectedRows
     * null or lacking "4" it gets K_CONTENT_BG_COLOR. Header cells return early and ignore the
     * selection.
     */
    protected void setRowBg(View view, boolean isHeader, int rowId) {
        if (isHeader) {
            view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
            return;
        }

        if (mSelectedRows != null && mSelectedRows.contains(String.valueOf(rowId)))
            view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_DELIMITER_COLOR));
        else view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
    }

    private void setLeftAlignment(TextView textView) {
        // pins the text to the left edge, vertically centered
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // Replaces any layout params from the inflated layout, so the text also becomes
        // wrap_content in both directions.
        textView.setLayoutParams(fl);
    }

    public class ViewHolderSingleFreezed {
        @Nullable @BindView(R.id.layout_first) public FrameLayout mLayoutFirst;
        public ViewHolderItem mVHFirstColumn;

        public ViewHolderSingleFreezed(View convertView, boolean isHeader, int rowId) {
            // Binding has to come first, since mLayoutFirst is null until then and is passed on
            // the next line.
            ButterKnife.bind(this, convertView);
            mVHFirstColumn = new ViewHolderItem(mLayoutFirst, isHeader, rowId);
            setLeftAlignment(mVHFirstColumn.mTextItem);
        }
    }

    public class ViewHolderDoubleFreezed {
        @Nullable @BindView(R.id.layout_first) public FrameLayout mLayoutFirst;
        @Nullable @BindView(R.id.layout_second) public FrameLayout mLayoutSecond;
        public ViewHolderItem mVHFirstColumn;
        public ViewHolderItem mVHSecondColumn;

        public ViewHolderDoubleFreezed(View convertView, boolean isHeader, int rowId) {
            ButterKnife.bind(this, convertView);
            mVHFirstColumn = new ViewHolderItem(mLayoutFirst, isHeader, rowId);
            mVHSecondColumn = new ViewHolderItem(mLayoutSecond, isHeader, rowId);
            setLeftAlignment(mVHFirstColumn.mTextItem);
            setLeftAlignment(mVHSecondColumn.mTextItem);
        }
    }

    /**
     * Three-column form of the frozen-row holder; all slots share one header flag and row id, so
     * they get the same background.
     */
    public class ViewHolderTripleFreezed {
        @Nullable @BindView(R.id.layout_first) public FrameLayout mLayoutFirst;
        @Nullable @BindView(R.id.layout_second) public FrameLayout mLayoutSecond;
        @Nullable @BindView(R.id.layout_third) public FrameLayout mLayoutThird;
        public ViewHolderItem mVHFirstColumn;
        public ViewHolderItem mVHSecondColumn;
        public ViewHolderItem mVHThirdColumn;

        public ViewHolderTripleFreezed(View convertView, boolean isHeader, int rowId) {
            ButterKnife.bind(this, convertView);
            mVHFirstColumn = new ViewHolderItem(mLayoutFirst, isHeader, rowId);
            mVHSecondColumn = new ViewHolderItem(mLayoutSecond, isHeader, rowId);
            mVHThirdColumn = new ViewHolderItem(mLayoutThird, isHeader, rowId);
            setLeftAlignment(mVHFirstColumn.mTextItem);
            setLeftAlignment(mVHSecondColumn.mTextItem);
            setLeftAlignment(mVHThirdColumn.mTextItem);
        }
    }

    /**
     * Binds the text_item view inside a cell and paints the whole cell, not only the text, with
     * the row background.
     */
    public class ViewHolderItem {
        @Nullable @BindView(R.id.text_item) public TextView mTextItem;

        public ViewHolderItem(View convertView, boolean isHeader, int rowId) {
            ButterKnife.bind(this, convertView);
            setRowBg(convertView, isHeader, rowId);
        }
    }
}
