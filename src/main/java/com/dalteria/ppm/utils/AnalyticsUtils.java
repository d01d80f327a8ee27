/*
 * Sends screen views and events through one shared Google Analytics tracker, built on first use
 * from the analytics XML config.
 */
package com.dalteria.ppm.utils;

import android.app.Activity;

import com.dalteria.ppm.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/** Google Analytics hits; res/xml/analytics keeps them on this machine (dry run). */
public class AnalyticsUtils {
    private static Tracker tracker;

    /**
     * Synchronized so that concurrent first calls create only one tracker. The application context
     * keeps the tracker from holding an activity.
     */
    private static synchronized Tracker getTracker(Activity activity) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(activity.getApplicationContext()).newTracker(R.xml.analytics);
        }
        return tracker;
    }

    public static void trackAnalyticsScreen(Activity activity, String screenName) {
        Tracker t = getTracker(activity);
        // The screen name stays set on the tracker, so later events from logAnalyticsEvent carry
        // it too.
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void logAnalyticsEvent(Activity activity, String category, String action, String label) {
        getTracker(activity).send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label).build());
    }
}
