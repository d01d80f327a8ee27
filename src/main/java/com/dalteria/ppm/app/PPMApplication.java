/*
 * Stores the application context in a static field at startup so code without an activity, such as
 * ServiceGenerator and ActivitiesUtils, can reach resources. getAppContext returns null until
 * onCreate runs.
 */
package com.dalteria.ppm.app;

import android.app.Application;
import android.content.Context;

public class PPMApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
