/*
 * Draws a ProgressBar as a ring in the top-left square of its bounds. A filled wedge grows
 * clockwise from the top with progress, and a centre-coloured disc covers its middle to leave a
 * ring ringWidth thick. A 2-pixel outline traces the unfilled part. Ring width and both colours
 * come from the styled attributes read in the constructor.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.evernote.hello.StyleableAttrs;

public class RoundProgress extends ProgressBar {

    /**
     * Keeps the 2-pixel outline inside the bounds, since a stroke is centred on its path and
     * extends 1 pixel to each side.
     */
    private static final int strokeInset = Math.round(1.0F);
    private RectF arcBounds = new RectF();
    private Paint paint = new Paint();

    private int ringWidth = 20;
    private boolean showTrack = true;
    private int progressColor;

    private int centerColor;

    public RoundProgress(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Read by index into StyleableAttrs.groupTwo: 0 ring width, 1 progress colour, 2 centre
        // colour. Missing attributes fall back to 20 pixels, white and black.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.groupTwo, 0, 0);

        int attrId;
        try {
            attrId = 0;
            ringWidth = styledAttributes.getDimensionPixelSize(attrId, 20);
            attrId = 1;
            progressColor = styledAttributes.getColor(attrId, Color.WHITE);
            attrId = 2;
            centerColor = styledAttributes.getColor(attrId, Color.BLACK);
        } finally {
            // Recycled in finally, so the array is returned even if a lookup throws.
            styledAttributes.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int max = getMax();

        if (max > 0 || showTrack) {
            int width = getWidth();
            int height = getHeight();
            // The square side is the shorter dimension, so a 100×80 view draws an 80-pixel circle
            // at the left edge.
            int side = width < height ? width : height;

            // Radius of the circle, which is also its centre coordinate on both axes.
            int inset = side / 2;

            paint.setAntiAlias(true);
            paint.setDither(true);

            paint.setColor(progressColor);
            if (showTrack) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                arcBounds.left = strokeInset;
                arcBounds.right = inset * 2 - strokeInset;
                arcBounds.top = strokeInset;
                arcBounds.bottom = inset * 2 - strokeInset;

                // Uses integer math before the float conversion. Progress 25 of max 100 gives 90,
                // so the outline starts at 0° (3 o'clock) and sweeps the remaining 270° back to
                // the top. With max 0 the whole circle is outlined.
                float angle = max > 0 ? getProgress() * 360 / getMax() : 0;
                canvas.drawArc(arcBounds, angle - 90, 360 - angle, false, paint);
            }

            if (max > 0) {
                arcBounds.left = 0;
                arcBounds.right = inset * 2;
                arcBounds.top = 0;
                arcBounds.bottom = inset * 2;
                paint.setStyle(Paint.Style.FILL);

                // useCenter true draws a pie wedge to the centre, starting at −90°, the top. The
                // disc below then hollows it into a ring.
                canvas.drawArc(arcBounds, -90, getProgress() * 360 / getMax(), true, paint);

                // When ringWidth reaches the radius no disc is drawn, and the wedge stays solid.
                if (ringWidth < inset) {
                    paint.setColor(centerColor);
                    canvas.drawCircle(inset, inset, inset - ringWidth, paint);
                }
            }

        }
    }

}
