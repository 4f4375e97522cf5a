/*
 * Decides once per process whether the device counts as a tablet and caches the answer in two
 * static fields, so later calls return it without reading the passed Context. The decision starts
 * from the screen-size bucket and then can be cleared by pixel-count and physical-diagonal checks.
 * A device reporting the TV system feature counts as a tablet outright.
 */
package com.evernote.hello.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Method;

public class TabletDetector {
    private static final String TAG = TabletDetector.class.getSimpleName();

    private static boolean tablet = false;
    /**
     * Set once a decision is stored, either by the TV shortcut or after all checks, so later calls
     * go straight to the cached answer.
     */
    private static boolean detected = false;

    public static boolean isTablet(Context context) {
        return computeTablet(context);
    }

    private static boolean computeTablet(Context context) {
        if (!detected) {
            // Verify that the device is a tablet
            int screenLayout = context.getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK;
            String screenSize = null;
            // The names feed only the log line; a size bucket outside these four logs null.
            switch (screenLayout) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    screenSize = "small";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    screenSize = "normal";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    screenSize = "large";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    screenSize = "x-large";
                    break;
            }
            String densityName = null;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int density = metrics.densityDpi;
            // Other dpi values log null but still reach the pixel checks, where only high and
            // extra-high have their own limits.
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    densityName = "low";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    densityName = "medum";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    densityName = "high";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    densityName = "x-high";
                    break;

            }

            Log.i(TAG, "Screen size is " + screenSize + " density is " + densityName);
            Log.i(TAG, "Display size: width=" + metrics.widthPixels + " height=" + metrics.heightPixels);
            Log.i(TAG, "Display size: xDpi=" + metrics.xdpi + " yDpi=" + metrics.ydpi + " scaleFactor=" + metrics.density);
            // Devices reporting the TV feature skip every size check and count as tablets.
            if (hasSystemFeature(context, "com.google.android.tv")) {
                tablet = true;
                detected = true;
                return true;
            }
            int maxSize = Math.max(metrics.heightPixels, metrics.widthPixels);
            // Large and extra-large layouts start as tablets; small and normal stay false.
            if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                    screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                tablet = true;
            // Pixel limits can only clear the flag: 1024 by 600 at high density fails the 1200
            // limit, while 1280 by 800 at high density passes.
            if (maxSize < 800 ||
                    (maxSize < 1200 && density == DisplayMetrics.DENSITY_HIGH) ||
                    (maxSize < 1600 && density == DisplayMetrics.DENSITY_XHIGH))
                tablet = false;
            try {
                // 1280 by 800 pixels at 160 dpi on both axes is 8 by 5 inches, a diagonal of about
                // 9.4, so the flag survives.
                float yInches = metrics.heightPixels / metrics.ydpi;
                float xInches = metrics.widthPixels / metrics.xdpi;

                double diagonalInches = Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));
                if (diagonalInches < 6.5)
                    tablet = false;
            } catch (Exception e) {
                // If this computation throws, the flag from the earlier checks stands.
                Log.e(TAG, "isTablet() - error calculating physical size");
            }

            detected = true;
        }
        return tablet;
    }

    private static boolean hasSystemFeature(Context context, String feature) {
        PackageManager pm = context.getPackageManager();
        boolean result;
        try {
            // Called through reflection; any failure, including a null return, yields false.
            Method hasSystemFeature = PackageManager.class.getMethod("hasSystemFeature", String.class);
            result = (Boolean) hasSystemFeature.invoke(pm, feature);
        } catch (Throwable e) {
            Log.e(TAG, "Error getting system feature");
            result = false;
        }

        return result;
    }

}
