/*
 * Takes the picture as soon as the camera's autofocus attempt finishes, whether or not focus
 * succeeded, by calling back into the containing form.
 */
package com.evernote.hello.ui.widgets;

import android.hardware.Camera;

final class PreviewAutoFocusCallback implements Camera.AutoFocusCallback {

    private final SingleshotPreviewForm form;

    /**
     * @param form
     *            containing activity
     */
    PreviewAutoFocusCallback(SingleshotPreviewForm form) {
        super();
        this.form = form;
    }
    
    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        form.takePicture();
    }

}
