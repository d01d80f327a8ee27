/*
 * Robolectric tests of MapFragment's map. They cover which stops get markers for a fix, and how
 * the camera frames a fix that is far away, missing or late. They also cover the permission
 * request and its answer, the location button's alert, toast and progress paths, panning, and
 * cluster taps. Each test starts MainActivity through ScreenTestSupport and reads the marker views
 * and the visible region.
 */
package com.dalteria.ppm.mainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalteria.ppm.R;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest extends ScreenTestSupport {
    /**
     * The stops expected near the piazza; as a TreeSet it compares equal to markedStops' result
     * whatever order the markers appear in.
     */
    static final Set<String> NEAR_PIAZZA = new TreeSet<>(List.of("Corso Garibaldi", "Piazza Italia", "Stazione", "Via Roma"));

    /** Taps each marker and reads the stop name its info window shows. */
    Set<String> markedStops() {
        Set<String> names = new TreeSet<>();
        for (View marker : markerViews()) {
            marker.performClick();
            // Clicking opens that marker's info window, and its R.id.title text is taken as the
            // stop name.
            names.add(((TextView) mapView().findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    boolean shows(double lat, double lng) {
        return fragment.googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(lat, lng));
    }

    @Test
    public void startsOnTheMapMarkingTheStopsWithin400mOfTheFix() {
        // 0.0005° of latitude is about 56 m, well inside the 400 m radius.
        startAt(PIAZZA_LAT + 0.0005, PIAZZA_LNG);
        assertEquals("PPM", controller.get().getSupportActionBar().getTitle());
        waitFor(() -> sentHit("cd=around"));
        assertEquals(NEAR_PIAZZA, markedStops());
        TextView stop = mapView().findViewById(R.id.stop);
        // The last opened info window's stop label must read Stop 100 followed by one digit.
        assertTrue(stop.getText().toString().matches("Stop 100\\d"));
    }

    @Test
    public void fixFarAwayFramesPiazzaItalia() {
        // 0.225° of latitude is about 25 km north; the test expects the camera to fall back to the
        // piazza and its four stops instead of following the fix.
        startAt(PIAZZA_LAT + 0.225, PIAZZA_LNG);
        assertTrue(shows(PIAZZA_LAT, PIAZZA_LNG));
        assertEquals(4, markerViews().size());
    }

    @Test
    public void withoutFixToastsThenFirstFixFramesAndPauseUnsubscribes() {
        // No fix was set before start.
        start();
        assertEquals(app.getString(R.string.toast_text_localization), ShadowToast.getTextOfLatestToast());
        assertTrue(markerViews().isEmpty());
        // simulateLocation delivers the fix to the registered listeners, and that first fix must
        // frame the four piazza stops.
        shadowOf(locationManager).simulateLocation(fix(PIAZZA_LAT, PIAZZA_LNG));
        settle();
        assertEquals(4, markerViews().size());
        // Pausing must leave no location listener registered.
        controller.pause();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutPermissionAsksAndTheAnswerFrames() {
        // With both permissions denied, start must request fine location first and mark nothing.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        startAt(PIAZZA_LAT, PIAZZA_LNG);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(markerViews().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by hand with request code 1 and null arrays; the grant made just
        // above is what the fragment then finds.
        fragment.onRequestPermissionsResult(1, null, null);
        settle();
        assertEquals(4, markerViews().size());
    }

    @Test
    public void fabWithLocationOffAlertsOpensSettingsAndTheReturnReframes() {
        startAt(PIAZZA_LAT, PIAZZA_LNG);
        // With location off, the fab must show the alert instead of reframing.
        shadowOf(locationManager).setLocationEnabled(false);
        controller.get().findViewById(R.id.fab).performClick();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_text_localization), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Dragging away first lets the later assertion show that returning from settings moves the
        // camera back.
        drag(new LatLng(38.375, 15.860));
        assertFalse(shows(PIAZZA_LAT, PIAZZA_LNG));
        shadowOf(locationManager).setLocationEnabled(true);
        // Delivering a result for the settings intent plays the user's return.
        shadowOf(controller.get()).receiveResult(settings, 0, null);
        settle();
        assertTrue(shows(PIAZZA_LAT, PIAZZA_LNG));
    }

    @Test
    public void fabWithoutFixToastsAndWithOneReframesOnTheUserShowingProgress() throws Exception {
        start();
        ShadowToast.reset();
        controller.get().findViewById(R.id.fab).performClick();
        assertEquals(app.getString(R.string.toast_text_localization), ShadowToast.getTextOfLatestToast());
        // optionsMenu is private, so reflection fetches it to reach the refresh item.
        Field optionsMenu = MapFragment.class.getDeclaredField("optionsMenu");
        optionsMenu.setAccessible(true);
        MenuItem refresh = ((Menu) optionsMenu.get(fragment)).findItem(R.id.action_refresh);
        // The fix is set only after start, so only the second fab press can see it.
        setFix(PIAZZA_LAT + 0.225, PIAZZA_LNG);
        controller.get().findViewById(R.id.fab).performClick();
        // While reframing, refresh carries an action view as its progress indicator, and settling
        // clears it.
        assertNotNull(refresh.getActionView());
        settle();
        assertNull(refresh.getActionView());
        // The fab turns the fallback to PIAZZAITALIA off: the camera goes to the user.
        assertTrue(shows(PIAZZA_LAT + 0.225, PIAZZA_LNG));
    }

    @Test
    public void panMarksTheStopsInTheVisibleRegion() {
        startAt(PIAZZA_LAT, PIAZZA_LNG);
        // Panning to 38.365, 15.855 must load the stops of the new visible region, Ospedale among
        // them.
        drag(new LatLng(38.365, 15.855));
        assertTrue(markedStops().contains("Ospedale"));
    }

    @Test
    public void clusterTapCentresAndZoomsIn() {
        startAt(PIAZZA_LAT, PIAZZA_LNG);
        drag(new LatLng(38.375, 15.860));
        float zoom = fragment.googleMap.getCameraPosition().zoom;
        // After every visible marker is tapped, the camera must be exactly one zoom level in and
        // still centred on the dragged-to point, within 0.001°.
        for (View marker : markerViews()) {
            marker.performClick();
        }
        CameraPosition after = fragment.googleMap.getCameraPosition();
        assertEquals(zoom + 1, after.zoom, 0.001);
        assertEquals(38.375, after.target.latitude, 0.001);
        assertEquals(15.860, after.target.longitude, 0.001);
    }
}
