package com.evernote.hello.actionbar;

import android.os.Handler;
import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    
    final ActionBar bar;
    final ActionItem item;
    
    ItemClickListener(ActionBar bar, ActionItem item) { 
        this.bar = bar;
        this.item = item;
    }

    @Override
    public final void onClick(final View v) {
        // Clicks on disabled items do nothing: the listener is not called and the menu is not
        // hidden.
        if (!item.isDisabled()) {
            // Disable the view to avoid repeated clicks
            v.setEnabled(false);

            // Actually perform an actions attached to the button
            final View.OnClickListener l = item.getOnClickListener();
            if (l != null) {
                // The view stays disabled for 300 ms after the click, so repeated taps in that
                // time are dropped. The menu is hidden for bar items too.
                l.onClick(v);
            }

            // Hide the more menu if showing
            bar.hideMoreMenu();

            // Enable the view again a while later
            new Handler().postDelayed(new ReenableItemRunnable(this, v), 300);
        }
    }
}
