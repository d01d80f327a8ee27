// Stand-in for the Google Maps SDK (see README): builds the camera changes the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLng(LatLng latLng) {
        CameraUpdate update = new CameraUpdate();
        update.target = latLng;
        return update;
    }

    public static CameraUpdate zoomIn() {
        CameraUpdate update = new CameraUpdate();
        update.zoomBy = 1;
        return update;
    }

    /** Width and height 0 mean the map view's own size. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        CameraUpdate update = new CameraUpdate();
        update.bounds = bounds;
        update.width = width;
        update.height = height;
        update.padding = padding;
        return update;
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBounds(bounds, 0, 0, padding);
    }
}
