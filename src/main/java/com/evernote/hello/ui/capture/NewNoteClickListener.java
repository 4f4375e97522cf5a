package com.evernote.hello.ui.capture;

import android.view.View;

/**
 * Implements a click listener that opens a new capture screen.
 */
final class NewNoteClickListener implements View.OnClickListener {

    final CaptureMenuFragment fragment;

    NewNoteClickListener(CaptureMenuFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Called when the view is clicked.
     *
     * @param view The view that was clicked.
     */
    @Override
    public final void onClick(View view) {
      CaptureNewFragment newFragment = new CaptureNewFragment();
      // k().c() runs before the new fragment is handed over. The state is set to 1 before the
      // transaction chain.
      this.fragment.k().c();
      newFragment.setState(1);
      // The fragment is tagged with its class's simple name.
      this.fragment.k().a().b(newFragment, CaptureNewFragment.class.getSimpleName())
        .a((String) null).a();
    }

}
