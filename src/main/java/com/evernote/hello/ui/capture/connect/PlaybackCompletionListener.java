/*
 * Releases the fragment's media player when playback ends and clears the field, so a finished
 * player is neither reused nor released twice.
 */
package com.evernote.hello.ui.capture.connect;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final HelloConnectMainFragment fragment;

	PlaybackCompletionListener(HelloConnectMainFragment parent) {
	    fragment = parent;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaplayer) {
	    if (fragment.mediaPlayer != null) {
            fragment.mediaPlayer.release();
            fragment.mediaPlayer = null;
        }
	}
}
