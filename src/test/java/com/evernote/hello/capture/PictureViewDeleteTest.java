/*
 * Checks deleting pictures from the picture viewer in two cases. In the first, a person saved with
 * one PNG profile picture opens the viewer from her avatar. The third choice of the icon's dialog,
 * once confirmed, must take the viewer away and leave getProfilePictures giving null. In the
 * second, a meeting with two image attachments opens the viewer on the first row of the attachment
 * list. Confirming the delete and going back must leave one attachment, the one that
 * getAttachments gave first before the delete. firstIcon finds the first visible view with the id
 * icon.
 */
package com.evernote.hello.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.hello.PeopleStorage;
import com.evernote.hello.R;
import com.evernote.hello.Screens;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.contact.NoteRef;
import com.evernote.hello.ui.capture.PictureViewFragment;
import com.evernote.hello.ui.encounter.EncounterFragment;
import com.evernote.sdk.EncounterService;
import com.evernote.sdk.util.BitmapUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class PictureViewDeleteTest {

    @After
    public void tearDown() throws Exception {
        PeopleStorage.settle();
    }

    @Test
    public void removingTheOnlyPhotoRemovesItFromThePerson() throws Exception {
        // The session is registered for this test's user before saving through EncounterService.
        EncounterService.registerSession(PeopleStorage.signIn("pictures-user"));
        Contact met = new Contact();
        met.setDisplayAs("Ana Li");
        met.setGivenName("Ana");
        // The last argument carries the profile pictures, here one 4 by 4 PNG.
        long id = EncounterService.saveEncounter(met, null, null,
                Collections.singletonList(BitmapUtils.toPngBytes(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))));
        EncounterFragment person = Screens.openPerson(id);
        View screen = person.getView();
        // Waits until the overlay is GONE before the avatar is clicked.
        Screens.waitFor(200, () -> screen.findViewById(R.id.overlay).getVisibility() == View.GONE);
        screen.findViewById(R.id.profile_avatar).performClick();
        ShadowLooper.idleMainLooper();

        PictureViewFragment viewer = (PictureViewFragment) person.getFragmentManager()
                .findFragmentByTag(PictureViewFragment.class.getSimpleName());
        // The picture's page takes the room under the action bar.
        assertTrue(viewer.getView().findViewById(R.id.view_swiper).getHeight() > 0);
        firstIcon(viewer.getView()).performClick();
        // Remove comes after the camera and the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        // Presses the positive button of the confirmation dialog that follows the choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Either state counts as the viewer leaving, since its removal may still be under way when
        // this runs.
        assertTrue(viewer.isRemoving() || !viewer.isAdded());
        // The pictures may go only later, so they are polled for up to about ten seconds.
        Screens.waitFor(200, () -> EncounterService.getProfilePictures(id, true) == null);
        assertNull(EncounterService.getProfilePictures(id, true));
    }

    @Test
    public void deletingOneOfAMeetingsTwoPhotosKeepsTheOther() throws Exception {
        EncounterService.registerSession(PeopleStorage.signIn("attachments-user"));
        Contact met = new Contact();
        met.setDisplayAs("Ana Li");
        // Saved with no attributes or pictures; the photos are added as attachments afterwards.
        long id = EncounterService.saveEncounter(met, null, null, null);
        for (int i = 0; i < 2; i++) {
            File photo = BitmapUtils.createProfilePicFile();
            // Widths of 4 and 5 make the two files differ.
            BitmapUtils.savePngToFile(Bitmap.createBitmap(4 + i, 4, Bitmap.Config.ARGB_8888), photo);
            EncounterService.addAttachment(id, "image/jpeg", photo.getPath());
        }
        // The order getAttachments gives now is kept, to identify the one left at the end.
        List<NoteRef> before = EncounterService.getAttachments(id, null);
        EncounterFragment person = Screens.openPerson(id);
        View screen = person.getView();
        // Waits for both attachment rows before clicking the first one.
        Screens.waitFor(200, () -> ((ViewGroup) screen.findViewById(R.id.attachement_list)).getChildCount() == 2);
        // The viewer opens on the list's first photo, the one added last.
        ((ViewGroup) screen.findViewById(R.id.attachement_list)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        PictureViewFragment viewer = (PictureViewFragment) person.getFragmentManager()
                .findFragmentByTag(PictureViewFragment.class.getSimpleName());
        // Here the icon's click leads straight to the confirming button, without picking from a
        // list first.
        firstIcon(viewer.getView()).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Back leaves the viewer.
        person.getActivity().onBackPressed();
        ShadowLooper.idleMainLooper();

        // Until the meeting's resource goes, its note misses the deleted file and cannot be read.
        Screens.waitFor(200, () -> {
            try {
                return EncounterService.getAttachments(id, null).size() < 2;
            } catch (Exception deleting) {
                // A failed read counts as not done yet, so the polling goes on instead of failing.
                return false;
            }
        });
        List<NoteRef> after = EncounterService.getAttachments(id, null);
        assertEquals(1, after.size());
        // The attachment left must have the local id of the one getAttachments listed first before
        // the delete.
        assertEquals(before.get(0).getLocalId(), after.get(0).getLocalId());
    }

    private static View firstIcon(View view) {
        // Only a visible view with the id icon matches; a hidden one is passed over, but its
        // children are still searched.
        if (view.getId() == R.id.icon && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View icon = firstIcon(((ViewGroup) view).getChildAt(i));
                if (icon != null) {
                    return icon;
                }
            }
        }
        return null;
    }
}
