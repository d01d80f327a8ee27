// Stand-in for the Google Maps SDK (see README): a camera change, applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    LatLng target;
    float zoomBy;
    LatLngBounds bounds;
    int width, height, padding;
}
