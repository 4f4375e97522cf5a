/*
 * Animation that moves totalWeight of LinearLayout weight from the first view to the second. It
 * starts from the weights both views had when it was built, and fill-after keeps the final
 * weights.
 */
package com.evernote.hello;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public final class WeightAnimation extends Animation {
   private float firstWeight;
   private View first;
   private float secondWeight;
   private View second;
   private float totalWeight;

   public WeightAnimation(View first, View second, float totalWeight) {
      this.first = first;
      this.second = second;
      this.firstWeight = ((LinearLayout.LayoutParams)this.first.getLayoutParams()).weight;
      this.secondWeight = ((LinearLayout.LayoutParams)this.second.getLayoutParams()).weight;
      this.totalWeight = totalWeight;
      this.setFillAfter(true);
   }

   protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
      super.applyTransformation(interpolatedTime, transformation);
      // moves weight from the first view to the second one
      float delta = this.totalWeight * interpolatedTime;
      // Both views get fresh params of width 0 and height WRAP_CONTENT, so other settings of the
      // old params, such as margins, are not carried over. With weights 1 and 0 and a total of 1,
      // time 0.5 gives 0.5 each and time 1 gives 0 and 1.
      this.first.setLayoutParams(new LinearLayout.LayoutParams(0, -2, this.firstWeight - delta));
      this.second.setLayoutParams(new LinearLayout.LayoutParams(0, -2, delta + this.secondWeight));
   }
}
