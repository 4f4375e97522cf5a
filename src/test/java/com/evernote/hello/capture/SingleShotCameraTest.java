/*
 * Checks SingleShotCameraActivity: its camera lock is exclusive, and a shutter click followed by a
 * successful autofocus callback returns RESULT_OK with the path of an existing picture file, then
 * finishes the activity. The lock taken at the start stays held until unlockCamera is called, so
 * the test releases it, takes it again and releases it again.
 */
package com.evernote.hello.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.evernote.hello.R;
import com.evernote.hello.SingleShotCameraActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class SingleShotCameraTest {

    @Test
    public void takesOnePictureAndHandsBackItsFile() {
        // Registers camera info for id 0 with the shadow, so the activity has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        assertTrue(SingleShotCameraActivity.tryLockCamera());
        // A second tryLockCamera while the lock is held returns false, so the lock cannot be taken
        // twice.
        assertFalse(SingleShotCameraActivity.tryLockCamera());

        SingleShotCameraActivity camera = Robolectric.buildActivity(SingleShotCameraActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        camera.findViewById(R.id.shutter_button).performClick();
        // Reads the activity's private camera field by reflection to reach the device the activity
        // opened.
        Camera device = ReflectionHelpers.getField(camera, "camera");
        // The shadow reports a successful focus to the callback registered on that device, which
        // the real hardware would otherwise do.
        shadowOf(device).invokeAutoFocusCallback(true, device);

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(new File(shadowOf(camera).getResultIntent().getStringExtra("PICTURE_PATH_EXTRA")).exists());
        assertTrue(camera.isFinishing());
        SingleShotCameraActivity.unlockCamera();
        // Succeeds only because unlockCamera above released the lock.
        assertTrue(SingleShotCameraActivity.tryLockCamera());
        SingleShotCameraActivity.unlockCamera();
    }
}
