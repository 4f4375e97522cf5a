/*
 * Plays a ConnectPin as audio tones on a background thread, then notifies a handler. A 44.1 kHz
 * mono 16-bit streaming AudioTrack receives each symbol as a 2646-sample (60 ms) sine tone, and
 * the running phase and step are kept in static ConnectPinSearch fields.
 */
package com.evernote.hello.ui.capture.connect;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.FloatMath;
import android.util.Log;

import java.util.Locale;

final class PlayPinTonesTask extends AsyncTask<ConnectPin, Void, Void> {
    private AudioTrack track = null;
    final Handler handler;
    final int what;
    final ConnectPin connectPin;

    PlayPinTonesTask(Handler handler, int what, ConnectPin connectPin) {
    	this.handler = handler;
    	this.what = what;
    	this.connectPin = connectPin;
    }

    @Override
    protected final Void doInBackground(ConnectPin... params) {
    	int symbolSamples = Math.round(2646.0F);
        try {
          int minBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
          // If the platform minimum is smaller than one symbol, or getMinBufferSize returned a
          // negative error code, 2646 is used; it is already even, so the rounding leaves it
          // unchanged.
          if (minBufferSize < symbolSamples) {
            int bufferSize = symbolSamples;
            if (bufferSize % 2 != 0)
              bufferSize++;
            minBufferSize = bufferSize;
          }
          this.track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
          this.track.play();
        }
        catch (Exception e) {
          // A setup failure releases any partly built track and returns without sound;
          // onPostExecute still posts the message.
          Log.e(ConnectPinSearch.TAG, "" + e);
          if (this.track != null) {
            this.track.release();
            this.track = null;
          }
          return null;
        }

        // The tones come from execute()'s first argument, while onPostExecute posts the
        // constructor's connectPin.
        String pin = params[0].pin;
        int memberDigit = params[0].members;
        String checkInput = pin + String.format("%01d", memberDigit);
        int checksum = HelloAudioUtil.checksum(checkInput);

        // Checksum tens go into the member digit in steps of 5: members 2 with checksum 13 gives
        // digit 7 and checksum digit 3, so PIN 1234 becomes SS123473EE; ToneDecoder reverses this
        // for members 0 to 4 and checksums below 20.
        memberDigit += (checksum / 10) * 5;
        checksum = checksum % 10;

        String symbols = String.format(Locale.US, "SS%s%01d%01dEE", pin, memberDigit, checksum);
        short[] samples = new short[symbolSamples];

        for (int position = 0; position < symbols.length(); position++) {

            boolean firstSymbol = position == 0;
            boolean lastSymbol = position == symbols.length() - 1;

            if (firstSymbol)
              ConnectPinSearch.resetProgress();
  
            // S maps to index 0, digits map to 1 through 10, and E maps to 11.
            int toneIndex = "S0123456789E".indexOf(symbols.substring(position, 1 + position));
            float frequency = HelloAudioUtil.frequencies[toneIndex];
            float previousStep = ConnectPinSearch.threshold;
            // Phase step in radians per sample, 2 pi f / 44100; the previous step is kept for the
            // glide.
            ConnectPinSearch.threshold = 6.2831855F / (44100.0F / frequency);

            // Fills one whole symbol, then writes it in a single call before the next symbol
            // starts.
            for (int sampleIndex = 0;; sampleIndex++) {
                if (sampleIndex >= symbolSamples) {
                  this.track.write(samples, 0, symbolSamples);
                  break;
                }
                float amplitude = 32767.0F;
                float step = ConnectPinSearch.threshold;

                // fade in on the first symbol, fade out on the last, otherwise glide between frequencies
                if (firstSymbol) {
                  amplitude = 32767.0F * (1.0F - FloatMath.cos(sampleIndex * 3.1415927F / 2646.0F)) / 2.0F;
                }
                else if (lastSymbol) {
                  amplitude = 32767.0F * (1.0F + FloatMath.cos(sampleIndex * 3.1415927F / 2646.0F)) / 2.0F;
                }
                else if (sampleIndex <= 44) {
                  float glide = (1.0F - FloatMath.cos(sampleIndex * 3.1415927F / 44.1F)) / 2.0F;
                  step = glide * ConnectPinSearch.threshold + previousStep * (1.0F - glide);
                }
  
                short sample = (short)Math.round(amplitude * FloatMath.sin(ConnectPinSearch.progress));
                // Phase accumulates across symbols, so each tone continues from where the previous
                // one ended, without a jump.
                ConnectPinSearch.progress += step;
                samples[sampleIndex] = sample;
            }
        }

        // After the last symbol, clearCurrentTask runs and the track is released 600 ms later; an
        // interrupt only shortens the wait.
        this.track.stop();
        ConnectPinSearch.clearCurrentTask();
        try {
            Thread.sleep(600L);
        } catch (InterruptedException interrupted) {
        }
        this.track.release();
        this.track = null;
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        if (this.handler != null) {
          this.handler.obtainMessage(this.what, this.connectPin).sendToTarget();
        }
    }
}
