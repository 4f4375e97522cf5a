/*
 * Wraps an icon listener: the clicked view turns unclickable, the wrapped listener runs, and
 * ReenableClickRunnable restores clickability 500 ms later, blocking rapid repeat clicks.
 */
package com.evernote.hello.actionbar;

import android.os.Handler;
import android.view.View;

final class IconClickListener implements View.OnClickListener {
    final ActionBar bar;
    final View.OnClickListener l;
    IconClickListener(ActionBar bar, View.OnClickListener l) { 
        this.bar = bar;
        this.l = l;
    }
    @Override
    public final void onClick(final View v) {
        v.setClickable(false);
        l.onClick(v);
        new Handler().postDelayed(new ReenableClickRunnable(this, v), 500);
    }
}
