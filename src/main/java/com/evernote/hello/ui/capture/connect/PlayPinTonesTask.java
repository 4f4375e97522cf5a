package com.evernote.hello.ui.capture.connect;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.FloatMath;
import android.util.Log;

import java.util.Locale;

/**
 * Plays a PIN as a sequence of tones on a background thread, then posts what with connectPin to
 * handler.
 */
final class PlayPinTonesTask extends AsyncTask<ConnectPin, Void, Void> {
    private AudioTrack track = null;
    final Handler handler;
    final int what;
    final ConnectPin connectPin;

    PlayPinTonesTask(Handler paramHandler, int paramInt, ConnectPin connectPin) {
    	this.handler = paramHandler;
    	this.what = paramInt;
    	this.connectPin = connectPin;
    }

    @Override
    protected final Void doInBackground(ConnectPin... params) {
    	// Each symbol is 2646 samples, which is 60 ms at 44100 Hz.
    	int i = Math.round(2646.0F);
        try {
          int minBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
          // The buffer size is in bytes. It is raised to at least 2646 and kept even so it holds
          // whole 16-bit samples.
          if (minBufferSize < i) {
            int k = i;
            if (k % 2 != 0)
              k++;
            minBufferSize = k;
          }
          this.track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
          this.track.play();
        }
        catch (Exception localException) {
          // If the track can't be created no tones play, but onPostExecute still posts the
          // message.
          Log.e(ConnectPinSearch.TAG, "" + localException);
          if (this.track != null) {
            this.track.release();
            this.track = null;
          }
          return null;
        }

        String pin = params[0].pin;
        int tmp_memberOffset = params[0].members;
        String tmp_checkStr = pin + String.format("%01d", tmp_memberOffset);
        int tmp_checksum = HelloAudioUtil.checksum(tmp_checkStr);

        // Folds the checksum's tens digit into the member digit. Example: members 2 and checksum
        // 13 give member digit 7 and check digit 3. Both stay single digits only when members is 0
        // to 4 and the checksum is below 20.
        tmp_memberOffset += (tmp_checksum / 10) * 5;
        tmp_checksum = tmp_checksum % 10;

        // Ten symbols: doubled start and end markers around four pin digits, the member digit and
        // the check digit.
        String str = String.format(Locale.US, "SS%s%01d%01dEE", pin, tmp_memberOffset, tmp_checksum);
        short[] localObject = new short[i];

        for (int n = 0; n < str.length(); n++) {

            boolean prevFreqIsNull = n == 0;
            boolean nextFreqIsNull = n == str.length() - 1;

            if (prevFreqIsNull)
              ConnectPinSearch.resetProgress();
  
            int i1 = "S0123456789E".indexOf(str.substring(n, 1 + n));
            float f2 = HelloAudioUtil.frequencies[i1];
            float f3 = ConnectPinSearch.threshold;
            // The phase step per sample is 2π·f/44100. Phase is kept static so consecutive symbols
            // join without a jump.
            ConnectPinSearch.threshold = 6.2831855F / (44100.0F / f2);

            for (int i2 = 0;; i2++) {
                if (i2 >= i) {
                  this.track.write(localObject, 0, i);
                  break;
                }
                float f5 = 32767.0F;
                float f6 = ConnectPinSearch.threshold;

                // fade in on the first symbol, fade out on the last, otherwise glide between frequencies
                if (prevFreqIsNull) {
                  f5 = 32767.0F * (1.0F - FloatMath.cos(i2 * 3.1415927F / 2646.0F)) / 2.0F;
                }
                else if (nextFreqIsNull) {
                  f5 = 32767.0F * (1.0F + FloatMath.cos(i2 * 3.1415927F / 2646.0F)) / 2.0F;
                }
                else if (i2 <= 44) {
                  // Over the first 45 samples, about 1 ms, the step eases from the previous
                  // frequency to the new one.
                  float f7 = (1.0F - FloatMath.cos(i2 * 3.1415927F / 44.1F)) / 2.0F;
                  f6 = f7 * ConnectPinSearch.threshold + f3 * (1.0F - f7);
                }
  
                short s = (short)Math.round(f5 * FloatMath.sin(ConnectPinSearch.progress));
                ConnectPinSearch.progress += f6;
                localObject[i2] = s;
            }
        }

        // onTransmitEnd fires right after stop. The track is released only after a 600 ms wait,
        // which an interrupt cuts short.
        this.track.stop();
        ConnectPinSearch.clearCurrentTask();
        try {
            Thread.sleep(600L);
        } catch (InterruptedException localInterruptedException2) {
        }
        this.track.release();
        this.track = null;
        return null;
    }

    @Override
    protected final void onPostExecute(Void param) {
        if (this.handler != null) {
          // The message carries the pin that was passed to the constructor.
          this.handler.obtainMessage(this.what, this.connectPin).sendToTarget();
        }
    }
}
