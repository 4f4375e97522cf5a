package com.evernote.hello;

import static org.junit.Assert.assertTrue;

import com.evernote.hello.ui.mosaic.MosaicOwnerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeopleActivityStartTest {
    @Test
    public void startsOnTheHomeScreen() {
        PeopleActivity activity = Robolectric.buildActivity(PeopleActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentByTag(PeopleActivity.mosaicFragmentTag) instanceof MosaicOwnerFragment);
        assertTrue(activity.findViewById(R.id.mosaic_screen).isShown());
    }
}
