/*
 * Inflates the first-launch layout and gives its root a touch listener and its create-profile
 * button a click listener, both holding this fragment. The static dismiss closes the fragment
 * through b() on the value of j() and then notifies the optional DismissListener set through
 * setDismissListener.
 */
package com.evernote.hello.ui.mosaic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.hello.R;
import com.evernote.hello.ui.BaseFragment;

public class FirstUseDialog extends BaseFragment {

  DismissListener dismissListener;

  /**
   * The b() call is skipped when j() returns null, but the listener is still notified whenever one
   * is set.
   */
  static void dismiss(FirstUseDialog dialog) {
    android.support.v4.app.i host = dialog.j();
    if (host != null) {
      host.b();
    }
    if (dialog.dismissListener != null) {
      dialog.dismissListener.onDismiss();
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.first_launch_dialog, container, false);

    final View root = v.findViewById(R.id.root);
    root.setOnTouchListener(new DialogTouchListener(this));

    final View create = v.findViewById(R.id.create_profile);
    create.setOnClickListener(new CreateProfileClickListener(this));

    return v;
  }

  public final void setDismissListener(DismissListener listener) {
    dismissListener = listener;
  }

}
