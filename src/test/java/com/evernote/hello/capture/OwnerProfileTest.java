/*
 * Runs through the owner's first start. The profile is filled in by hand: Done with nothing typed
 * shows the not-filled alert, and Done with a first name and email leads to the home mosaic. On
 * the owner's page, the avatar dialog's first choice starts SingleShotCameraActivity; after a
 * non-OK result it is started again on the second pick. A family name typed afterwards must be
 * stored once the activity pauses. A bitmap from the dialog's second choice then makes the avatar
 * open PictureViewFragment.
 */
package com.evernote.hello.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.client.session.LoginInfo;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.PeopleStorage;
import com.evernote.hello.R;
import com.evernote.hello.Screens;
import com.evernote.hello.SingleShotCameraActivity;
import com.evernote.hello.contact.EncounterDatabase;
import com.evernote.hello.ui.capture.CreateProfileStepTwo;
import com.evernote.hello.ui.capture.PictureViewFragment;
import com.evernote.hello.ui.mosaic.MosaicOwnerFragment;
import com.evernote.sdk.EncounterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class OwnerProfileTest {

    @Test
    public void profileFilledByHandLeadsHomeWhereACancelledCameraOpensAgainAndTheGalleryGivesTheAvatar() throws Exception {
        LoginInfo login = PeopleStorage.signIn("owner-user");

        // setup runs create, start and resume; the controller is kept so the test can pause and
        // resume the activity later.
        ActivityController<PeopleActivity> app = Robolectric.buildActivity(PeopleActivity.class).setup();
        PeopleActivity activity = app.get();
        FragmentManager fm = activity.getSupportFragmentManager();
        View manually = activity.findViewById(R.id.fill_manually);
        // Polls by hand with 100 ms sleeps, up to about ten seconds, until the fill-by-hand button
        // is shown.
        for (int i = 0; i < 100 && !manually.isShown(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        manually.performClick();
        ShadowLooper.idleMainLooper();
        View stepTwo = fm.findFragmentByTag(CreateProfileStepTwo.class.getSimpleName()).getView();

        // With the fields still empty, Done brings up an alert whose message is compared with
        // create_profile_not_filled_text.
        Screens.click(stepTwo, "Done");
        assertEquals(activity.getString(R.string.create_profile_not_filled_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) stepTwo.findViewById(R.id.first_name)).setText("Olga");
        ((EditText) stepTwo.findViewById(R.id.email)).setText("olga@example.com");
        Screens.click(stepTwo, "Done");
        for (int i = 0; i < 100 && !(fm.findFragmentByTag(PeopleActivity.mosaicFragmentTag) instanceof MosaicOwnerFragment); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The loop above ends silently on timeout, so this assert is what fails if home never
        // shows.
        assertTrue(fm.findFragmentByTag(PeopleActivity.mosaicFragmentTag) instanceof MosaicOwnerFragment);

        // The owner's page: the in-app camera, cancelled, is given back, so picked again it opens again.
        activity.findViewById(R.id.action_bar_icon).performClick();
        // clickOnItem(0) picks the dialog's first choice; each round must find a new
        // started-for-result intent aimed at SingleShotCameraActivity.
        for (int pick = 0; pick < 2; pick++) {
            activity.findViewById(R.id.my_profile_avatar).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
            assertNotNull(camera);
            assertEquals(SingleShotCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
            // The result code -10201 is neither RESULT_OK nor RESULT_CANCELED; it comes with an
            // empty intent.
            shadowOf(activity).receiveResult(camera.intent, -10201, new Intent());
        }
        // With no picture pending any more, a name typed then is saved when the app goes to the background.
        ((EditText) activity.findViewById(R.id.my_profile_family_name)).setText("Ivanova");
        // pause runs the activity's onPause; the stored owner profile is then polled for about
        // five seconds, since the save may finish later.
        app.pause();
        Screens.waitFor(100, () -> "Ivanova".equals(EncounterService.getOwnerProfile().getFamilyName()));
        assertEquals("Ivanova", EncounterService.getOwnerProfile().getFamilyName());
        // Resumed before the avatar is used again.
        app.resume();

        // A picture from the gallery becomes the avatar, which then opens the picture viewer.
        activity.findViewById(R.id.my_profile_avatar).performClick();
        // Item 1 is the dialog's second choice, after the camera at item 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picture comes back as a 300 by 300 bitmap under the data extra.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // Clicked again, now that there is a picture; the viewer is found under its class's simple
        // name.
        activity.findViewById(R.id.my_profile_avatar).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fm.findFragmentByTag(PictureViewFragment.class.getSimpleName()) != null);
    }

}
