/*
 * Customises the clustering library's default renderer for MarkerItem. onBeforeClusterItemRendered
 * works on the options before the single item's marker exists, and onClusterItemRendered works on
 * the marker once it has been created. Clusters of several items keep the default rendering.
 */
package com.dalteria.ppm.utils.MapUtils;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/** Draws each stop with its item's icon; its marker's tag is the stop's code. */
public class ClusterRenderer extends DefaultClusterRenderer<MarkerItem> {
    public ClusterRenderer(Context context, GoogleMap map, ClusterManager<MarkerItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(MarkerItem item, MarkerOptions markerOptions) {
        markerOptions.icon(item.getIcon());
    }

    @Override
    protected void onClusterItemRendered(MarkerItem item, Marker marker) {
        // The tag is what lets a click handler holding only the Marker find its Pole.
        marker.setTag(item.getPole().getCode());
    }
}
