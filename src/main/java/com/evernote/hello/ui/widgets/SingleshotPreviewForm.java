/*
 * Lays a SurfaceView under a FramingRectView and drives the Camera given to setCamera. The preview
 * starts when the surface is created or refresh is called and stops when the surface is destroyed;
 * previewing tracks this so takeShot only acts while a preview runs. takeShot starts autofocus
 * with a PreviewAutoFocusCallback holding this form, and takePicture requests the JPEG with a
 * PhotoSaveCallback holding it likewise.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.evernote.hello.R;

import java.io.File;
import java.io.IOException;

/**
 * Camera preview with a framing rectangle; takeShot() focuses, takes one picture and hands the
 * square, upright bitmap to the preview callback.
 */
public class SingleshotPreviewForm extends FrameLayout implements SurfaceHolder.Callback {

    static final String tag = SingleshotPreviewForm.class.getSimpleName();

    final Paint framePaint = new Paint();
    final int frameColor = Color.WHITE;
    final SurfaceView surfaceView;
    final int targetWidth;
    final int targetHeight;
    final Matrix transform = new Matrix();
    Bitmap shotBitmap;
    Bitmap bitmap;
    BitmapCallback previewCallback;

    private Camera camera;
    private int rotation;
    private boolean previewing;

    public SingleshotPreviewForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The output is square: width and height both come from one dimension resource, converted
        // to pixels and truncated to int.
        targetWidth = targetHeight = (int) context.getResources().getDimension(R.dimen.default_photo_size);
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
        // Added after the surface view, so the framing rectangle is drawn above the preview.
        addView(new FramingRectView(this, context));
        surfaceView.getHolder().addCallback(this);
    }

    public final void setPreviewCallback(BitmapCallback callback) {
        previewCallback = callback;
    }

    /**
     * The front camera's picture is mirrored; rotation turns the picture upright.
     */
    public final void setCamera(Camera camera, boolean front, int rotation) {
        this.camera = camera;
        this.rotation = rotation;
        // Reset first so a back camera set after a front one loses the mirror; setScale(-1, 1)
        // flips horizontally only.
        transform.reset();
        if (front) {
            transform.setScale(-1, 1);
        }
    }

    /** Shows the preview again on the current camera. */
    public final void refresh() {
        surfaceView.setVisibility(VISIBLE);
        startPreview(surfaceView.getHolder());
    }

    public final void takeShot() {
        // Without a camera or a running preview the call does nothing, so no shot is started
        // before surfaceCreated or after surfaceDestroyed.
        if (camera != null && previewing) {
            camera.autoFocus(new PreviewAutoFocusCallback(this));
        }
    }

    final void takePicture() {
        // camera is not null-checked here, so it must already be set; the shutter and raw
        // callbacks are null and only the JPEG result is handled.
        camera.takePicture(null, null, new PhotoSaveCallback(this));
    }

    /** Centered square of four fifths of the shorter side. */
    final Rect getFramingRect() {
        // Example: a 1080 by 1920 view gives side 1080 * 4 / 5 = 864 and the rectangle (108, 528,
        // 972, 1392); a view not yet laid out gives side 0 and null.
        int side = Math.min(getWidth(), getHeight()) * 4 / 5;
        if (side == 0) {
            return null;
        }
        return new Rect((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2);
    }

    final File prepareFileToWrite(File dir, int index) {
        // Any earlier file of the same name is deleted so the new picture starts from an empty
        // file; index keeps files of different shots apart.
        File file = new File(dir, "singleshot_" + index + ".jpg");
        dir.mkdirs();
        file.delete();
        return file;
    }

    final Bitmap rotateBitmap(Bitmap source) {
        // Null or recycled input gives null instead of throwing; otherwise the whole bitmap is
        // turned by the angle given to setCamera, with filtering.
        if (source == null || source.isRecycled()) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                previewing = true;
            } catch (IOException e) {
                // no preview; the shutter stays idle until a preview runs
                previewing = false;
                Log.e(tag, "Could not set preview display", e);
            }
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before the preview stops so takeShot ignores requests once the surface is gone.
        previewing = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
