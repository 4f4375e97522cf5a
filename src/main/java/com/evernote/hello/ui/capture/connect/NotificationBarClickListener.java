/*
 * Handles the stop button: starts the bar's slide-out first, then forwards the same view to the
 * bar's click listener when one is set.
 */
package com.evernote.hello.ui.capture.connect;

import android.view.View;

final class NotificationBarClickListener implements View.OnClickListener {

    final NotificationBar owner;
    
    NotificationBarClickListener(NotificationBar owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View view) {
        owner.animateOut();
        if (owner.clickListener != null)
            owner.clickListener.onClick(view);
    }
               
}
