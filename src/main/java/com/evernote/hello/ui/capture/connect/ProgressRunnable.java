/*
 * Fills the progress ring one step every 25 ms until it reaches its maximum, or until the
 * fragment's animation thread is cleared or interrupted. With a maximum of 100, this takes at
 * least 2.5 seconds.
 */
package com.evernote.hello.ui.capture.connect;

final class ProgressRunnable implements Runnable {
	final HelloConnectMainFragment fragment;

	ProgressRunnable(HelloConnectMainFragment parent) {
	    fragment = parent;
	}

	@Override
	public final void run() {
		while (true) {
			if (fragment.animationThread == null || fragment.animationThread.isInterrupted() || fragment.progressRing.getProgress() >= fragment.progressRing.getMax()) {
				break;
			}
			fragment.progressRing.incrementProgressBy(1);
			try {
				Thread.sleep(25L);
				continue;
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
		}
		// Only a completely filled ring leads to the volume check, so a run that was stopped early
		// posts nothing.
		if (fragment.progressRing.getProgress() == fragment.progressRing.getMax())
			fragment.activity.runOnUiThread(new PermissionCheckRunnable(this));
	}
}
