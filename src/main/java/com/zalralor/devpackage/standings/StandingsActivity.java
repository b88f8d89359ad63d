/*
 * Screen that shows two standings tables and a loading indicator, filled by the presenter through
 * setFirstTable, setSecondTable and setProgressVisibility. createPresenter takes the dependency
 * component from the application and asks it for the presenter. injectDependencies reuses the
 * component field that createPresenter assigns here. onCreate inflates the layout, binds the views
 * and styles the root background.
 */
package com.zalralor.devpackage.standings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseMvpActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.model.client.Table;
import com.zalralor.views.TableView;

public class StandingsActivity extends BaseMvpActivity<StandingsView, StandingsPresenter> implements StandingsView {

    @BindView(R.id.table_pacific_devision)
    TableView mTablePacific;
    @BindView(R.id.table_western_conference)
    TableView mTableWestern;
    @BindView(R.id.progress_component_large)
    RelativeLayout mProgress;
    @BindView(R.id.layout_root)
    LinearLayout mLayoutRoot;

    /**
     * Opens the screen with an intent that carries no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, StandingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standings);
        // Binding must follow setContentView because the @BindView lookups search the inflated
        // layout; before this call the view fields are still null.
        ButterKnife.bind(this);

        ViewBuilder.backgroundStyle(mLayoutRoot);
    }

    @Override
    protected void injectDependencies() {
        component.inject(this);
    }


    @NonNull
    @Override
    public StandingsPresenter createPresenter() {
        // This is the only assignment of component here, and injectDependencies reads it.
        component = ((App) getApplicationContext()).getComponent();
        return component.standingsPresenter();
    }

    @Override
    public void setFirstTable(Table table) {
        // Each call builds a fresh adapter from the table's matrix and highlighted entries, so the
        // previous data shown in that view is replaced.
        mTablePacific.setData(table.getTitle(), new StandingsAdapter(this, table.getMatrix(), table.getHighlighted()));

    }

    @Override
    public void setSecondTable(Table table) {
        mTableWestern.setData(table.getTitle(), new StandingsAdapter(this, table.getMatrix(), table.getHighlighted()));
    }


    @Override
    public void setProgressVisibility(boolean visible) {

        // The null check covers calls that arrive before ButterKnife.bind has filled the field.
        if (null != mProgress) mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
