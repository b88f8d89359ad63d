/*
 * Loads the players for the configured app id when a view attaches and pushes them to that view.
 * Progress is shown until a result or error arrives. The request is held in mSubs, so detaching
 * cancels it, and results are dropped if the view is gone by then. context and mRepo are set by
 * injection after construction.
 */
package com.zalralor.devpackage.roster.player.list;

import android.app.Application;
import android.widget.Toast;

import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.helpers.Utils;
import com.zalralor.source.DataSource;

import java.util.ArrayList;

import javax.inject.Inject;

import rx.subscriptions.CompositeSubscription;

public class PlayersListFragmentPresenter extends BaseMvpPresenter<PlayersListFragmentView> {


    /**
     * Collects subscriptions; they are cancelled when the view detaches.
     */
    private CompositeSubscription mSubs = new CompositeSubscription();

    @Inject
    Application context;

    @Inject
    DataSource mRepo;

    @Inject
    public PlayersListFragmentPresenter() { }

    @Override public void attachView(PlayersListFragmentView mvpView) {
        super.attachView(mvpView);
        getPlayers();
        // Turned on right after the request is subscribed; both the success and the error handler
        // turn it off.
        getView().setProgressVisibility(true);
    }

    @Override public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // clear unsubscribes every held subscription but leaves mSubs usable, so a later attach
        // can add a new request.
        mSubs.clear();
    }

    private void getPlayers() {
        // The filter drops a result when the view is detached, so the success handler below only
        // runs with a view present.
        mSubs.add(mRepo.getPlayers(ConfigManager.get().getAppId())
                .compose(Utils.applySchedulers())
                .filter(object -> isViewAttached() && getView() != null)
                .subscribe(
                        players -> {
                            getView().setPlayers(players);
                            getView().setProgressVisibility(false);
                        },
                        error -> {
                            // Errors bypass the filter, so the view is checked here. The toast
                            // uses the application context, which needs no attached view.
                            if (isViewAttached()) getView().setProgressVisibility(false);
                            Toast.makeText(context, R.string.no_network_connectivity, Toast.LENGTH_LONG).show();
                        }
                )
               );
    }
}
