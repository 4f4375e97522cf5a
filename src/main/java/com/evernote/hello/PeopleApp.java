package com.evernote.hello;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.evernote.client.dao2.AccessLevel;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.client.dao2.DaoOptions;
import com.evernote.client.dao2.DaoOptionsBuilder;
import com.evernote.client.dao2.EvernoteDbHelper;
import com.evernote.client.EvernoteClientCli;
import com.evernote.client.api.http.HttpEvernoteClient;
import com.evernote.client.session.SessionManager;
import com.evernote.client.sync.service.SyncService;
import com.evernote.client.dao.DaoProvider;
import com.evernote.client.dao2.UsageTracker;

import com.evernote.config.ReleaseProperties;
import com.evernote.hello.contact.AttributeTable;
import com.evernote.hello.contact.EncounterDatabaseProvider;
import com.evernote.hello.contact.EncounterGroupSchema;
import com.evernote.hello.contact.EncounterSchema;
import com.evernote.hello.contact.PlaceTable;
import com.evernote.hello.location.AmapLocationProvider;
import com.evernote.hello.location.LocationClient;
import com.evernote.hello.location.LocationProvider;
import com.evernote.hello.location.LocationTracker;
import com.evernote.hello.util.TabletDetector;
import com.evernote.sdk.client.sync.SyncStatusNotifier;
import com.evernote.sdk.util.AppUtils;

import net.hockeyapp.android.CrashManager;

import java.util.List;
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
    private static final ContactStore contactStore = new ContactStore();
    /**
     * Set when a sync was skipped for want of Wi-Fi, so the next connectivity change retries it.
     */
    private static volatile boolean notificationsEnabled;
    private static boolean storageReady;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ReleaseProperties.init(this);
        // As in the console: a failed account store is only logged, the rest still starts.
        try {
            AccountStore.init(this);
        } catch (Exception e) {
            Log.e(logTag, "error initializing the AccountStore", e);
        }
        DaoProvider.setInstance(new UsageTracker(this));
        // Sign-in and sync reach the note service through the session manager, started as the console starts it.
        SessionManager.initialize(new HttpEvernoteClient("Hello", Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID), "Android-" + Build.BRAND + '-' + Build.MODEL, getCacheDir()),
                "YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
        executor = Executors.newCachedThreadPool();
        // The China service's maps use the AutoNavi source, as its map screen does.
        locationSource = BootstrapHelper.isEvernoteChina() ? new AmapLocationProvider(this) : new LocationTracker(this);
        CrashManager.register(this, HOCKEY_APP_ID, new PeopleHockeyListener(this));
    }

    /**
     * The people app's storage: account databases that also hold the encounter tables, with
     * HelloSyncFactory handing the encounter and profile notes to EncounterDao, and the sync
     * state that broadcasts to the screens. Made once, on first use rather than in onCreate: the
     * console runs under this application too and makes its own.
     */
    public static synchronized void setUpStorage() {
        if (storageReady) {
            return;
        }
        storageReady = true;
        DaoOptions options = new DaoOptionsBuilder().withAccessLevel(AccessLevel.NO_ACCESS)
                .withHandler(new HelloSyncFactory(instance)).build();
        new EncounterDatabaseProvider(options).install();
        List schemas = EvernoteClientCli.clientSchemas(options);
        schemas.add(new EncounterSchema(options));
        schemas.add(new EncounterGroupSchema());
        schemas.add(new AttributeTable());
        schemas.add(new PlaceTable());
        EvernoteDbHelper.init(instance, 1, schemas);
        SyncService.setSyncState(new SyncStatusNotifier(instance));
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

    public static ContactStore getContactStore() {
        return contactStore;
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
        return TabletDetector.isTablet(getAppContext());
    }

    public static boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public static void setNotificationsEnabled(boolean enabled) {
        notificationsEnabled = enabled;
    }
}
