/*
 * Makes the notification bar visible as soon as its show animation starts, so the slide-in can be
 * seen; end and repeat do nothing.
 */
package com.evernote.hello.ui.capture.connect;

import android.view.View;
import android.view.animation.Animation;

final class NotificationAnimationListener implements Animation.AnimationListener {

    final NotificationBar owner;
    
    NotificationAnimationListener(NotificationBar owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {}

    @Override
    public final void onAnimationRepeat(Animation animation) {}

    @Override
    public final void onAnimationStart(Animation animation) {
        // NotificationBar.update checks this visibility to avoid animating a bar that is already
        // shown.
        owner.bar.setVisibility(View.VISIBLE);
    }
    
}
