/*
 * Contract for the sports data, where each call returns an RxJava observable that emits one list;
 * NetworkDataSource implements it by turning feed rows into Coach, Player and ServerTable objects.
 */
package com.zalralor.source;

import com.zalralor.model.client.Coach;
import com.zalralor.model.client.Player;
import com.zalralor.model.server.ServerTable;

import java.util.ArrayList;

import rx.Observable;

/**
 * The sports data: staff, players, player statistics and standings.
 */
public interface DataSource {
    Observable<ArrayList<Coach>> getCoaches(String section);

    Observable<ArrayList<ServerTable>> getStatistics(String playerId);

    Observable<ArrayList<ServerTable>> getStandings(String appId);

    Observable<ArrayList<Player>> getPlayers(String appId);
}
