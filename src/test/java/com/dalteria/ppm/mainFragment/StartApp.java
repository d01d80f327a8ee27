/*
 * A single Robolectric test builds MainActivity with fine location granted and a GPS fix at
 * 38.3588, 15.8493. It lets about six seconds of real time pass, then walks the view tree depth
 * first and prints what it finds to standard output.
 */
package com.dalteria.ppm.mainFragment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteria.ppm.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part: the location permission, a fix near the stops, the start; then it shows the screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                ScreenTestSupport.fix(38.3588, 15.8493));
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // Six settles of about 1 s each give map setup and network loads time to finish.
        for (int i = 0; i < 6; i++) {
            ScreenTestSupport.settle();
        }
        print(screen);
    }

    /** Visible texts, and images by id (a map marker has none). */
    static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageView && view.isShown()) {
            // Ids of 0 or below, View.NO_ID among them, have no resource entry name to look up.
            System.out.println("[" + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "marker") + "]");
        }
        // Every child of a ViewGroup is visited whatever its visibility; hidden ones print nothing
        // because isShown is false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
