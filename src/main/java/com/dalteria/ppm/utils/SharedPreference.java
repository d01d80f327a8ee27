package com.dalteria.ppm.utils;

import android.content.Context;

import com.dalteria.ppm.app.PPMApplication;

public class SharedPreference {
    public static final String PREFERENCES = "com.posytron.atam.preferences";
    public static final String TOKEN = "com.posytron.atam.token";

    /** The user is logged in while the preferences hold a session token. */
    public static boolean isUserLogged() {
        return PPMApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(TOKEN, null) != null;
    }
}
