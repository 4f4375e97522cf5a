package com.evernote.hello.capture;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.ui.capture.PictureViewFragment;
import com.evernote.sdk.SettingsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class PictureViewDeleteTest {

    @Test
    public void deletingTheOnlyPhotoRemovesItsFileAndLeaves() throws Exception {
        File photo = new File(PeopleApp.getAppContext().getFilesDir(), "met.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        SettingsStore.setProfileFilled(PeopleApp.getAppContext(), true);
        PeopleActivity activity = Robolectric.buildActivity(PeopleActivity.class).setup().get();
        PictureViewFragment viewer = new PictureViewFragment(Collections.singletonList(photo.getPath()));
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, viewer, "pictures").addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();

        firstIcon(viewer.getView()).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(photo.exists());
        assertTrue(viewer.isRemoving() || !viewer.isAdded());
    }

    private static View firstIcon(View view) {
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
