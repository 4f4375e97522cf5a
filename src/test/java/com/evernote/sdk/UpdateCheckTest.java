/*
 * Serves a release descriptor from a local HttpServer and points the HELLO target's autoUpdateURL
 * in the release properties at it. It then runs AutoUpdateChecker.checkAutoUpdate. The check must
 * report true, post notification 101 whose content intent opens the descriptor's updateUrl, and
 * store a positive LastUpdateCheck in the default shared preferences. The server is stopped in
 * finally, whether the check passes or throws.
 */
package com.evernote.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.evernote.common.util.AutoUpdateChecker;
import com.evernote.config.AppProperties;
import com.evernote.config.AppTarget;
import com.evernote.config.PropertiesSet;
import com.evernote.config.PropertyFile;
import com.evernote.config.ReleaseProperties;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class UpdateCheckTest {

    @Test
    public void newerReleaseIsAnnouncedWithItsDownloadLink() throws Exception {
        // Port 0 lets the system choose a free port; the chosen port is read back with
        // getAddress().getPort() when the URL is built. Backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.xml", ex -> {
            // The test relies on versionCode 99 counting as newer than the running app. The
            // updateUrl is the address the notification must later open.
            byte[] body = "<release platform=\"android\" versionName=\"9.0\" versionCode=\"99\" updateUrl=\"market://details?id=com.evernote.hello\"/>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Edits the map held by ReleaseProperties.getInstance() in place, so any later reader of
        // that instance in this process gets the local URL.
        PropertiesSet release = (PropertiesSet) ReleaseProperties.getInstance().propertySets.get(PropertyFile.RELEASE);
        ((AppProperties) release.appPropertiesByTarget.get(AppTarget.HELLO)).properties
                .put("autoUpdateURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/update.xml");
        try {
            // The notification and the preference are read only after the server has stopped. The
            // test therefore expects the fetch, the notification and the preference write to be
            // done by the time checkAutoUpdate returns.
            assertTrue(AutoUpdateChecker.checkAutoUpdate(app, -1));
        } finally {
            server.stop(0);
        }
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        assertEquals("market://details?id=com.evernote.hello", shadowOf(n.contentIntent).getSavedIntent().getDataString());
        // Any positive value passes; the exact time is not checked.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("LastUpdateCheck", 0) > 0);
    }
}
