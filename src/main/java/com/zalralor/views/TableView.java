/*
 * Compound view that inflates view_table into itself and shows a titled table. setData sets the
 * header text and hands the adapter to the TableFixHeaders table.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.zalralor.app_754.R;

public class TableView extends LinearLayout {
    @BindView(R.id.header) HeaderView mHeader;
    @BindView(R.id.table) TableFixHeaders mTable;

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context ctx, AttributeSet attrs) {
        // With attachToRoot true the returned view is this layout, so the binding searches the
        // children just added.
        View itemView = LayoutInflater.from(ctx).inflate(R.layout.view_table, this, true);
        ButterKnife.bind(this, itemView);
    }

    public void setData(String title, BaseTableAdapter adapter) {
        mHeader.setText(title);
        mTable.setAdapter(adapter);
    }
}
