/*
 * Fades a view out while shrinking the fragment's PIN container to zero height, driving the layout
 * changes from an alpha animation.
 */
package com.evernote.hello.ui.capture.connect;

import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

final class HeightCollapseAnimation extends AlphaAnimation {

  private int startHeight;
  final HelloConnectMainFragment fragment;
  
  public HeightCollapseAnimation(HelloConnectMainFragment fragment) {
      super(1.0f, 0.0f);
      this.fragment = fragment;
      // The height is read once, so the container must already be measured.
      this.startHeight = fragment.pinContainer.getMeasuredHeight();
  }

	  @Override
	  protected final void applyTransformation(float interpolatedTime, Transformation t) {
	      super.applyTransformation(interpolatedTime, t);
	      // A start height of 200 gives 150 at time 0.25, and requestLayout applies each step.
	      fragment.pinContainer.getLayoutParams().height = (int) (startHeight * (1.0f - interpolatedTime));
	      fragment.pinContainer.requestLayout();
	  }
}
