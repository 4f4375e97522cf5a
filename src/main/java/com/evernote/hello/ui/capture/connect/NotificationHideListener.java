package com.evernote.hello.ui.capture.connect;

import android.view.View;
import android.view.animation.Animation;

final class NotificationHideListener implements Animation.AnimationListener {

    final NotificationBar owner;

    NotificationHideListener(NotificationBar owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animation animation) {}

    @Override
    public final void onAnimationRepeat(Animation animation) {}

    /**
     * The bar is hidden once it has slid out, so the next update animates it in again.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        owner.bar.setVisibility(View.GONE);
    }
}
