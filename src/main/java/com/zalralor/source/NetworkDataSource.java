/*
 * Implements DataSource over property-list feeds, wrapping each method's work in
 * Observable.fromCallable, so the request runs only when subscribed and any thrown exception
 * reaches the subscriber's onError. Every path builds its address with feedUrl. fetch then
 * downloads and parses the feed and returns the rows under one list key of the root dictionary.
 * Row values are mapped by field name into model objects. Coaches and players come from the roster
 * feed, while statistics and standings share tables, which turns each table row into a ServerTable
 * with header cells, cell rows and highlighted indexes.
 */
package com.zalralor.source;

import com.zalralor.config.ConfigConsts;
import com.zalralor.helpers.App;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Strings;
import com.zalralor.model.client.Coach;
import com.zalralor.model.client.Player;
import com.zalralor.model.server.ServerTable;
import com.zalralor.model.server.ServerTable.KeyValueItem;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;

/**
 * Reads the sports feeds (property lists) from the backend. Each observable does its request
 * when it is subscribed to.
 */
public class NetworkDataSource implements DataSource {

    @Inject
    public NetworkDataSource() {
    }

    @Override
    public Observable<ArrayList<Coach>> getCoaches(String section) {
        return Observable.fromCallable(() -> {
            ArrayList<Coach> coaches = new ArrayList<>();
            // Same roster path as getPlayers, but queried by section and read from the "coaches"
            // list.
            for (DataRow row : fetch(feedUrl(ConfigConsts.Urls.rosterUrl, "section=" + section), "coaches")) {
                coaches.add(new Coach(row.getValue("firstName"), row.getValue("lastName"), row.getValue("role"), row.getValue("image")));
            }
            return coaches;
        });
    }

    /** The given app's players, each with the facts of its profile. */
    @Override
    public Observable<ArrayList<Player>> getPlayers(String appId) {
        return Observable.fromCallable(() -> {
            ArrayList<Player> players = new ArrayList<>();
            for (DataRow row : fetch(feedUrl(ConfigConsts.Urls.rosterUrl, "appId=" + appId), "players")) {
                Player player = new Player(row.getValue("id"), row.getValue("firstName"), row.getValue("lastName"),
                        row.getValue("role"), row.getValue("image"));
                // Each player row's "info" children become its profile facts, in the order
                // getChildren returns them.
                for (DataRow info : row.getChildren("info")) {
                    player.getInfo().add(new Player.PlayerInfo(info.getValue("fieldName"), info.getValue("value")));
                }
                players.add(player);
            }
            return players;
        });
    }

    /** The statistics tables of the given player (by id). */
    @Override
    public Observable<ArrayList<ServerTable>> getStatistics(String playerId) {
        // Only the player id is URL-encoded as UTF-8, so a space or '&' in it cannot break the
        // query string.
        return Observable.fromCallable(() -> tables(feedUrl(ConfigConsts.Urls.athleteDetailUrl,
                "guid=" + URLEncoder.encode(String.valueOf(playerId), "UTF-8"))));
    }

    /** The given app's standings tables. */
    @Override
    public Observable<ArrayList<ServerTable>> getStandings(String appId) {
        return Observable.fromCallable(() -> tables(feedUrl(ConfigConsts.Urls.sportsStandingsUrl, "appId=" + appId)));
    }

    private static String feedUrl(int pathRes, String query) {
        // The path is an Android string resource id, resolved through the app context and passed
        // to Strings.build after the base URL, followed by "?" and the query.
        return Strings.build(ConfigConsts.Urls.baseUrl, App.get().getString(pathRes), "?", query);
    }

    private static List<DataRow> fetch(String url, String listKey) throws Exception {
        byte[] bytes = HttpClient.get().getBinary(url);
        // A missing body fails here with the URL in the message, before parse could reject the
        // null with a generic one.
        if (bytes == null) {
            throw new java.io.IOException("no answer from " + url);
        }
        // The root must be a dictionary; any other root makes this cast throw ClassCastException,
        // which also ends in onError.
        NSDictionary root = (NSDictionary) PropertyListParser.parse(bytes);
        return NSUtils.parseList(root, listKey, Collections.<String>emptyList());
    }

    /**
     * Tables: {title, highlighted: "row indexes, comma separated", header: [cells], rows: [{cells: [cells]}]}, a cell
     * being {key, value}.
     */
    private static ArrayList<ServerTable> tables(String url) throws Exception {
        ArrayList<ServerTable> tables = new ArrayList<>();
        for (DataRow row : fetch(url, "tables")) {
            ArrayList<ArrayList<KeyValueItem>> values = new ArrayList<>();
            // Each entry of "rows" holds its cells under "cells", while the header cells sit
            // directly under "header".
            for (DataRow valueRow : row.getChildren("rows")) {
                values.add(cells(valueRow.getChildren("cells")));
            }
            tables.add(new ServerTable(row.getValue("title"), cells(row.getChildren("header")), values, highlighted(row)));
        }
        return tables;
    }

    /** The highlighted rows: "highlighted" holds their indexes, comma separated. */
    private static ArrayList<String> highlighted(DataRow table) {
        ArrayList<String> rows = new ArrayList<>();
        // The regex eats spaces around commas: "0, 2,5" gives "0", "2", "5"; an empty value or
        // ",1" yields an empty piece, which the check drops, so "" gives no highlighted rows.
        for (String index : table.getValue("highlighted").split("\\s*,\\s*")) {
            if (!index.isEmpty()) {
                rows.add(index);
            }
        }
        return rows;
    }

    private static ArrayList<KeyValueItem> cells(List<DataRow> rows) {
        ArrayList<KeyValueItem> cells = new ArrayList<>();
        for (DataRow cell : rows) {
            // Each cell keeps both its column key and its text.
            cells.add(new KeyValueItem(cell.getValue("key"), cell.getValue("value")));
        }
        return cells;
    }
}
