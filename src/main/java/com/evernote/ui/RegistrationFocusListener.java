/*
 * Shows or hides the error popups of the email, username and password fields as focus moves.
 * Gaining focus shows a field's popup again only when it already holds error text and the field
 * still fails its check; for email, emailError alone is also enough. Losing focus hides that
 * field's popup. When username or password gains focus, a scroll runnable is posted 200 ms later
 * to move that field near the top of the scroll view.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evernote.hello.R;

final class RegistrationFocusListener implements View.OnFocusChangeListener {
  final RegistrationFragment fragment;

  RegistrationFocusListener(final RegistrationFragment registrationFragment) {
    fragment = registrationFragment;
  }

  @Override
  public final void onFocusChange(final View view,
                                  final boolean hasFocus) {
    final int viewId = view.getId();
    boolean doScroll = false;

    if (hasFocus) {
      if (viewId == R.id.email) {
        final String text = ((EditText) view).getText().toString();

        if (fragment.emailError || (
          !TextUtils.isEmpty(fragment.emailPopup.getText()) && !fragment.validateEmail(text))) {
          fragment.emailPopup.setVisibility(View.VISIBLE);
        }
        doScroll = false;
      } else if (viewId == R.id.username) {
        final String text = ((EditText) view).getText().toString();

        // The username popup is shown again for invalid text or, if the text is valid, when
        // usernameTaken is set; an empty username never shows it again.
        if (!TextUtils.isEmpty(fragment.usernamePopup.getText()) && text != null && text.length() > 0
          && (!fragment.validateUsername(text, true) || fragment.usernameTaken)) {
          fragment.usernamePopup.setVisibility(View.VISIBLE);
        }
        doScroll = true;
      } else if (viewId == R.id.password) {
        final String text = ((EditText) view).getText().toString();

        if (!TextUtils.isEmpty(fragment.passwordPopup.getText()) && !fragment.validatePassword(text)) {
          fragment.passwordPopup.setVisibility(View.VISIBLE);
        }

        doScroll = true;
      }

      if (doScroll) {
        view.postDelayed(new RegistrationScrollRunnable(this, view), 200L);
      }
    } else if (viewId == R.id.email) {
      fragment.emailPopup.setVisibility(View.GONE);
    } else if (viewId == R.id.username) {
      fragment.usernamePopup.setVisibility(View.GONE);
    } else if (viewId == R.id.password) {
      fragment.passwordPopup.setVisibility(View.GONE);
    }
  }
}
