/*
 * Turns sign-in and sign-out result messages into a selection update on the owning account screen,
 * based on whether its source's connector now reports loaded.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.os.Handler;
import android.os.Message;

final class LinkedInHandler extends Handler {

  final LinkedInAccountScreen owner;

  LinkedInHandler(final LinkedInAccountScreen owner) {
    this.owner = owner;
  }
  
  @Override
  public final void handleMessage(final Message message) {
    switch (message.what) {
      // results of the sign-in (703) and sign-out (704) requests
      case 703:
      case 704:
        // Both results read the connector's current state rather than the message payload, so one
        // branch serves both. Any other message code is ignored.
        owner.onSelectedChanged(owner.getSource().getConnector().isLoaded());
        break;
    }
  }}
