/*
 * Touch listener for suggestion rows that hides the soft keyboard from the adapter's anchor view
 * when a press starts.
 */
package com.evernote.hello.ui.adapters;

import android.view.MotionEvent;
import android.view.View;

import com.evernote.sdk.util.AppUtils;

final class AddressTouchListener implements View.OnTouchListener {
    final AddressAutoCompleteAdapter adapter;

    AddressTouchListener(AddressAutoCompleteAdapter adapter) {
        this.adapter = adapter;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        if(this.adapter.anchorView != null) {
            View anchor;
            // Acts only on action 0 (MotionEvent.ACTION_DOWN) and only while the weakly held
            // anchor is still alive. Both branches return false, so the row still receives its
            // normal click handling.
            if((anchor = (View)this.adapter.anchorView.get()) != null && event.getAction() == 0) {
                AppUtils.hideKeyboard(this.adapter.context, anchor);
            }

            return false;
        } else {
            return false;
        }
    }
}
