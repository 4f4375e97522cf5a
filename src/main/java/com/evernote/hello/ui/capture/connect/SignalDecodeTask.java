/*
 * Runs on a timer to turn the decoder's best code into a ConnectPin for the listener, then cancels
 * the timer.
 */
package com.evernote.hello.ui.capture.connect;

import android.util.Log;

import java.util.TimerTask;

final class SignalDecodeTask extends TimerTask {
    
    final ToneDecoder owner;
    
    SignalDecodeTask(ToneDecoder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Signal detection over 
        String senderPin = owner.bestCode.substring(1, 5);
        String memberCount = owner.bestCode.substring(5, 6);
        
        Log.e(ToneDecoder.TAG, String.format("received: '%s' ('%s'); members: %s; %.1f dB (%.1f dB)",
                senderPin, owner.bestCode, memberCount, owner.bestLevel, owner.bestScore));
        if (owner.listener != null)
            owner.listener.onPinFound(new ConnectPin(senderPin, Integer.parseInt(memberCount)%5));
        // The one-shot timer is cancelled so its thread ends.
        java.util.Timer timer = owner.resetTimer;
        owner.resetTimer = null;
        if (timer != null) timer.cancel();
    }
}
