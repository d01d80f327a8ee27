/*
 * Robolectric tests of where the go-to-parking button leads. When logged out it opens the sticker
 * walkthrough, and when the database holds a parking that has not ended it opens that parking's
 * detail. When the only parking has already ended it opens the three-tab new-parking flow with a
 * fresh address singleton. goToParking writes the token and parking row, clicks the button, and
 * builds whatever activity the click started.
 */
package com.dalteria.ppm.mainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalteria.ppm.DatabaseManager.DatabaseManager;
import com.dalteria.ppm.R;
import com.dalteria.ppm.dao.Parking;
import com.dalteria.ppm.mainFragment.parking.AddressDataSingleton;
import com.dalteria.ppm.utils.SharedPreference;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParkingTest extends ScreenTestSupport {
    /** Logs in with a parking that ends in endsIn ms (null: logged out), taps go-to-parking and opens what it starts. */
    Activity goToParking(Long endsIn) throws Exception {
        start();
        if (endsIn != null) {
            // A non-null TOKEN is what SharedPreference.isUserLogged checks, and commit writes it
            // synchronously before the click.
            app.getSharedPreferences(SharedPreference.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(SharedPreference.TOKEN, "session").commit();
            long now = System.currentTimeMillis();
            DatabaseManager.getInstance(app).getDaoSession().getParkingDao()
                    .insert(new Parking(null, "Via Roma 12", new Date(now - 3600000), new Date(now + endsIn)));
        }
        controller.get().findViewById(R.id.go_to_parking).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // The class comes from the intent's component, so the same helper serves whichever screen
        // opens.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void loggedOutOpensTheStickerWalkthrough() throws Exception {
        ViewPager pager = goToParking(null).findViewById(R.id.pager);
        // The walkthrough is expected to have seven pages.
        assertEquals(7, pager.getAdapter().getCount());
    }

    @Test
    public void loggedInWithAnActiveParkingOpensItsDetail() throws Exception {
        Activity detail = goToParking(3600000L);
        TextView text = (TextView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Via Roma 12"));
    }

    @Test
    public void loggedInWithoutOneResetsTheAddressAndShowsTheThreeTabs() throws Exception {
        AddressDataSingleton before = AddressDataSingleton.getInstance();
        PagerAdapter tabs = ((ViewPager) goToParking(-60000L).findViewById(R.id.pager)).getAdapter();
        // A different instance after the flow shows the address data was replaced rather than
        // reused.
        assertNotSame(before, AddressDataSingleton.getInstance());
        assertEquals(3, tabs.getCount());
        assertEquals("Vehicle", tabs.getPageTitle(0));
        assertEquals("Duration", tabs.getPageTitle(2));
    }
}
