/*
 * Shows text cut down to its maximum line count. Any outside change to the text is saved as the
 * full text and flagged. The next draw rebuilds a layout at the current width and finds where the
 * allowed lines end. When the text runs past that point, it replaces the shown text with
 * TextSplitter's pieces joined by newlines. A guard flag keeps that replacement from being taken
 * as a new full text.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evernote.sdk.util.TextSplitter;

/**
 * a drawn text field that truncates itself if it goes overboard
 * 
 *
 */
public class WrapTextView extends TextView {

    private float spacingMult = 1.0f;
    private float spacingAdd = 0.0f;
    /**
     * Read from android:maxLines in the attribute constructors, -1 when absent. It stays 0 with
     * the Context-only constructor until setMaxLines is called.
     */
    private int maxLines;
    private boolean settingText;

    private String fullText;
    private boolean pendingUpdate;

    public WrapTextView(Context context) {
        super(context);
    }

    public WrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.maxLines });
        maxLines = ta.getInt(0, -1);
        ta.recycle();
    }

    public WrapTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.maxLines });
        maxLines = ta.getInt(0, -1);
        ta.recycle();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.spacingAdd = add;
        this.spacingMult = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // settingText is true only while truncateToMaxLines calls setText. Without this check, the
        // truncated text would overwrite fullText and flag another update on every draw.
        if (!settingText) {
            // if this wasn't done in response to my own setText, save/invalidate
            fullText = text.toString();
            pendingUpdate = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pendingUpdate) {
            truncateToMaxLines();
        }
        super.onDraw(canvas);
    }

    private void truncateToMaxLines() {
        String text = fullText.trim();

        // est. most unwieldy string
        Layout layout = buildLayout(text);
        int maxUnwieldy = layout.getLineEnd(0);
        for (int i = 0; i < layout.getLineCount() - 1; ++i) {
            if (i < maxLines) {
                maxUnwieldy = Math.max(maxUnwieldy, layout.getLineEnd(i));
            } else {
                break;
            }
        }
        int cursor = maxUnwieldy;

        if (text.length() > cursor) {
            String split[] = TextSplitter.split(text, cursor, maxLines);
            if (split.length != 0) {
                StringBuffer buf = new StringBuffer(text.length());
                for (int i = 0; i < split.length; ++i) {
                    buf.append(split[i]);
                    if (i != split.length - 1) {
                        buf.append('\n');
                    }
                }
                text = buf.toString();
            }
        }
        try {
            settingText = true;
            setText(text);
        } finally {
            settingText = false;
        }
        pendingUpdate = false;
    }

    @Override
    public void setMaxLines(int maxlines) {
        maxLines = maxlines;
        super.setMaxLines(maxlines);
    }

    private Layout buildLayout(String text) {
        int width = getRight() - getLeft() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Clamped to zero rather than left negative, which happens when the view has no size yet
        // or the padding exceeds its width.
        if (width <= 0) {
            width = 0;
        }

        if (isHorizontalScrollBarEnabled()) {
            // effectively unbounded width when scrolling horizontally
            width = 1048576;
        }

        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, spacingMult, spacingAdd, false);
    }
}
