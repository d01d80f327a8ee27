/*
 * Chooses a browser package that supports Custom Tabs and launches the prepared intent in it, or
 * defers to a caller-supplied fallback when none is found.
 */
package com.dalteria.ppm.utils.custom_tabs;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

public class CustomTabActivityHelper {
    /** Opens the URI in a custom tab where an installed browser supports them, else through the fallback. */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        // A null package list lets CustomTabsClient choose among installed browsers that support
        // Custom Tabs.
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            // With a null fallback and no supporting browser, the URI is simply not opened.
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            // Setting the package sends the intent to the chosen browser instead of a chooser.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }
}
