/*
 * Shows adapter pages one at a time and lets the user swipe between them, keeping the page before,
 * the current page and the page after as Views and rendering each one into a ScaledBitmap. Its
 * only child is contentView, whose horizontal offset is moved by a Scroller. While a finger drags,
 * moveBy extends that Scroller; on release, moveToPage picks a target page by speed or distance
 * and starts a snap animation on a background thread. Once currentPage differs from previousPage,
 * updateViews shifts the three views and bitmaps along under pageLock and recycles the one that
 * fell out. Bitmaps are measured with the specs saved by the last onMeasure.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Adapter-backed pager that draws the current page and its neighbours from cached bitmaps.
 */
public class SmoothSwiper extends AdapterView {
	private Adapter adapter;
	private SwiperDataObserver dataObserver;
	/**
	 * updateViews compares currentPage with previousPage: if they are equal it only resets the
	 * offset, and if they differ it decides which way to shift the cached pages.
	 */
	private int currentPage;
	private int previousPage;
	/**
	 * Cached from adapter.getCount() in resetViews and used for every clamp, so it is stale until
	 * resetViews runs again.
	 */
	private int pageCount;
	
	private View leftView;
	private View rightView;
	private View currentView;
	
	ScaledBitmap leftBitmap;
	ScaledBitmap currentBitmap;
	ScaledBitmap rightBitmap;

	private int widthMeasureSpec;
	private int heightMeasureSpec;
	
	/**
	 * touchStartX stays at the ACTION_DOWN position for the distance test on release, while
	 * lastTouchX follows the finger for incremental drags.
	 */
	private int touchStartX;
	private int lastTouchX;
	private VelocityTracker velocityTracker;
	private int maxFlingVelocity;
	
	Scroller scroller;
	SwiperSurfaceView contentView;
	
	private Thread touchThread;
	private Thread scrollThread;
	
	/**
	 * Held while updateViews swaps or recycles the three bitmaps, which other threads may be
	 * reading.
	 */
	ReentrantLock pageLock;
	/**
	 * Cleared on release before touchThread is interrupted, so that thread can see the drag has
	 * ended.
	 */
	volatile boolean swiping;

	private PageChangeListener screenSwitchListener;
	
	Rect tempRect;
		
	private boolean firstLayout = true;

	public SmoothSwiper(Context context) {
		this(context, null);
		
		init();
	}

	public SmoothSwiper(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
		init();
	}
	
