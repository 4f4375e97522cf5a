/*
 * Square camera form whose side is split into four quadrants separated by a 1% gap. The lower-left
 * quadrant shows the live camera preview, and the other three hold image views. All four quadrants
 * carry a half-transparent overlay, and a hidden focus image sits centred above them. Until
 * setCamera supplies a camera, surfaceChanged does nothing. With a camera, it restarts the preview
 * on the new holder and sets a picture size near the default photo size.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evernote.hello.R;

import java.io.IOException;
import java.util.List;

public class PreviewForm extends ViewGroup implements SurfaceHolder.Callback {

    private static final String TAG = PreviewForm.class.getSimpleName();

    private ImageView topLeftImage;
    private ImageView topRightImage;
    private ImageView bottomRightImage;
    private ImageView leftOverlay;
    private ImageView topLeftOverlay;
    private ImageView topRightOverlay;
    private ImageView bottomRightOverlay;
    private View leftPaper;
    private View rightPaper;

    private MarkerInterface previewCallback;

    private ImageView focusImage;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    /**
     * Monitor guarding camera access. It must be non-null whenever camera is, because
     * surfaceChanged synchronizes on it.
     */
    private Object cameraLock;
    private boolean previewing;

    private List supportedSizes;
    private Camera.Size pictureSize;
    /**
     * photoSize and defaultPhotoSize are set to the same value in the constructor, so
     * chooseOptimalSize targets a 1:1 ratio.
     */
    private final int photoSize;
    private final int defaultPhotoSize;
    /**
     * Side of the square form in pixels.
     */
    private int size;
    private Rect leftRect;
    private Rect topLeftRect;
    private Rect topRightRect;
    private Rect bottomRightRect;
    private Rect focusRect;
    private int gap;
    /**
     * Camera preview width divided by height; stays 0 until setCamera is given a camera.
     */
    private double previewRatio;
    private Matrix matrix;

    public PreviewForm(final Context context) {
        this(context, null);
    }

    public PreviewForm(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        defaultPhotoSize = (int) context.getResources().getDimension(R.dimen.default_photo_size);
        photoSize = defaultPhotoSize;
        // Initial side is the display height minus the margin on both sides, for example 1920 −
        // 2·40 = 1840.
        initSize(context);
        initViews();
    }

    private void initViews() {

        removeAllViews();

        leftPaper = new View(getContext());
        leftPaper.setBackgroundResource(R.drawable.papper_stub);
        rightPaper = new View(getContext());
        rightPaper.setBackgroundResource(R.drawable.papper_stub);

        topLeftImage = new ImageView(getContext());
        topRightImage = new ImageView(getContext());
        bottomRightImage = new ImageView(getContext());

        leftOverlay = new ImageView(getContext());
        topLeftOverlay = new ImageView(getContext());
        topRightOverlay = new ImageView(getContext());
        bottomRightOverlay = new ImageView(getContext());

        // setAlpha(int) takes 0–255, so 128 makes each overlay about half transparent.
        leftOverlay.setAlpha(128);
        topLeftOverlay.setAlpha(128);
        topRightOverlay.setAlpha(128);
        bottomRightOverlay.setAlpha(128);

        leftOverlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
        topLeftOverlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
        topRightOverlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bottomRightOverlay.setScaleType(ImageView.ScaleType.CENTER_CROP);

        focusImage = new ImageView(getContext());
        focusImage.setVisibility(GONE);

        surfaceView = new SurfaceView(getContext());

        // The order of the addView calls below is the drawing order, so each later child draws
        // over the camera surface and the earlier children.
        addView(surfaceView);
        addView(leftPaper);
        addView(rightPaper);
        addView(topLeftImage);
        addView(topRightImage);
        addView(bottomRightImage);
        addView(leftOverlay);
        addView(topLeftOverlay);
        addView(topRightOverlay);
        addView(bottomRightOverlay);
        addView(focusImage);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void initSize(final Context context) {
        size = context.getResources().getDisplayMetrics().heightPixels
                - context.getResources().getDimensionPixelSize(R.dimen.camera_preview_form_margin) * 2;
    }

    public void setCamera(final Camera camera, Matrix matrix, Object cameraLock) {
        this.camera = camera;
        this.matrix = matrix;
        this.cameraLock = cameraLock;
        if (this.camera != null) {
            supportedSizes = this.camera.getParameters().getSupportedPictureSizes();
            Camera.Size previewSize = this.camera.getParameters().getPreviewSize();
            // Read once here, so a later change of preview size is not reflected. Example:
            // 1280×720 gives about 1.78.
            previewRatio = (double) previewSize.width / previewSize.height;
        }
    }

    public void setPreviewCallback(final MarkerInterface callback) {
        this.previewCallback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The width spec is ignored, so the form is square by its height. resolveSize takes the
        // given size under EXACTLY and caps the computed size under AT_MOST.
        size = resolveSize(size, heightMeasureSpec);
        gap = (int) (size * 0.01);

        // Example: for size 1000 the gap is 10, and on each axis the quadrants span 0–495 and
        // 505–1000; leftRect is the lower-left one.
        leftRect = new Rect(0, (size + gap) / 2, (size - gap) / 2, size);
        topLeftRect = new Rect(0, 0, (size - gap) / 2, (size - gap) / 2);
        topRightRect = new Rect((size + gap) / 2, 0, size, (size - gap) / 2);
        bottomRightRect = new Rect((size + gap) / 2, (size + gap) / 2, size, size);

        // The focus box is 30% of the side, centred, so size 1000 gives 350–650 on both axes.
        int s = (int) (size * 0.3);
        focusRect = new Rect((size - s) / 2, (size - s) / 2, (size + s) / 2, (size + s) / 2);

        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        topLeftImage.layout(topLeftRect.left, topLeftRect.top, topLeftRect.right, topLeftRect.bottom);
        topRightImage.layout(topRightRect.left, topRightRect.top, topRightRect.right, topRightRect.bottom);
        bottomRightImage.layout(bottomRightRect.left, bottomRightRect.top, bottomRightRect.right, bottomRightRect.bottom);

        leftOverlay.layout(leftRect.left, leftRect.top, leftRect.right, leftRect.bottom);
        topLeftOverlay.layout(topLeftRect.left, topLeftRect.top, topLeftRect.right, topLeftRect.bottom);
        topRightOverlay.layout(topRightRect.left, topRightRect.top, topRightRect.right, topRightRect.bottom);
        bottomRightOverlay.layout(bottomRightRect.left, bottomRightRect.top, bottomRightRect.right, bottomRightRect.bottom);

        // The surface keeps the camera's aspect ratio at the quadrant's height by extending
        // delta/2 past each side of the square quadrant. Example: a 495-pixel quadrant with ratio
        // 1.78 gives delta 386, so the surface spans −193 to 688.
        int previewWidthDelta = (int) (leftRect.width() * (previewRatio - 1));
        surfaceView.layout(-previewWidthDelta / 2, (size + gap) / 2, leftRect.width() + previewWidthDelta / 2, size);
        // The paper views cover the surface's overflow strips left and right of the quadrant.
        leftPaper.layout(-previewWidthDelta / 2, (size + gap) / 2, 0, size);
        rightPaper.layout(leftRect.width(), (size + gap) / 2, leftRect.width() + previewWidthDelta / 2, size);

        focusImage.layout(focusRect.left, focusRect.top, focusRect.right, focusRect.bottom);
    }


    /**
     * Stops the preview, binds it to the new holder and restarts it. Camera is tested again inside
     * the lock before use.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        try {
            if (camera != null) {
                synchronized (cameraLock) {
                    if (camera != null) {
                        camera.stopPreview();
                        camera.setPreviewDisplay(holder);
                        camera.startPreview();
                        previewing = true;
                    }
                }
            }
        } catch (IOException e) {
            // If setPreviewDisplay fails, the camera is released and dropped, so the parameter
            // step below is skipped.
            if (camera != null) {
                 camera.release();
            }
            camera = null;
        }

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (supportedSizes != null) {
                // Both size arguments are equal, so a square picture with a height near the
                // default photo size is preferred.
                pictureSize = chooseOptimalSize(supportedSizes, defaultPhotoSize, photoSize);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
            try {
                // Any failure from setParameters is ignored, and the preview keeps running.
                camera.setParameters(parameters);
            } catch (Exception e) {
            }
        }
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only clears the flag; the camera is neither stopped nor released here.
        previewing = false;
    }

    /**
     * Returns the size with the height nearest h; ties keep the earlier entry because the
     * comparison is strict.
     */
    private static Camera.Size chooseOptimalSize(final List sizes, final int w, final int h) {
        double targetRatio = (double) w / h;
        if (sizes == null) {
           return null;
        }
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        for (Object size1 : sizes) {
            Camera.Size size = (Camera.Size) size1;
            // Only sizes whose ratio is within 0.1 of w/h compete. Example: w = h = 600 with
            // 800×600, 640×640 and 480×480 drops 800×600 (1.33), and 640×640 wins with a
            // difference of 40 against 120.
            if (Math.abs((double) size.width / size.height - targetRatio) > 0.1) continue;
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }

        // If no size is close enough in ratio, the ratio is ignored and the nearest height wins.
        if (optimalSize == null) {
            double minD2 = Double.MAX_VALUE;
            for (Object size1 : sizes) {
                Camera.Size size = (Camera.Size) size1;
                if (Math.abs(size.height - h) < minD2) {
                    optimalSize = size;
                    minD2 = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

}
