/*
 * Pages through its own child views, which are laid side by side, each as wide as the swiper; the
 * page shown is chosen by setting scrollX to page times width. Dragging scrolls directly with
 * scrollBy. On release, moveToPage picks a page by fling speed or by how far the scroll passed the
 * page edge, then starts a Scroller whose steps are applied by a SwiperAnimationRunnable on a new
 * thread. computeScroll is empty, so the framework's draw pass does not advance the Scroller.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

public class Swiper extends ViewGroup {
	Scroller scroller;
	private int currentPage;
	private int touchX;
	private int maxFlingVelocity;
	private PageChangeListener screenSwitchListener;
	
	Handler handler;
	Runnable scrollRunnable;
	
	private VelocityTracker velocityTracker;

	public Swiper(Context context) {
		super(context);
		initView();
	}

	public Swiper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		scroller = new Scroller(getContext());
		maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
		
		handler = new Handler();
		scrollRunnable = new SwiperScrollRunnable(this);
	}
	
	public int getCurrentPage() {
		return currentPage;
	}
	
	@Override
	public void computeScroll() {
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the spec size and height is the tallest child, so pages of different heights
		// leave empty space under the shorter ones.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;

		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			height = Math.max(child.getMeasuredHeight(), height);
		}
		
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();

		int previousChildRight = 0;
		for (int i = 0; i < childCount; i++) {
			final View child = this.getChildAt(i);
			// GONE children take no slot; each other child is placed one swiper width to the right
			// of the previous one.
			if (child.getVisibility() != GONE) {
				final int childWidth = getWidth();
				final int childHeight = child.getMeasuredHeight();
				child.layout(
						previousChildRight,
						0,
						previousChildRight + childWidth,
						childHeight);
				previousChildRight += getWidth();
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			
			if (scroller != null) {
				scroller.abortAnimation();
			}
			
			touchX = x;
			break;
			
		case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_OUTSIDE:
        	velocityTracker.addMovement(event);
        	velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

        	// Flings faster than 500 px/s decide first; a positive velocity, finger moving right,
        	// goes to the previous page.
        	if (velocityTracker.getXVelocity() > 500) {
        		moveToPage(currentPage - 1);
        	} else if (velocityTracker.getXVelocity() < -500) {
        		moveToPage(currentPage + 1);
        	} else if (getScrollX() > (currentPage + 0.2) * getWidth()) {
        		moveToPage(currentPage + 1);
        	} else if (getScrollX() < (currentPage - 0.2) * getWidth()) {
        		moveToPage(currentPage - 1);
        	} else {
        		moveToPage(currentPage);
        	}
        	
        	if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
			
        case MotionEvent.ACTION_MOVE:
            velocityTracker.addMovement(event);
            final ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // The content follows the finger one to one, a finger motion to the left scrolling
            // right.
            scrollBy((int)(touchX - event.getX()), 0);
            touchX = x;
            break;
		}
		return true;
	}
	
	private void moveToPage(int page) {
		if (page < 0) {
			page = 0;
		} else if (page > getChildCount() - 1) {
			page = getChildCount() - 1;
		}
		
		this.currentPage = page;
		
		if (screenSwitchListener != null) {		
			screenSwitchListener.onPageChanged(this.currentPage);
		}
		
		// The scroller moves from the current scroll to the page's left edge. For example, on page
		// 1 with width 800 and scrollX 1000, dx is -200, run over 400 ms.
		int pageX = page * getWidth();
		int dx = pageX - getScrollX();
		
		setScrollingCacheEnabled(true);
		
		scroller.startScroll(getScrollX(), 0, dx, 0, 400);
		new Thread(new SwiperAnimationRunnable(this)).start();
	}
	
	public void setCurrentPage(int page) {
		// Unlike moveToPage, out-of-range pages throw here instead of being clamped, the jump has
		// no animation, and the listener is not called.
		if (page >= getChildCount() || page < 0) {
			 throw new IndexOutOfBoundsException();
		}
		
		this.currentPage = page;
		scrollTo(currentPage * getWidth(), 0);
		invalidate();
	}
	
    final void setScrollingCacheEnabled(boolean enabled) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View layout = getChildAt(i);
            if (layout.getVisibility() != View.GONE) {
                layout.setDrawingCacheEnabled(enabled);
            }
        }
    }
	
	public void setOnScreenSwitchListener(PageChangeListener onScreenSwitchListener) {
		screenSwitchListener = onScreenSwitchListener;
	}
}
