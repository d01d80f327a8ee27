// Stand-in for the Google Maps SDK (see README): Web-Mercator maths between LatLng and the
// map view's pixels for one camera (target at the view's centre, 256 * 2^zoom px world).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double world, centerX, centerY;
    private final int width, height;

    Projection(LatLng target, float zoom, int width, int height) {
        world = 256 * Math.pow(2, zoom);
        centerX = x(target.longitude, world);
        centerY = y(target.latitude, world);
        this.width = width;
        this.height = height;
    }

    static double x(double longitude, double world) {
        return (longitude + 180) / 360 * world;
    }

    static double y(double latitude, double world) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(x(latLng.longitude, world) - centerX + width / 2.0),
                (int) Math.round(y(latLng.latitude, world) - centerY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double px, double py) {
        double mx = (px - width / 2.0 + centerX) / world;
        double my = (py - height / 2.0 + centerY) / world;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
    }

    /**
     * The SDK's VisibleRegion also carries the four corner points; here only latLngBounds is set,
     * from the bottom-left and top-right pixels.
     */
    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreen(0, height), fromScreen(width, 0)));
    }
}
