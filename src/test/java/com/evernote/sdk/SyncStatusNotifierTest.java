/*
 * Drives one SyncStatusNotifier through syncStarted and then syncFailed for the same LoginInfo. It
 * then reads back what Robolectric's shadows recorded: the application's last broadcast intent and
 * the notification posted under id 4. The failure is a UserException with AUTH_EXPIRED whose
 * parameter is "password", the case the notifier must treat as an expired password.
 */
package com.evernote.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.evernote.api.type.ErrorCode;
import com.evernote.api.type.UserException;
import com.evernote.client.session.LoginInfo;
import com.evernote.sdk.client.sync.SyncStatusNotifier;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** A sync refused for an expired password tells the screens it failed and posts the password-expired notification. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class SyncStatusNotifierTest {
    @Test
    public void expiredPasswordFailsTheSyncWithANotification() {
        Application app = RuntimeEnvironment.getApplication();
        LoginInfo login = new LoginInfo(true, "ana", null, "localhost", null, null, 8443);
        SyncStatusNotifier notifier = new SyncStatusNotifier(app);
        // The failure is reported after a start for the same login, the order a sync reports in.
        notifier.syncStarted(login);
        UserException expired = new UserException(ErrorCode.AUTH_EXPIRED);
        expired.setParameter("password");
        notifier.syncFailed(login, expired);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked; whatever was sent before it, for example on
        // syncStarted, is not inspected.
        assertEquals("com.evernote.hello.action.ACTION_SYNC_FAILED", sent.get(sent.size() - 1).getAction());
        // Only the presence of notification id 4 is checked, not its text or intent.
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4));
    }
}
