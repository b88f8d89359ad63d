/*
 * Serves coach, statistics, standings and player lists by forwarding each query to the network
 * source and returning its Observable as is, so subscription, threading and errors are whatever
 * the network source defines.
 */
package com.zalralor.source;

import com.zalralor.helpers.PreferenceManager;
import com.zalralor.model.client.Coach;
import com.zalralor.model.client.Player;
import com.zalralor.model.server.ServerTable;

import java.util.ArrayList;

import rx.Observable;

public class DataRepository implements DataSource {

    private NetworkDataSource mNetwork;

    private LocalDataSource mLocal;

    private PreferenceManager mPrefs;

    /**
     * Takes both sources from the caller and fetches the preference manager through its static
     * accessor, so PreferenceManager.get() must be usable by the time this repository is built.
     */
    public DataRepository(NetworkDataSource network, LocalDataSource local) {
        this.mNetwork = network;
        this.mLocal = local;
        mPrefs = PreferenceManager.get();
    }

    @Override
    public Observable<ArrayList<Coach>> getCoaches(String section) {
        return mNetwork.getCoaches(section);
    }

    @Override
    public Observable<ArrayList<ServerTable>> getStatistics(String playerId) {
        return mNetwork.getStatistics(playerId);
    }

    @Override
    public Observable<ArrayList<ServerTable>> getStandings(String appId) {
        return mNetwork.getStandings(appId);
    }

    @Override
    public Observable<ArrayList<Player>> getPlayers(String appId) {
        return mNetwork.getPlayers(appId);
    }

}
