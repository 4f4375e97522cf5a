/*
 * Draws the guide frame over the camera preview. On each draw it asks the form for the framing
 * rectangle and, when there is one, paints six filled bars with the form's shared paint. It sets
 * that paint's color and style first, because the paint belongs to the form. Nothing is drawn when
 * the form returns null.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceView;

/**
 * draws an area in the camera viewfinder where the user is advised to keep the memo
 * 
 **/
final class FramingRectView extends SurfaceView {

    /**
     * containing activity
     */
    private final SingleshotPreviewForm form;

    /**
     * @param form containing activity
     * @param context context
     */
    public FramingRectView(SingleshotPreviewForm form, Context context) {
        super(context);
        this.form = form;
    }

    /**
     * draw the stuff
     * 
     * @param c
     *            Canvas to draw on
     */
    @Override
    protected final void onDraw(Canvas c) {
        Log.i(SingleshotPreviewForm.tag, "onDraw()");
        Rect framingRect = form.getFramingRect();
        if (framingRect != null) {
            // Bars lie 15 px inside the top and bottom edges and are 4 px thick, and the four side
            // stubs run another 11 px inward. Example: top 100 gives a top bar from y 115 to 119
            // and a left stub from 119 to 130.
            final int cornerOffset = 15;
            final int thickness = 4;
            form.framePaint.setColor(form.frameColor);
            form.framePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            form.framePaint.setAntiAlias(false);
            form.framePaint.setStrokeWidth(1);

            // draw frame corners
            c.drawRect(framingRect.left, framingRect.top + cornerOffset, framingRect.right - 1, framingRect.top
                    + cornerOffset + thickness, form.framePaint); // top
            c.drawRect(framingRect.left, framingRect.top + cornerOffset + thickness, framingRect.left + thickness,
                    framingRect.top + cornerOffset + cornerOffset, form.framePaint); // top-left
            c.drawRect(framingRect.left, framingRect.bottom - cornerOffset - cornerOffset, framingRect.left + thickness,
                    framingRect.bottom - cornerOffset, form.framePaint); // bottom-left
            // Right-side stubs span right - 5 to right - 1, the same one-pixel inset that the
            // full-width bars use.
            c.drawRect(framingRect.right - thickness - 1, framingRect.top + cornerOffset, framingRect.right - 1,
                    framingRect.top + cornerOffset + cornerOffset, form.framePaint); // top-right
            c.drawRect(framingRect.right - thickness - 1, framingRect.bottom - cornerOffset - cornerOffset,
                    framingRect.right - 1, framingRect.bottom - cornerOffset, form.framePaint); // bottom-right
            c.drawRect(framingRect.left, framingRect.bottom - cornerOffset - thickness, framingRect.right - 1,
                    framingRect.bottom - cornerOffset, form.framePaint); // bottom
        }
    }
}
