package com.evernote.hello.ui.capture;

import com.evernote.hello.R;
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
      // getFragmentManager().popBackStack() runs before the new fragment is handed over. The state is set to 1 before the
      // transaction chain.
      this.fragment.getFragmentManager().popBackStack();
      newFragment.setState(1);
      // The fragment is tagged with its class's simple name.
      this.fragment.getFragmentManager().beginTransaction().replace(R.id.fragment_container, newFragment, CaptureNewFragment.class.getSimpleName())
        .addToBackStack(null).commit();
    }

}
