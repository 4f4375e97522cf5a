/*
 * Inflates the first-launch LinkedIn layout and gives its root a touch listener and its two
 * buttons click listeners, each holding this fragment. dismiss closes it like the plain first-use
 * dialog and notifies the optional DismissListener. connectLinkedIn hands a fresh helper a handler
 * bound to this dialog, together with the dialog itself. A LinkedInConnectListener can be stored
 * through setConnectListener.
 */
package com.evernote.hello.ui.mosaic;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.hello.R;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.hello.ui.capture.LinkedInConnectListener;
import com.evernote.hello.ui.social.LinkedInConnectHelper;

public class FirstUseLinkedInDialog extends BaseFragment {

  private static final String TAG = FirstUseLinkedInDialog.class.getSimpleName();

  DismissListener dismissListener;
  LinkedInConnectListener connectListener;
  Handler handler = null;

  static void dismiss(FirstUseLinkedInDialog dialog) {
    // The b() call is skipped when j() returns null, but a set DismissListener is still notified.
    android.support.v4.app.i host = dialog.j();
    if (host != null) {
      host.b();
    }
    if (dialog.dismissListener != null) {
      dialog.dismissListener.onDismiss();
    }
  }

  static void connectLinkedIn(FirstUseLinkedInDialog dialog) {
    LinkedInConnectHelper helper = new LinkedInConnectHelper(dialog.activity);
    // Each call builds a new handler and overwrites the field, so only the latest handler is kept
    // on the dialog.
    dialog.handler = new LinkedInConnectHandler(dialog, (byte) 0);
    // The dialog itself is passed along with the handler.
    helper.connect(dialog.handler, dialog);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.first_launch_linkedin_dialog, container, false);

    final View root = v.findViewById(R.id.root);
    root.setOnTouchListener(new LinkedInDialogTouchListener(this));

    final View create = v.findViewById(R.id.first_launch_linkedin_button);
    create.setOnClickListener(new LinkedInButtonClickListener(this));

    final View linkedin = v.findViewById(R.id.first_launch_linkedin_login_button);
    // Unlike the other listeners, this one also receives the inflated root view.
    linkedin.setOnClickListener(new LinkedInLoginClickListener(this, v));

    return v;
  }

  public final void setDismissListener(DismissListener listener) {
    dismissListener = listener;
  }

  public final void setConnectListener(LinkedInConnectListener listener) {
    this.connectListener = listener;
  }
}
