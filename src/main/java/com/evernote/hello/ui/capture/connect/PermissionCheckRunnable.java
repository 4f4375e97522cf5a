/*
 * Runs on the UI thread when the progress ring fills. A low average volume sets listen mode 1003
 * or 1002 depending on how low it is. Enough volume generates a code and passes it to
 * onPinReceived with false.
 */
package com.evernote.hello.ui.capture.connect;

final class PermissionCheckRunnable implements Runnable {
	final ProgressRunnable owner;

	PermissionCheckRunnable(ProgressRunnable parent) {
	    owner = parent;
	}

	@Override
	public final void run() {
		if (HelloAudioUtil.isVolumeBelowRequired(owner.fragment.activity, owner.fragment.averageVolume)) {
			if (HelloAudioUtil.isVolumeInsufficient(owner.fragment.activity, owner.fragment.averageVolume)) {
				owner.fragment.setListenMode(1003);
                return;
			}
			owner.fragment.setListenMode(1002);
		} else {
            String code = HelloAudioUtil.generateCode();
            owner.fragment.onPinReceived(new ConnectPin(code), false);
		}
	}
}