	public SmoothSwiper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	private void init() {
		setFocusable(true);
		setWillNotDraw(false);
		
		contentView = new SwiperSurfaceView(this, getContext());
		scroller = new Scroller(getContext());
		maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
		
		pageLock = new ReentrantLock();
		
		tempRect = new Rect();
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Unregisters from the old adapter before the field is replaced; otherwise the old adapter
		// would keep notifying this view.
		if (this.adapter != null && dataObserver != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
			dataObserver = null;
		}
		this.adapter = adapter;
		if (this.adapter != null) {
			dataObserver = new SwiperDataObserver(this);
			this.adapter.registerDataSetObserver(dataObserver);
			resetViews();
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Only GONE is mirrored; any other value, INVISIBLE included, makes the content view
		// VISIBLE.
		if (visibility == View.GONE) {
			contentView.setVisibility(View.GONE);
		} else {
			contentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Drops the cached pages and rebuilds them from the adapter.
	 */
	final void resetViews() {
		this.leftView = null;
		this.currentView = null;
		this.rightView = null;
		
		// Each bitmap is recycled before its field is cleared, because nothing else frees the
		// cached page images.
		recycleImage(leftBitmap);
		leftBitmap = null;
		
		recycleImage(currentBitmap);
		currentBitmap = null;
		
		recycleImage(rightBitmap);
		rightBitmap = null;
		
		if (adapter != null) {
			pageCount = adapter.getCount();
		} else {
			pageCount = 0;
		}
		
		// Clamps a page left past the end of a shrunken data set, e.g. currentPage 5 with 3 items
		// becomes 2, and 0 for an empty adapter. previousPage is set to match, so updateViews
		// takes the same-page branch and builds only the current view.
		if (currentPage > pageCount - 1) {
			currentPage = Math.max(pageCount - 1, 0);
			previousPage = currentPage;
		}
		
		updateViews();
	}
	
	private void recycleImage(ScaledBitmap scaledBitmap) {
		if (scaledBitmap != null && scaledBitmap.bitmap != null) {
			scaledBitmap.bitmap.recycle();
		}
	}
	
	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		// Width comes from the parent's spec, and height from the current page's measured height,
		// raised to the suggested minimum and then resolved against the specs.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		
		if (currentView == null && currentPage >= 0 && adapter != null && adapter.getCount() > currentPage) {
			currentView = adapter.getView(currentPage, null, this);
		}
		
		if (currentView != null) {
			if (currentView.getLayoutParams() == null) {
				currentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			measureChild(currentView, widthMeasureSpec, heightMeasureSpec);
			height = currentView.getMeasuredHeight();
		}
		
		height = Math.max(height, getSuggestedMinimumHeight());
		width = Math.max(width, getSuggestedMinimumWidth());
		
		width = resolveSize(width, widthMeasureSpec);
		height = resolveSize(height, heightMeasureSpec);
		
		// contentView is always measured to exactly this view's final size.
		contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		
		setMeasuredDimension(width, height);
		
		// Saved so later measureChild calls in onLayout and updateViews can measure adapter views
		// without a fresh measure pass.
		this.widthMeasureSpec = widthMeasureSpec;
		this.heightMeasureSpec = heightMeasureSpec;
	}
	
	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		if (child != null) {
			// ViewGroup.measureChild reads the child's LayoutParams, so views from the adapter
			// without any get MATCH_PARENT. A null child is ignored.
			if (child.getLayoutParams() == null) {
				child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Adapter views are never attached as children; each layout detaches everything and
		// re-adds contentView as the only child, sized to the measured size.
		removeAllViewsInLayout();
		
		addViewInLayout(contentView, 
				0, 
				new ViewGroup.LayoutParams(
						getMeasuredWidth(), 
						getMeasuredHeight()));
		
		contentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		contentView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		
		if (adapter != null) {
			if (pageCount > currentPage && currentView == null) {
				currentView = adapter.getView(currentPage, null, this);
				measureChild(currentView, widthMeasureSpec, heightMeasureSpec);
			}
			
			// Each existing page view is re-rendered on every layout, with the old bitmap recycled
			// first, so the images follow size changes.
			if (currentView != null) {
				if (currentBitmap != null) {
					recycleImage(currentBitmap);
				}
				currentBitmap = getBitmapFromView(currentView);
			}
			
			if (pageCount > currentPage + 1 && rightView == null) {
				rightView = adapter.getView(currentPage + 1, null, this);
				measureChild(rightView, widthMeasureSpec, heightMeasureSpec);
			}
			
			if (rightView != null) {
				if (rightBitmap != null) {
					recycleImage(rightBitmap);
				}
				rightBitmap = getBitmapFromView(rightView);
			}
			
			if (currentPage - 1 >= 0 && leftView == null) {
				leftView = adapter.getView(currentPage - 1, null, this);
				measureChild(leftView, widthMeasureSpec, heightMeasureSpec);
			}
			
			if (leftView != null) {
				if (leftBitmap != null) {
					recycleImage(leftBitmap);
				}
				leftBitmap = getBitmapFromView(leftView);
			}
		}
		
		// On the first layout only, the parent is asked to redraw so the new bitmaps appear.
		if (firstLayout) {
			ViewParent parent = getParent();
			if (parent != null) {
				((View) parent).postInvalidate();
			}
			firstLayout = false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
			
			// A running snap animation is stopped, and its thread is interrupted and joined for up
			// to 3 seconds, so the new drag does not compete with it for the scroller.
			if (scroller != null && !scroller.isFinished()) {
				scroller.abortAnimation();
				scrollThread.interrupt();
				try {
					scrollThread.join(3000);
				} catch (InterruptedException e) {
				}
			}
			
			lastTouchX = x;
			touchStartX = x;
			
			// A new touch thread is started for each gesture and stopped again on release.
			touchThread = new Thread(new FlingRunnable(this));
			touchThread.start();
			break;
			
		case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_OUTSIDE:
    
        	if (touchThread != null) {
        		swiping = false;
        		touchThread.interrupt();
        		try {
					touchThread.join(24);
				} catch (InterruptedException e) {
				}
        	}
        	
        	velocityTracker.addMovement(event);
        	// With units of 1000 the velocity is in pixels per second, capped at the system
        	// maximum fling speed.
        	velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

        	// A positive X velocity means the finger moved right, which goes to the previous page.
        	// Speeds over 1500 px/s win over the distance test.
        	if (velocityTracker.getXVelocity() > 1500) {
        		moveToPage(currentPage - 1, false, true);
        	} else if (velocityTracker.getXVelocity() < -1500) {
        		moveToPage(currentPage + 1, false, true);
        	} else {
	        	 // Without a fast fling, the finger must travel more than a quarter of the width.
	        	 // For example, with width 800, a drag from x 600 to x 350 covers 250 px, which is
	        	 // more than 200, so the next page is chosen.
	        	 if (touchStartX - x > 0.25 * getWidth()) {
	         		moveToPage(currentPage + 1);
	         	} else if (touchStartX - x < -0.25 * getWidth()) {
	         		moveToPage(currentPage - 1);
	         	} else {
	         		moveToPage(currentPage, false, true);
	         	}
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
            
            // Moves of 2 px or less are ignored and lastTouchX is not updated, so small moves
            // build up until they pass the threshold. The view moves by 70% of the finger's
            // motion, e.g. 10 px left gives dx 7.
            if (Math.abs(lastTouchX - x) > 2) {
				moveBy((int) ((lastTouchX - x) * 0.7), 1250);
				lastTouchX = x;
			}
            break;
		}
		return true;
	}
	
	private void moveBy(int dx, int duration) {
		// When idle, a scroll starts from the content's current offset; when a scroll is running,
		// its end point is pushed further and its duration is extended, so quick drags add
		// together smoothly.
		if (scroller.isFinished()) {
			scroller.startScroll(contentView.getOffset(), 0, dx, 0, duration);
		} else {
			scroller.extendDuration(duration);
			scroller.setFinalX(scroller.getFinalX() + dx);
		}
	}
	
	public int getCurrentPage() {
		return currentPage;
	}
	
	public void setCurrentPage(int page, boolean animate) {
		// animate true maps to immediate false, which runs the scroller animation; the
		// one-argument form below jumps at once.
		moveToPage(page, !animate, false);
	}
	
	public void setCurrentPage(int page) {
		moveToPage(page, true, false);
	}
	
	private void moveToPage(int targetPage) {
		moveToPage(targetPage, false, false);
	}
	
	private void moveToPage(int targetPage, boolean immediate, boolean fling) {
		// Clamps the target into 0 to pageCount - 1.
		if (targetPage < 0) {
			targetPage = 0;
		} else if (targetPage > pageCount - 1) {
			targetPage = pageCount - 1;
		}
		
		// updateViews is not called on the animated path: previousPage and currentPage are left
		// different so a later updateViews call knows which way to shift.
		previousPage = currentPage;

		if (immediate) {
			currentPage = targetPage;
			updateViews();
		} else {
			if (targetPage < currentPage) {
				// We are moving backwards
				moveBackwards(fling);
			} else if (targetPage > currentPage) {
				// Moving forwards
				moveForwards(fling);
			} else {
				// Already on this page
				stayOnPage();
			}
			currentPage = targetPage;
		}
		
		// The listener hears the new page at once, before any animation has finished.
		if (screenSwitchListener != null) {
			screenSwitchListener.onPageChanged(currentPage);
		}
	}
	
	private void moveBackwards(boolean fling) {
		int startX = contentView.getOffset();
		int dx = -getWidth();
		
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		
		// dx - startX makes the scroll end at -width wherever the drag left the offset. For
		// example, with width 800 and offset -300, the scroll moves by -500 and ends at -800.
		scroller.startScroll(startX, 0, dx - startX, 0, 600);

		animateScroll();
	}
	
	private void moveForwards(boolean fling) {
		int startX = contentView.getOffset();
		int dx = getWidth();
		
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		
		// Likewise ends at +width: with width 800 and offset 300, the scroll moves by 500.
		scroller.startScroll(startX, 0, dx - startX, 0, 600);
		
		animateScroll();
	}
	
	private void stayOnPage() {
		int startX = contentView.getOffset();

		if (!scroller.isFinished()) {
			// A running scroll is redirected to offset 0 and given 1200 ms more, rather than
			// restarted, which avoids a jump.
			scroller.setFinalX(0);
			scroller.extendDuration(1200);
		} else {
			scroller.startScroll(startX, 0, -startX, 0, 1200);
		}
		
		animateScroll();
	}
	
	private void animateScroll() {
		// Each animation gets its own thread, kept in scrollThread so the next ACTION_DOWN can
		// interrupt it.
		scrollThread = new Thread(new ScrollFinishRunnable(this));
		scrollThread.start();
	}
	
	final void updateViews() {
		if (currentPage == previousPage) {
			if (currentView != null) {
				// Same page: with a current view, only the offset is reset; otherwise the current
				// page is built now, when it exists.
				contentView.setOffset(0);
			} else if (currentPage < pageCount) {
				currentView = adapter.getView(currentPage, currentView, this);
				measureChild(currentView, widthMeasureSpec, heightMeasureSpec);
				currentBitmap = getBitmapFromView(currentView);
			}			
		} else {
			pageLock.lock();
			contentView.setOffset(0);
			
			// On a jump of more than one page, all three pages are rebuilt. The old views are
			// passed as convertView, and the old bitmaps are kept in locals and recycled only
			// after the fields hold the new ones.
			if (Math.abs(currentPage - previousPage) > 1) {
				// We jumped a page, just recreate the views
				ScaledBitmap currentBitmap = this.currentBitmap;
				ScaledBitmap leftBitmap = this.leftBitmap;
				ScaledBitmap rightBitmap = this.rightBitmap;
				
				if (currentPage > 0) {
					leftView = adapter.getView(currentPage - 1, leftView, this);
					measureChild(leftView, widthMeasureSpec, heightMeasureSpec);
					this.leftBitmap = getBitmapFromView(leftView);
				} else {
					leftView = null;
					this.leftBitmap = null;
				}
					
				currentView = adapter.getView(currentPage, currentView, this);
				measureChild(currentView, widthMeasureSpec, heightMeasureSpec);
				this.currentBitmap = getBitmapFromView(currentView);
				
				if (currentPage < pageCount - 1) {
					rightView = adapter.getView(currentPage + 1, rightView, this);
					measureChild(rightView, widthMeasureSpec, heightMeasureSpec);
					this.rightBitmap = getBitmapFromView(rightView);
				} else {
					rightView = null;
					this.rightBitmap = null;
				}
				
				recycleImage(leftBitmap);
				recycleImage(currentBitmap);
				recycleImage(rightBitmap);
				pageLock.unlock();
			} else {
				// Move over by one, recycle the bitmaps and create the missing one
				ScaledBitmap cacheBitmap = null;
				// One step forward, e.g. page 3 to 4: the left bitmap (page 2) is dropped, current
				// moves to left and right moves to current. The old left view is reused as
				// convertView for page 5, and on the last page right is cleared.
				if (currentPage > previousPage) {
					cacheBitmap = leftBitmap;
					View cacheView = leftView;
					leftBitmap = currentBitmap;
					currentBitmap = rightBitmap;
					leftView = currentView;
					
					currentView = rightView;
					
					// Moving forwards, create the right view from the cached view and recycle left
					if (currentPage < pageCount - 1) {
						rightView = adapter.getView(currentPage + 1, cacheView, this);
						measureChild(rightView, widthMeasureSpec, heightMeasureSpec);
						rightBitmap = getBitmapFromView(rightView);
					} else {
						rightView = null;
						rightBitmap = null;
					}
				} else {
					// One step back is the mirror image: the right bitmap is dropped, and the old
					// right view is reused for the new left page, which is none on page 0.
					cacheBitmap = rightBitmap;
					View cacheView = rightView;
					rightBitmap = currentBitmap;
					currentBitmap = leftBitmap;
					rightView = currentView;
					
					currentView = leftView;
					
					// Moving backwards, create the left view from the cached view and recycle right
					if (currentPage > 0) {
						leftView = adapter.getView(currentPage - 1, cacheView, this);
						measureChild(leftView, widthMeasureSpec, heightMeasureSpec);
						leftBitmap = getBitmapFromView(leftView);
					} else {
						leftView = null;
						leftBitmap = null;
					}
				}
				recycleImage(cacheBitmap);
				pageLock.unlock();
			}
		}
	}
	
	private ScaledBitmap getBitmapFromView(View view) {
		// Views that are not VISIBLE, and a swiper with no measured size, give null. The bitmap is
		// sized to the swiper, not to the page view.
		if (view.getVisibility() == View.VISIBLE) {
			// View must have dimensions
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			
			if (width > 0 && height > 0) {
				Bitmap.Config config = Bitmap.Config.ARGB_8888;
				int scale = 1;
				// On an out-of-memory error, the next attempt drops to ARGB_4444 and then halves
				// the size, up to scale 4. The order is 8888 at scale 1, then 4444 at scales 1, 2
				// and 4, then null. For example, 1080x1920 at scale 2 is 540x960.
				while (true) {
					try {
						Bitmap bitmap = Bitmap.createBitmap(getMeasuredWidth() / scale, getMeasuredHeight() / scale, config);
						Canvas canvas = new Canvas(bitmap);
						// The view is laid out at the bitmap's size before drawing, so its content
						// fits the reduced bitmap.
						view.layout(0, 0, getMeasuredWidth() / scale, getMeasuredHeight() / scale);
						if (!bitmap.isRecycled()) {
							view.draw(canvas);
						}
						
						ScaledBitmap scaledBitmap = new ScaledBitmap();
						scaledBitmap.bitmap = bitmap;
						scaledBitmap.scale = scale;
						
						return scaledBitmap;
					} catch (OutOfMemoryError e) {
						// OOM, try reducing the config, then the scale
						if (config != Bitmap.Config.ARGB_4444) {
							config = Bitmap.Config.ARGB_4444;
						} else if (scale < 4) {
							scale = scale * 2;
						} else {
							return null;
						}
					}
				}
			}
		}
		return null;
	}
	
	public void setOnScreenSwitchListener(PageChangeListener onScreenSwitchListener) {
		screenSwitchListener = onScreenSwitchListener;
	}
}
