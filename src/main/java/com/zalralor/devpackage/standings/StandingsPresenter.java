/*
 * Loads standings for the configured app id each time a view attaches, maps the response into a
 * list of tables and passes the first two to the view. It shows progress while loading. Every
 * request subscription is held in mSubs and cleared on detach, so a detached view stops receiving
 * results. On failure it hides progress if a view is attached and shows a long toast.
 */
package com.zalralor.devpackage.standings;

import android.app.Application;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.helpers.Utils;
import com.zalralor.model.client.Table;
import com.zalralor.model.mapper.StatisticsMapper;
import com.zalralor.source.DataSource;

import java.util.ArrayList;

import javax.inject.Inject;

import rx.subscriptions.CompositeSubscription;

public class StandingsPresenter extends BaseMvpPresenter<StandingsView> {

    @Inject
    DataSource mRepo;
    @Inject
    Application context;


    /**
     * clear() unsubscribes the held requests but keeps the container usable, so it serves again on
     * the next attach.
     */
    private CompositeSubscription mSubs = new CompositeSubscription();

    @Inject
    public StandingsPresenter() {

    }

    @Override
    public void attachView(StandingsView view) {
        super.attachView(view);

        // The request starts before the indicator is shown; a result delivered synchronously would
        // be followed by this call and leave the indicator visible.
        getStatistics();
        getView().setProgressVisibility(true);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        mSubs.clear();
    }


    private void getStatistics() {

        // Results arriving after the view detached are dropped by the filter; the error branch
        // checks for the view itself.
        mSubs.add(mRepo
                .getStandings(ConfigManager.get().getAppId())
                .compose(Utils.applySchedulers())
                .filter(stats -> isViewAttached() && getView() != null)
                .map(StatisticsMapper::map)
                .subscribe(
                        tables -> {
                            // The filter above has already checked that a view is attached, so
                            // getView() is used without another check.
                            setTables(tables);
                            getView().setProgressVisibility(false);
                        },
                        error -> {
                            if (isViewAttached()) getView().setProgressVisibility(false);
                            // The toast uses the injected Application context, so it still shows
                            // when no view is attached.
                            Toast.makeText(context, R.string.no_network_connectivity, Toast.LENGTH_LONG).show();
                        }
                )

        );
    }

    /**
     * Missing tables are skipped: a null list sets nothing, a list of one fills only the first
     * table, and entries past index 1 are ignored.
     */
    private void setTables(ArrayList<Table> tables) {
        if (tables != null) {
            if (tables.size() > 0)
                getView().setFirstTable(tables.get(0));
            if (tables.size() > 1)
                getView().setSecondTable(tables.get(1));
        }
    }


}
