/*
 * Receives the current participant values, or null when there are none.
 */
package com.evernote.hello.ui.capture.connect;

import java.util.List;

public interface ParticipantListener {
    void onParticipantsChanged(List participants);
}
