/*
 * Robolectric tests of what tapping a stop's info window does with the next-transit request.
 * Departures open PoleDetailActivity with them listed, an empty list shows the no-rides dialog,
 * and a 412 shows the server's error text. Other statuses, a dropped connection and an offline
 * device each toast a different message. An answer that arrives after the activity is destroyed
 * shows nothing.
 */
package com.dalteria.ppm.mainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import com.dalteria.ppm.R;
import com.dalteria.ppm.activity.PoleDetailActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NextDeparturesTest extends ScreenTestSupport {
    /**
     * Matches any stop code from 1000 to 1009, so the answer does not depend on which marker comes
     * first.
     */
    static final String NEXT_TRANSIT = "/api/v2/atam/pole/100\\d/next-transit";

    /** Taps a stop near the fix, then its info window; gives the stop's name. */
    String tapStopInfoWindow() {
        startAt(PIAZZA_LAT, PIAZZA_LNG);
        // markerViews' child order decides which stop is tapped.
        markerViews().get(0).performClick();
        TextView title = mapView().findViewById(R.id.title);
        ((View) title.getParent()).performClick();
        settle();
        return title.getText().toString();
    }

    String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void departuresOpenTheStopsDetail() {
        respond(NEXT_TRANSIT, 200, "{\"data\":[{\"line\":\"3\",\"destination\":\"Ospedale\",\"time\":\"10:20\"}]}");
        String stop = tapStopInfoWindow();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // The started intent is built into a real activity so its title and list can be checked.
        Activity detail = Robolectric.buildActivity(PoleDetailActivity.class, intent).setup().get();
        assertEquals(stop, detail.getTitle());
        // Analytics must log a stopDetail hit for a code starting with 100.
        waitFor(() -> sentHit("el=stopDetail/100"));
        ListView list = (ListView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        // Each row joins time, line and destination with three spaces: 10:20, 3 and Ospedale.
        assertEquals("10:20   3   Ospedale", list.getAdapter().getItem(0));
    }

    @Test
    public void noDeparturesShowTheNoRidesDialog() {
        respond(NEXT_TRANSIT, 200, "{\"data\":[]}");
        tapStopInfoWindow();
        assertEquals(app.getString(R.string.no_rides), dialogMessage());
    }

    @Test
    public void a412ShowsTheServersError() {
        respond(NEXT_TRANSIT, 412, "{\"error\":\"Stop closed for works\"}");
        tapStopInfoWindow();
        assertEquals("Stop closed for works", dialogMessage());
    }

    @Test
    public void otherErrorsToastTheGenericError() {
        respond(NEXT_TRANSIT, 500, "oops");
        tapStopInfoWindow();
        assertEquals(app.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNetworkFailureToastsTheError() {
        // DISCONNECT_AT_START closes the socket before any answer, which produces an I/O failure
        // rather than an HTTP status.
        responses.put(NEXT_TRANSIT, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        tapStopInfoWindow();
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineToastsNoConnection() {
        // A null active network makes Connectivity.isOnline return false, so the tap takes the
        // offline path.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tapStopInfoWindow();
        assertEquals(app.getString(R.string.toast_text_no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerAfterLeavingTheMapIsDropped() {
        // The body is delayed 2 s so the answer is still pending when the activity is destroyed.
        // Two settles of about 1 s of real time each let it arrive before the check.
        responses.put(NEXT_TRANSIT, new MockResponse().setResponseCode(500).setBody("oops").setBodyDelay(2, TimeUnit.SECONDS));
        tapStopInfoWindow();
        controller.pause().stop().destroy();
        settle();
        settle();
        // Not even the generic error for the 500 may be toasted.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
