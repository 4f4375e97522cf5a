/*
 * When the timer fires, clears the owner's levelTimer reference and does nothing else.
 */
package com.evernote.hello.ui.capture.connect;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
	final ToneDecoder owner;

	ProgressTimerTask(ToneDecoder parent) {
		owner = parent;
	}

	@Override
	public final void run() {
		owner.levelTimer = null;
	}
}
