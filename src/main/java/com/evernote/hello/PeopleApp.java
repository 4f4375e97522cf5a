package com.evernote.hello;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.BootstrapHelper;

import com.evernote.config.ReleaseProperties;
import com.evernote.hello.location.AmapLocationProvider;
import com.evernote.hello.location.LocationClient;
import com.evernote.hello.location.LocationProvider;
import com.evernote.hello.location.LocationTracker;
import com.evernote.hello.util.TabletDetector;
import com.evernote.sdk.util.AppUtils;

import net.hockeyapp.android.CrashManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The people app's application object. Holds what the whole process shares: the application
 * context, the background executor and the location source.
 */
public class PeopleApp extends Application {
    public static final String logTag = "PeopleApp";
    /** The crash/update service's id for this app; the same placeholder PeopleActivity uses. */
    static final String HOCKEY_APP_ID = "YOUR_HOCKEYAPP_APP_ID";

    private static PeopleApp instance;
    private static ExecutorService executor;
    private static LocationProvider locationSource;
    /**
     * Set when a sync was skipped for want of Wi-Fi, so the next connectivity change retries it.
     */
    private static volatile boolean notificationsEnabled;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ReleaseProperties.init(this);
        // As in the console: a failed account store is only logged, the rest still starts.
        try {
            AccountManager2.init(this);
        } catch (Exception e) {
            Log.e(logTag, "error initializing the AccountManager", e);
        }
        executor = Executors.newCachedThreadPool();
        // The China service's maps use the AutoNavi source, as its map screen does.
        locationSource = BootstrapHelper.isEvernoteChina() ? new AmapLocationProvider(this) : new LocationTracker(this);
        CrashManager.register(this, HOCKEY_APP_ID, new PeopleHockeyListener(this));
    }

    public static PeopleApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static LocationProvider getLocationSource() {
        return locationSource;
    }

    public static LocationClient getLocationClient() {
        return locationSource;
    }

    /**
     * The note service's host, without a scheme. The system property lets a run point it elsewhere.
     */
    public static String getServiceHost() {
        return System.getProperty("com.evernote.service.host", "www.evernote.com");
    }

    public static boolean isLargeScreen() {
        int size = getAppContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isInPhone() {
        return AppUtils.hasPhone(getAppContext());
    }

    public static boolean isInTablet() {
        return TabletDetector.isTablet2(getAppContext());
    }

    public static boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public static void setNotificationsEnabled(boolean enabled) {
        notificationsEnabled = enabled;
    }
}
