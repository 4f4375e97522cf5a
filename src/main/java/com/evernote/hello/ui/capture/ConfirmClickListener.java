package com.evernote.hello.ui.capture;

import android.view.View;

/**
 * Implements a click listener that notifies the capture callback.
 */
final class ConfirmClickListener implements View.OnClickListener {

    final CaptureMenuFragment fragment;

    ConfirmClickListener(CaptureMenuFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Called when the view is clicked.
     *
     * @param view The view that was clicked.
     */
    @Override
    public final void onClick(View view) {
      // With no listener set, the click does nothing. Otherwise getFragmentManager().popBackStack() runs before onCapture is
      // called.
      if (this.fragment.listener != null) {
        this.fragment.getFragmentManager().popBackStack();
        this.fragment.listener.onCapture();
      }
    }

}
