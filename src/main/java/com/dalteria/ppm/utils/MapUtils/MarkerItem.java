/*
 * Adapts a MarkerOptions and Pole pair to ClusterItem. Position, title, snippet and icon are read
 * back from the stored options on each call, so they follow later changes to that same
 * MarkerOptions object. The Pole is carried along for the renderer.
 */
package com.dalteria.ppm.utils.MapUtils;

import com.dalteria.ppm.dao.Pole;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;

/** A stop on the map: the marker options it was made with and its Pole. */
public class MarkerItem implements ClusterItem {
    private final MarkerOptions markerOptions;
    private final Pole pole;

    public MarkerItem(MarkerOptions markerOptions, Pole pole) {
        this.markerOptions = markerOptions;
        this.pole = pole;
    }

    @Override
    public LatLng getPosition() {
        return markerOptions.getPosition();
    }

    @Override
    public String getTitle() {
        return markerOptions.getTitle();
    }

    @Override
    public String getSnippet() {
        return markerOptions.getSnippet();
    }

    /**
     * Not part of ClusterItem; ClusterRenderer reads it to set each marker's icon.
     */
    public BitmapDescriptor getIcon() {
        return markerOptions.getIcon();
    }

    public Pole getPole() {
        return pole;
    }
}
