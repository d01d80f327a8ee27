// Stand-in for the Google Maps SDK (see README): camera changes apply at once, a drag pans, a
// marker tap runs the click listener and, unless consumed, shows the info window.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final FrameLayout view;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private View infoWindow;
    private Marker infoWindowMarker;

    GoogleMap(FrameLayout mapView) {
        view = mapView;
        view.setOnTouchListener(new View.OnTouchListener() {
            private float lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only one-finger drags pan here; unlike the SDK, pinch, double-tap and fling
                // neither zoom nor scroll.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (onCameraMoveStartedListener != null) {
                        onCameraMoveStartedListener.onCameraMoveStarted(1); // REASON_GESTURE
                    }
                    target = getProjection().fromScreen(view.getWidth() / 2.0 - event.getX() + lastX,
                            view.getHeight() / 2.0 - event.getY() + lastY);
                    layout();
                } else if (event.getAction() == MotionEvent.ACTION_UP && onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    /**
     * Returns a fresh object whose setter does nothing; the SDK's settings control the map's
     * built-in buttons and gestures.
     */
    public UiSettings getUiSettings() {
        return new UiSettings();
    }

    /**
     * Ignored here; the SDK shows the my-location layer and needs location permission for it.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * Unlike the SDK, the change applies at once with no animation, and onFinish then onCameraIdle
     * run before this returns.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(3); // REASON_DEVELOPER_ANIMATION
        }
        if (update.target != null) {
            target = update.target;
        }
        zoom = Math.min(21, zoom + update.zoomBy);
        if (update.bounds != null) {
            fit(update.bounds, update.width > 0 ? update.width : view.getWidth(),
                    update.height > 0 ? update.height : view.getHeight(), update.padding);
        }
        layout();
        if (callback != null) {
            callback.onFinish();
        }
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the padding. */
    private void fit(LatLngBounds bounds, int width, int height, int padding) {
        double west = Projection.x(bounds.southwest.longitude, 256), east = Projection.x(bounds.northeast.longitude, 256);
        double north = Projection.y(bounds.northeast.latitude, 256), south = Projection.y(bounds.southwest.latitude, 256);
        double scale = Math.min((width - 2.0 * padding) / (east - west), (height - 2.0 * padding) / (south - north));
        zoom = (float) Math.max(2, Math.min(21, Math.log(scale) / Math.log(2)));
        target = new Projection(new LatLng(0, 0), 0, 256, 256).fromScreen((west + east) / 2, (north + south) / 2);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options, view.getContext());
        marker.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the SDK, an unconsumed click only shows the info window; the SDK also
                // centres the camera on the marker.
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                }
            }
        });
        markers.add(marker);
        view.addView(marker.view, new FrameLayout.LayoutParams(-2, -2)); // wrap content
        layout();
        return marker;
    }

    public void remove(Marker marker) {
        markers.remove(marker);
        view.removeView(marker.view);
        if (marker == infoWindowMarker) {
            view.removeView(infoWindow);
            infoWindowMarker = null;
        }
    }

    private void showInfoWindow(final Marker marker) {
        view.removeView(infoWindow);
        // getInfoContents is never asked here, and the fallback shows only the title; the SDK
        // tries the contents next, and its default window also shows the snippet.
        infoWindow = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (infoWindow == null) {
            infoWindow = new TextView(view.getContext());
            ((TextView) infoWindow).setText(marker.getTitle());
        }
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoWindowMarker = marker;
        view.addView(infoWindow, new FrameLayout.LayoutParams(-2, -2));
        layout();
    }

    /** Places each marker's view on its point; the info window stands above its marker. */
    public void layout() {
        Projection projection = getProjection();
        for (Marker marker : markers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            marker.view.setTranslationX(point.x - marker.view.getDrawable().getIntrinsicWidth() / 2f);
            marker.view.setTranslationY(point.y - marker.view.getDrawable().getIntrinsicHeight());
            if (marker == infoWindowMarker) {
                infoWindow.setTranslationX(point.x);
                infoWindow.setTranslationY(marker.view.getTranslationY() - infoWindow.getHeight());
            }
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
