package com.evernote.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evernote.hello.ui.mosaic.MosaicOwnerFragment;
import com.evernote.sdk.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PeopleActivityStartTest {
    PeopleActivity activity;

    @Before
    public void start() {
        SettingsStore.setProfileFilled(RuntimeEnvironment.getApplication(), true);
        activity = Robolectric.buildActivity(PeopleActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startsOnTheHomeScreen() {
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentByTag(PeopleActivity.mosaicFragmentTag) instanceof MosaicOwnerFragment);
        assertTrue(activity.findViewById(R.id.mosaic_screen).isShown());
    }

    @Test
    public void opensTheSettingsPageAndKeepsItsToggle() {
        activity.findViewById(R.id.mosaic_screen).findViewById(R.id.action_bar_icon).performClick();
        assertTrue(activity.findViewById(R.id.profile_screen).isShown());
        assertFalse(activity.findViewById(R.id.mosaic_screen).isShown());

        activity.findViewById(R.id.settings_tab).performClick();
        assertTrue(activity.findViewById(R.id.settings_container).isShown());
        boolean wifiOnly = SettingsStore.isWifiSyncOnly(activity);
        activity.findViewById(R.id.settings_synchronization_row).performClick();
        assertEquals(!wifiOnly, SettingsStore.isWifiSyncOnly(activity));

        activity.findViewById(R.id.profile_screen).findViewById(R.id.action_bar_icon).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mosaic_screen).getVisibility());
    }
}
