/*
 * Caps the width a RelativeLayout is measured with at a configured pixel limit, leaving the height
 * and narrower offers untouched.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evernote.hello.StyleableAttrs;

/**
 * A RelativeLayout whose width is capped to specific value.
 */
public class MaxWidthRelativeLayout extends RelativeLayout {
    private int maxWidth;

    public MaxWidthRelativeLayout(Context context) {
    	super(context);
    	maxWidth = Integer.MAX_VALUE;
    }
    
    public MaxWidthRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.singleAttr);
        
        // Index 0 of the styled array holds the limit; if the attribute is missing, the value is
        // Integer.MAX_VALUE, meaning no cap. Recycling returns the array for reuse.
        maxWidth = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
        a.recycle();
    }
    
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Only shrinks, and only for a positive cap. The original mode is kept, so an EXACTLY
        // offer of 1080 px with a 600 px cap becomes EXACTLY 600.
        if (maxWidth > 0 && maxWidth < w) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
