package com.evernote.hello;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.evernote.hello.ui.widgets.SingleshotPreviewForm;
import com.evernote.sdk.util.BitmapUtils;

import java.io.File;

/**
 * In-app camera that takes one picture. Returns -1 with its path in PICTURE_PATH_EXTRA, or -10201
 * on cancel. Callers take the lock with tryLockCamera() before starting it and give it back with
 * unlockCamera() when the result arrives.
 */
public class SingleShotCameraActivity extends Activity {

    private static boolean cameraLocked;

    SingleshotPreviewForm previewForm;
    View switchCameraButton;
    boolean startWithFrontCamera;
    private Camera camera;

    /** False while another screen has the camera open. */
    public static synchronized boolean tryLockCamera() {
        if (cameraLocked) {
            return false;
        }
        cameraLocked = true;
        return true;
    }

    public static synchronized void unlockCamera() {
        cameraLocked = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_shot_camera);
        startWithFrontCamera = getIntent().getBooleanExtra("INITIAL_CAMERA_EXTRA", false);
        previewForm = (SingleshotPreviewForm) findViewById(R.id.camera_preview);
        previewForm.setPreviewCallback(new PictureCapturedCallback(this));
        findViewById(R.id.shutter_button).setOnClickListener(new ShutterClickListener(this));
        findViewById(R.id.cancel_button).setOnClickListener(new CancelResultClickListener(this));
        switchCameraButton = findViewById(R.id.switch_camera_button);
        switchCameraButton.setOnClickListener(new ToggleClickListener(this));
        switchCameraButton.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reopenCamera();
        previewForm.refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    /** Opens the front or back camera as startWithFrontCamera says, the first one if it has none. */
    final void reopenCamera() {
        releaseCamera();
        int facing = startWithFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        Camera.getCameraInfo(id, info);
        camera = Camera.open(id);
        previewForm.setCamera(camera, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, info.orientation);
        previewForm.post(new ReenableShutterRunnable(this));
    }

    private void releaseCamera() {
        previewForm.setClickable(false);
        if (camera != null) {
            previewForm.setCamera(null, false, 0);
            camera.release();
            camera = null;
        }
    }

    /** Writes the picture as a JPEG file and returns its path. */
    final String saveBitmap(Bitmap bitmap) {
        File file = BitmapUtils.createProfilePicFile();
        BitmapUtils.saveJpeg(bitmap, file.getAbsolutePath());
        return file.getAbsolutePath();
    }
}
