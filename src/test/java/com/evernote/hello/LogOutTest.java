package com.evernote.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;

import com.evernote.client.dao2.AccountStore;
import com.evernote.sdk.SettingsStore;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Log out on the owner's page: the account and its settings go, and the app sets its restart and ends its process. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.logout") // own sandbox: log out clears the storage the other people tests share
public class LogOutTest {

    @Test
    public void logOutClearsTheAccountAndSetsTheRestart() throws Exception {
        PeopleStorage.signInAtService();
        SettingsStore.setProfileFilled(PeopleApp.getAppContext(), true);
        PeopleActivity activity = Robolectric.buildActivity(PeopleActivity.class).setup().get();
        activity.findViewById(R.id.mosaic_screen).findViewById(R.id.action_bar_icon).performClick();
        Screens.click(activity.getWindow().getDecorView(), "Log out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProcessEnd.set(true);
        try {
            // The account is cleared on a worker thread; the restart follows half a second later.
            assertThrows(ProcessEnd.class, () -> Screens.waitFor(100, () -> {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return false;
            }));
        } finally {
            ProcessEnd.set(false);
        }

        assertNull(AccountStore.getInstance().getCurrentAccount());
        assertFalse(SettingsStore.isProfileFilled(PeopleApp.getAppContext()));
        AlarmManager alarms = (AlarmManager) PeopleApp.getAppContext().getSystemService(Context.ALARM_SERVICE);
        assertEquals(PeopleActivity.class.getName(), shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }
}
