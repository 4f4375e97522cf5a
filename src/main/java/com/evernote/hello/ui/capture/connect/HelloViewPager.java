/*
 * ViewPager with a switch for swiping: while swiping is disabled, the pager neither intercepts nor
 * handles touches, so dragging between pages stops but child views still get events.
 */
package com.evernote.hello.ui.capture.connect;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HelloViewPager extends ViewPager {

	private boolean swipeEnabled = true;

	public HelloViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.swipeEnabled ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return this.swipeEnabled ? super.onInterceptTouchEvent(event) : false;
	}
	
	/**
	 * Swiping starts enabled, and a change applies from the next touch event.
	 */
	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

}
