/*
 * Shows a status message by fading it in over 500 ms and hides it by sliding it down by its own
 * height over 3 seconds before setting it GONE. viewState holds the current step: 1 hidden, 2
 * shown, 3 hiding, 4 showing. showView and hideView only start an animation from a suitable state,
 * and the animation callbacks finish the change. The view starts GONE each time it is attached.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class SyncStatusView extends TextView {
	
	private int viewState = 1;
	
	public SyncStatusView(Context context) {
		super(context);
	}

	public SyncStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setVisibility(GONE);
	}
	
	public void showView() {
		setVisibility(VISIBLE);
		// Calls while already showing or shown do not restart the fade.
		if (viewState == 3 || viewState == 1) { // Hiding or Hidden
			Animation alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(500);
			setAnimation(alphaAnimation);
			viewState = 4; // Showing
			alphaAnimation.start();
		}
	}
	
	public void hideView() {
		if (viewState == 4 || viewState == 2) { // Showing or Shown
			Animation translateAnimation = new TranslateAnimation(0, 0, 0, getMeasuredHeight());
			translateAnimation.setDuration(3000);
			setAnimation(translateAnimation);
			viewState = 3; // Hiding
			translateAnimation.start();
		}
	}

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
		
		if (viewState == 4) { // Showing
			setVisibility(VISIBLE);
		}
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		
		if (viewState == 4) { // Showing
			viewState = 2; // Shown
		} else if (viewState == 3) { // Hiding
			// Visibility becomes GONE only after the slide ends, so the text stays visible while
			// it moves out.
			setVisibility(GONE);
			viewState = 1; // Hidden
		}
	}	
}
