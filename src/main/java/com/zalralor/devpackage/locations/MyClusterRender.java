package com.zalralor.devpackage.locations;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws each single location pin with its own icon (the bitmap made from the marker view);
 * clusters keep the library's numbered circles.
 */
public class MyClusterRender extends DefaultClusterRenderer<ItemMarker> {

    public MyClusterRender(Context context, GoogleMap map, ClusterManager<ItemMarker> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(ItemMarker item, MarkerOptions markerOptions) {
        // Without a bitmap the icon is left unset, so that pin keeps the map's default marker.
        // Clusters are not drawn here at all.
        if (item.icon != null) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.icon));
        }
    }
}
