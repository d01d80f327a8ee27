/*
 * Base class for the screen tests. Before each test it clears DatabaseManager's singleton by
 * reflection, grants location permission, and starts a MockWebServer on port 8089 that answers
 * from the responses map; after each test it shuts the server down. Helpers set a GPS fix, start
 * MainActivity and wait for its map, collect marker views, drag the map, look up logged analytics
 * hits, and drive the main looper. start must run before any helper that reads controller,
 * fragment or the map.
 */
package com.dalteria.ppm.mainFragment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalteria.ppm.DatabaseManager.DatabaseManager;
import com.dalteria.ppm.activity.MainActivity;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** A fresh database, the location permission and a backend on server_url's port for each test. */
public abstract class ScreenTestSupport {
    /**
     * The fix the ad request path and the map framing expectations are built around.
     */
    static final double PIAZZA_LAT = 38.358761, PIAZZA_LNG = 15.849208;
    Application app;
    LocationManager locationManager;
    /**
     * JUnit makes a new instance, and so a new server, for every test.
     */
    MockWebServer server = new MockWebServer();
    /** Answers by path pattern; anything else is a 404. */
    final Map<String, MockResponse> responses = new ConcurrentHashMap<>();
    ActivityController<MainActivity> controller;
    MapFragment fragment;

    @Before
    public void setUpScreen() throws Exception {
        // Nulling the static instance makes the next getInstance build a new manager for this
        // test's application.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = app.getSystemService(LocationManager.class);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Keys are regexes matched against the whole path including the query. When
                // patterns overlap, the map's iteration order picks which one answers.
                for (Map.Entry<String, MockResponse> response : responses.entrySet()) {
                    if (request.getPath().matches(response.getKey())) {
                        // The same MockResponse object answers every matching request.
                        return response.getValue();
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // The port is fixed, so start fails if something else already holds 8089.
        server.start(8089);
    }

    @After
    public void tearDownScreen() throws Exception {
        server.shutdown();
    }

    void respond(String path, int code, String body) {
        responses.put(path, new MockResponse().setResponseCode(code).setBody(body));
    }

    void setFix(double lat, double lng) {
        // Only the GPS provider's cached fix is set.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lng));
    }

    static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Uses the current time; a zero time would date the fix to the epoch.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    void start() {
        // setup drives the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The map fragment is expected to be the activity's first fragment.
        fragment = (MapFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        // googleMap is assigned only once the map is ready, so the looper is driven until it
        // appears.
        waitFor(() -> fragment.googleMap != null);
        settle();
    }

    void startAt(double lat, double lng) {
        setFix(lat, lng);
        start();
    }

    ViewGroup mapView() {
        return (ViewGroup) fragment.mapFragment.getView();
    }

    List<View> markerViews() {
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < mapView().getChildCount(); i++) {
            View child = mapView().getChildAt(i);
            // Markers appear as visible ImageView children of the map view; every other child, and
            // any hidden one, is skipped.
            if (child instanceof ImageView && child.getVisibility() == View.VISIBLE) {
                markers.add(child);
            }
        }
        return markers;
    }

    /** A user's drag of the point to the map's centre. */
    void drag(LatLng point) {
        // The point's current screen position is where the gesture starts, so the drag carries it
        // to the centre.
        android.graphics.Point start = fragment.googleMap.getProjection().toScreenLocation(point);
        float x = mapView().getWidth() / 2f, y = mapView().getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The three events share one timestamp: down at the point, then move and up at the centre.
        mapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, start.x, start.y, 0));
        mapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        mapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Whether Google Analytics logged (dry run) a hit with that parameter. */
    static boolean sentHit(String parameter) {
        // Relies on analytics writing its hits to the log under the tag GAv4.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.tag.equals("GAv4") && log.msg.contains(parameter));
    }

    /** Runs the main looper (and its clock) until the condition holds, for up to 10 s. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is 10000 ms of wall-clock time. Each turn advances the looper's clock by 50
        // ms and sleeps 10 ms of real time so background threads, such as network calls, can
        // finish.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            LockSupport.parkNanos(10000000);
        }
    }

    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // Always runs about 1 s of real time. At 10 ms of sleep per turn that is at most about 100
        // turns, moving the looper clock by up to about 5 s.
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
