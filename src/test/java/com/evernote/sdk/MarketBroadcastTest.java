/*
 * Sends AndroidCommonReceiver the upgrade and install broadcasts, naming the calling app by its
 * MarketApp ordinal. It then checks the store page URI of the activity each broadcast starts.
 */
package com.evernote.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.evernote.common.util.AndroidCommonReceiver;
import com.evernote.market.MarketApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class MarketBroadcastTest {
    private Application app;

    @Before
    public void storeAppIsInstalled() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    private Intent broadcast(String action) {
        // The calling app is named by the ordinal of MarketApp.HELLO, not by a package name.
        return new Intent(action).putExtra("EXTRA_CALLING_APP_ID", MarketApp.HELLO.ordinal());
    }

    @Test
    public void upgradeOpensThisAppsStorePage() {
        new AndroidCommonReceiver().onReceive(app, broadcast("com.evernote.common.ACTION_UPGRADE_BROADCAST"));
        // The upgrade page is checked straight after onReceive, so that start must already have
        // happened.
        assertEquals("market://details?id=com.evernote.hello", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void installOpensTheSiblingAppsStorePage() throws Exception {
        new AndroidCommonReceiver().onReceive(app, broadcast("com.evernote.common.ACTION_INSTALL_BROADCAST")
                .putExtra("EXTRA_APP_ID", MarketApp.FOOD.ordinal()));
        Intent started = null;
        // Polls up to 100 times, 20 ms apart (about 2 s in all), since the activity may be started
        // after onReceive returns.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("market://details?id=com.evernote.food", started.getDataString());
    }
}
