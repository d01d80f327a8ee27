// Stand-in for the Google Maps SDK (see README): a marker is a small image view on the map.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    public final ImageView view;
    private final GoogleMap map;
    private LatLng position;
    private final String title, snippet;
    private Object tag;

    public Marker(GoogleMap map, MarkerOptions options, Context context) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        view = new ImageView(context);
        // Unlike the SDK, which draws its default pin when no icon is set, this needs an icon set
        // in the options.
        BitmapDescriptor icon = options.getIcon();
        if (icon.bitmap != null) {
            view.setImageBitmap(icon.bitmap);
        } else {
            view.setImageResource(icon.resourceId);
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.layout();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void remove() {
        map.remove(this);
    }
}
