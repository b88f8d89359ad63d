/*
 * Both the profile and the statistics request require an attached view. The request runs through
 * Utils.applySchedulers and is added to mSubscription. Its result is dropped if the view is gone
 * when it arrives, and otherwise it is mapped by StatisticsMapper before setTables runs.
 */
package com.zalralor.devpackage.roster.player.detail.info;

import android.app.Application;
import android.widget.Toast;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.helpers.Utils;
import com.zalralor.model.client.Player;
import com.zalralor.model.client.Table;
import com.zalralor.model.mapper.StatisticsMapper;
import com.zalralor.source.DataSource;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Shows the player's profile at once, then loads the player's statistics and gives the view the
 * first two tables (regular season, playoffs).
 */
public class PlayerInfoPresenter extends BaseMvpPresenter<PlayerInfoView> {

    @Inject
    DataSource mRepo;

    @Inject
    Application context;

    @Inject
    public PlayerInfoPresenter() {
    }

    public void setPlayer(Player player) {
        if (!isViewAttached()) {
            return;
        }
        getView().setPlayer(player);
        // A failure only shows a long toast through the application context, which works whether
        // or not the view is still attached.
        mSubscription.add(mRepo.getStatistics(player.getId())
                .compose(Utils.applySchedulers())
                .filter(stats -> isViewAttached() && getView() != null)
                .map(StatisticsMapper::map)
                .subscribe(
                        this::setTables,
                        error -> Toast.makeText(context, R.string.no_network_connectivity, Toast.LENGTH_LONG).show()));
    }

    private void setTables(ArrayList<Table> tables) {
        // Example: a single table fills only the first slot. Tables past the second are ignored.
        if (tables.size() > 0) {
            getView().setFirstTable(tables.get(0));
        }
        if (tables.size() > 1) {
            getView().setSecondTable(tables.get(1));
        }
    }
}
