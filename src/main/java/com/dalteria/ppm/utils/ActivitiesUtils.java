/*
 * Converts density-independent pixels to screen pixels using the application's display metrics.
 */
package com.dalteria.ppm.utils;

import android.util.DisplayMetrics;

import com.dalteria.ppm.app.PPMApplication;

public class ActivitiesUtils {
    public static float convertDpToPixel(float dp) {
        DisplayMetrics metrics = PPMApplication.getAppContext().getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so at 480 dpi, 16 dp gives 16 × 3 = 48 px. The float cast keeps
        // 240/160 at 1.5 instead of 1.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
