package com.zalralor.devpackage.locations;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterItem;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

/**
 * A location's pin for the clustered map: its place, its icon (drawn from the marker view) and
 * its row. The snippet is the JSON of a MarkerSnippet, as the pin's balloon reads it: the
 * location's name over the address text the map built, and its icon url.
 */
public class ItemMarker implements ClusterItem {
    private final LatLng position;
    public final Bitmap icon;
    public final DataRow item;
    private final String snippet;

    /**
     * item must not be null. Name "A" and address "B" give the balloon title "A\nB"; with no name
     * it is only "B".
     */
    public ItemMarker(LatLng position, Bitmap icon, String addressText, DataRow item) {
        this.position = position;
        this.icon = icon;
        this.item = item;
        String name = item.getValue(LocationsModel.NAME);
        String balloonTitle = TextUtils.isEmpty(name) ? addressText : Strings.build(name, "\n", addressText);
        // Built once here, so later changes to the row miss the snippet, while getTitle reads the
        // name each time.
        this.snippet = new Gson().toJson(new MarkerSnippet(balloonTitle, item.getValue(LocationsModel.ICON_IMGURL)));
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return item.getValue(LocationsModel.NAME);
    }

    @Override
    public String getSnippet() {
        return snippet;
    }
}
