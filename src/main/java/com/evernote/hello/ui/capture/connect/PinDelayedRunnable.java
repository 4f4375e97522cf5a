/*
 * Posted 200 ms after four PIN characters are typed; locks the fragment's PIN input.
 */
package com.evernote.hello.ui.capture.connect;

final class PinDelayedRunnable implements Runnable {
	final PinTextWatcher watcher;
	
	PinDelayedRunnable(final PinTextWatcher watcher) {
		this.watcher = watcher;
	}

	@Override
	public void run() {
		watcher.fragment.lockPinInput();
	}
}
