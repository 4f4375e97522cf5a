/*
 * Static helpers that create app folders and image files on external storage, query the active
 * network, and detect a launcher once per process. The storage helpers return null when external
 * storage is not mounted. The network helpers treat any failure to read network state as no
 * connection.
 */
package com.evernote.sdk.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Utility functions for storage, network connection and launcher checks.
 */
public class AppUtils {

    private static final String logTag = AppUtils.class.getName();

    private static Boolean htcLauncher;

    private static float progress = 0;

    private static String getTempDirectory() {
        // Create a folder to place captured image
        String dir = null;

        final String extDir = getExternalAppDirectory();
        // A null or empty app directory means storage is unavailable, so null is returned and no
        // Temp folder is made.
        if (!TextUtils.isEmpty(extDir)) {
            dir = extDir + "/Temp";
            File tempDir = new File(dir);
            if (!tempDir.isDirectory()) {
                // The result of mkdirs is not checked, so the path is returned even if the folder
                // could not be created.
                tempDir.mkdirs();
            }
        }

        return dir;
    }

    public static String getExternalAppDirectory() {
        String dir = null;

        // Get SD card path
        String sdcardPath = "";
        // Only mounted storage yields a directory; in every other state null is returned.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcard = Environment.getExternalStorageDirectory();
            // If the storage directory is null, sdcardPath stays empty and the path begins at
            // /Android.
            if (sdcard != null) {
                sdcardPath = sdcard.getPath();
            }

            dir = sdcardPath + "/Android/data/com.evernote.hello/files";
            File folder = new File(dir);
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
        }

        return dir;
    }

    public static boolean isNetworkUnavailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // The network counts as unavailable when there is no active network or the active one is
        // not connected.
        return !((networkInfo != null) && networkInfo.isConnected());
    }

    public static boolean isNotOnWifi(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Returns false only when the active network is connected and its type name equals WIFI,
        // ignoring case. Having no network counts as not on wifi.
        return !((networkInfo != null) && networkInfo.isConnected() && "WIFI".equalsIgnoreCase(networkInfo.getTypeName()));
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // Any exception here, such as a null manager from getSystemService, is turned into a null
        // result.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
        }

        return null;
    }

    public static boolean checkNetworkAvailable(Context context) {
        if (isNetworkUnavailable(context)) {
            // The toast uses the application context; the argument is used only for the check.
            Toast.makeText(PeopleApp.getAppContext(), R.string.network_is_unreachable, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static File createImageFile() {
        File imageFile = null;
        String tempDir = getTempDirectory();
        if (!TextUtils.isEmpty(tempDir)) {
            // File names are ENIMAGE, then the current time in milliseconds, then .jpg, placed in
            // the Temp folder.
            String timeStamp = Long.toString(System.currentTimeMillis());
            String imageFileName = tempDir + "/ENIMAGE" + timeStamp + ".jpg";
            File newFile = new File(imageFileName);
            try {
                // createNewFile returns false for an existing file, and that file is still
                // returned. Only an IOException yields null.
                newFile.createNewFile();
                imageFile = newFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return imageFile;
    }

    public static boolean isHtcLauncherActive(Context context) {
        if (htcLauncher == null) {
            // The cached flag is set to false before the query. If the query throws, later calls
            // return false without retrying the package lookup.
            htcLauncher = false;

            final PackageManager packageManager = context.getPackageManager();
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            final List homeActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (Object item : homeActivities) {
                final ResolveInfo resolveInfo = (ResolveInfo) item;
                String message = "Home activity: " + resolveInfo.activityInfo.name;

                // A home activity whose class name matches the launcher name sets the cached flag
                // to true and stops the scan.
                if ((resolveInfo.activityInfo != null) && "com.htc.launcher.Launcher".equals(resolveInfo.activityInfo.name)) {
                    htcLauncher = true;
                    break;
                }
            }
        }
        return htcLauncher;
    }
}
