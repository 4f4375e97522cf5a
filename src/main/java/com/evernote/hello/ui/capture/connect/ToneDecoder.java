/*
 * Listens to the microphone on a worker thread and decodes the tone sequence that PlayPinTonesTask
 * emits. Each 30 ms read of 1323 samples becomes a 2048-point dB spectrum, and the levels at the
 * tone frequencies go into a 16-read ring. After each read, the ring is sampled as eight frames
 * and checked for markers, digits and checksum. Valid codes within a 200 ms window compete by
 * signal strength, and progress reports to the listener are throttled through levelTimer.
 */
package com.evernote.hello.ui.capture.connect;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import java.util.Timer;

/**
 * run() must execute on the worker thread made by startListening; on any other thread the read
 * loop ends at once.
 */
public class ToneDecoder extends Thread {
    static final String TAG = ToneDecoder.class.getSimpleName();
    /**
     * Best candidate in the current decode window: its average peak level, code and noise average.
     */
    float bestLevel;
    String bestCode;
    float bestScore;
    /**
     * Non-null while a progress report is throttled; reportLevel does nothing until it is cleared.
     */
    Timer levelTimer;
    private Timer spentLevelTimer = null;
    ConnectListener listener = null;
    private boolean detecting;
    private AudioRecord recorder = null;
    private Thread worker = null;
    private double[] signalReal = null;
    private double[] signalImag = null;
    private double[] fftReal;
    private double[] fftImag;
    private float[] magnitudes = null;
    /**
     * Ring holding the last 16 reads' dB levels at each tone frequency, written at writeIndex.
     */
    private float[][] history = null;
    private float[][] chromaFrames = null;
    private int writeIndex;
    private float level;
    Timer resetTimer;
    long[] timestamps = null;
    String decoded = "";

    public ToneDecoder(ConnectListener listener) {
      this.listener = listener;
      this.detecting = true;
    }
    
    private boolean initRecorder() {
    	boolean result = true;
    	// 2646 bytes is 1323 16-bit samples, one read in run(), so the platform minimum is doubled
    	// until a read fits, e.g. 1024, 2048, 4096.
    	int minLen = 2646;
        int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        while (bufferSize < minLen)
          bufferSize *= 2;
        
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        
        // A 2048-point FFT gives 1024 usable bins of about 21.5 Hz each (44100 / 2048).
        fftReal = new double[1024];
        fftImag = new double[1024];
        signalReal = new double[2048];
        signalImag = new double[2048];
        magnitudes = new float[1024];
        // decodeFrame indexes frequencies 0 to 23, so frequencyCount must be at least 24.
        history = new float[16][HelloAudioUtil.frequencyCount];
        writeIndex = 0;
        chromaFrames = new float[8][HelloAudioUtil.frequencyCount];
        level = 0.0F;
        bestScore = 0.0F;
        bestLevel = 0.0F;
        bestCode = "";
        timestamps = new long[16];

        // Polls every 50 ms for up to 1000 ms; an interrupt ends the wait early and the state
        // check below decides.
        if (recorder != null) {
          int timeout = 1000;
          try {
	          while ((timeout > 0) && (recorder.getState() != AudioRecord.STATE_INITIALIZED))
	          {
              Thread.sleep(50L);
              timeout -= 50;
            }
          } catch(InterruptedException e) {}
          	
          if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "failed to initialize");
            result = false;
          }
        }
        
        return result;
    }

    public void run() {
        if (!initRecorder()) {
          if (recorder != null) {
            recorder.release();
            recorder = null;
          }
          return;
        }
        
        // 1323 samples is 30 ms at 44.1 kHz, so two reads cover one 60 ms transmitted symbol.
        short[] buffer = new short[1323];
        int read = 0;
        
        if ((recorder != null) && (recorder.getState() == AudioRecord.STATE_INITIALIZED)) {
          recorder.startRecording();
          // The loop ends when stopListening clears worker; a swallowed interrupt in the sleep
          // does not end it by itself.
          while (Thread.currentThread() == worker)
          {
            read = recorder.read(buffer, 0, buffer.length);
            // A zero or negative read stops listening instead of spinning.
            if (read > 0) {
              processSamples(buffer);

              try { sleep(1L); } catch (InterruptedException ie) {}
            } else {
              Log.e(TAG, "nothing read");
              stopListening();
              break;
            }
          }
        }
        
        releaseBuffers();
    }

    /**
     * The recorder is released only if it still reports recording; all analysis arrays and the
     * resetTimer reference are dropped.
     */
    private void releaseBuffers() {
        if ((recorder != null) && (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)) {
          recorder.release();
          recorder = null;
        }
        signalReal = null;
        signalImag = null;
        fftReal = null;
        fftImag = null;
        magnitudes = null;
        history = null;
        chromaFrames = null;
        resetTimer = null;

        timestamps = null;
    }

    private void processSamples(short[] samples) {
        double[] tmp_signalReal = signalReal;
        double[] tmp_signalImag = signalImag;
        double[] tmp_fftReal = fftReal;
        double[] tmp_fftImag = fftImag;
        computeSpectrum(samples, tmp_signalReal, tmp_signalImag, tmp_fftReal, tmp_fftImag, magnitudes);
        decodeFrame(magnitudes);
    }

    /**
     * The nested endless loops run as three phases in order: scale samples, pad the 2048 window,
     * then transform and convert 1024 bins to dB; the final return is the only exit.
     */
    private static void computeSpectrum(short[] input, double[] signalReal, double[] signalImag, double[] fftReal, double[] fftImag, float[] magnitudes) {
      int i = input.length;
      for (int j = 0;; j++) {
          if (j >= i) {
            // pad the rest of the window with the last sample
            double d = signalReal[(i - 1)];
            for (int k = i; ; k++) {
                if (k >= 2048) {
                  audio.analysis.spectrum.fft.Fourier.transform(signalReal, signalImag, fftReal, fftImag);
                  for (int m = 0;; m++) {
                      if (m >= 1024) {          
                          return;
                      }
                      double tmp_real = fftReal[m];
                      double tmp_imag = fftImag[m];
                      float f = magnitude(tmp_real, tmp_imag);
                      magnitudes[m] = toDecibels(f / 1024.0F);
                  }
                }
                signalReal[k] = d;
            }
          }
          // Dividing by 32768 maps 16-bit samples to the range -1 up to just under 1.
          signalReal[j] = (input[j] / 32768.0F);
      }
    }

    private static float magnitude(double real, double imag) {
        return (float)Math.hypot(real, imag);
    }

    /**
     * 15 times log10 of the amplitude, floored at 1e-8, so the lowest result is -120; for example,
     * 0.01 gives -30.
     */
    private static float toDecibels(float amplitude) {
        double d;
        if (amplitude > 1.0E-008F)
          d = Math.log10(amplitude);
        else
          d = Math.log10(9.999999939225289E-009D);
        return (float)(15.0D * d);
    }
    
    private void decodeFrame(float[] snapshot) {
        timestamps[writeIndex] = SystemClock.elapsedRealtime();
        float sum = 0.0F;
        for (int k = 0; k < HelloAudioUtil.frequencyCount; k++) {
            // Each tone frequency maps to its nearest bin; 1000 Hz gives round(46.4) = 46.
            int m = Math.round(HelloAudioUtil.frequencies[k] * 2048.0F / 44100.0F);
            float value = snapshot[m];
            history[writeIndex][k] = value;
            sum += value;
        }

        writeIndex = (1 + writeIndex) % 16;
        // The level is reported before the detection check, so progress updates continue even when
        // detection is off.
        level = sum / HelloAudioUtil.frequencyCount;
        reportLevel(level);
        if (!this.detecting) {
            return;
        }

        // fold the 16-slot history ring, starting at the oldest slot, into 8 frames
        for (int k = 0; k < HelloAudioUtil.frequencyCount; k++) {
            // Only the first slot of each pair counts and dividing by 1 changes nothing, so frame
            // f is history[(writeIndex + 2f) % 16]; writeIndex 5 gives slots 5, 7, 9, 11, 13, 15,
            // 1, 3, one frame per 60 ms symbol.
            int m = writeIndex;
            for (int frame = 0; frame < 8; frame++) {
                float frameSum = 0.0F;
                for (int step = 0; step < 2; step++) {
                    if (step <= 0) {
                        frameSum += history[m][k];
                    }
                    m++;
                    m %= 16;
                }
                chromaFrames[frame][k] = frameSum / 1.0F;
            }
        }

        boolean hasStart = false;
        boolean hasEnd = false;
        float peakSum = 0.0F;
        float[] maxValues = new float[HelloAudioUtil.frequencyCount * 2];
        float[] maxFrames = new float[HelloAudioUtil.frequencyCount * 2];
        for (int k = 0; k < 24; k++) {
            maxValues[k] = Float.NEGATIVE_INFINITY;
        }

        int frame = 0;
        String code = "";
        float total = 0.0F;
        boolean invalid;
        // One symbol per frame; a full match is S, four PIN digits, member digit, checksum digit,
        // E.
        while (true) {
            if (frame >= 8) {
                invalid = false;
                break;
            }

            // strongest tone in the lower band
            int lowIndex = -1;
            float lowMax = Float.NEGATIVE_INFINITY;
            for (int k = 0; k < 12; k++) {
                float value = chromaFrames[frame][k];
                if (value > lowMax) {
                    lowIndex = k;
                    lowMax = value;
                }
                if (value > maxValues[k]) {
                    maxValues[k] = value;
                    maxFrames[k] = frame;
                }
                total += value;
            }
            if (lowMax > Float.NEGATIVE_INFINITY) {
                peakSum += lowMax;
            }

            // tone in the upper band
            float highMax = Float.NEGATIVE_INFINITY;
            int highIndex = -1;
            for (int k = 12; k < 24; k++) {
                float value = chromaFrames[frame][k];
                if (value > highMax) {
                    highIndex = k;
                    highMax = value;
                }
                if (value > maxValues[k]) {
                    maxValues[k] = value;
                    maxFrames[k] = frame;
                }
                total += value;
            }
            if (highMax > Float.NEGATIVE_INFINITY) {
                peakSum += highMax;
            }

            // start marker only in the first frame, end marker only in the last
            if (frame == 0) {
                if (lowIndex == 0 || highIndex == 12) {
                    hasStart = true;
                }
            } else if (frame == 7) {
                if (lowIndex == 11 || highIndex == 23) {
                    hasEnd = true;
                }
            } else if (lowIndex == 0 || highIndex == 12 || lowIndex == 11 || highIndex == 23) {
                invalid = true;
                break;
            }

            // The louder band decides the symbol; an upper-band index is shifted down by 12, so 15
            // and 3 both give the symbol 2.
            if (!(lowMax >= highMax)) {
                lowIndex = highIndex - 12;
            }
            code = code + "S0123456789E".substring(lowIndex, lowIndex + 1);
            frame++;
        }

        // The noise value averages every cell except the 16 peaks (two per frame), and the signal
        // value averages those peaks.
        float noise = (total - peakSum) / (HelloAudioUtil.frequencyCount * 8 - 16);
        float signal = peakSum / 16.0F;
        // Each marker tone must also peak in the right frame: tones 0 and 12 in frame 0, tones 11
        // and 23 in frame 7.
        boolean misplaced = maxFrames[0] != 0.0F || maxFrames[12] != 0.0F || maxFrames[11] != 7.0F || maxFrames[23] != 7.0F
                ? true : invalid;
        if (hasStart && hasEnd && !misplaced) {
            // For code S123473E the PIN is 1234, and 7 / 5 * 10 + 3 = 13 must equal the checksum
            // of 1234 followed by 7 % 5 = 2.
            String pin = code.substring(1, 5);
            if (Integer.parseInt(code.substring(5, 6)) / 5 * 10 + Integer.parseInt(code.substring(6, 7))
                    == HelloAudioUtil.checksum(pin + String.format("%01d", Integer.parseInt(code.substring(5, 6)) % 5))) {
                // The first valid code while resetTimer is null schedules SignalDecodeTask for 200
                // ms later and resets bestLevel so that code wins; later matches replace it only
                // with a stronger signal.
                if (this.resetTimer == null) {
                    this.resetTimer = new Timer();
                    this.resetTimer.schedule(new SignalDecodeTask(this), 200L);
                    bestLevel = Float.NEGATIVE_INFINITY;
                }
                if (signal > bestLevel) {
                    bestLevel = signal;
                    bestScore = noise;
                    bestCode = code;
                }
            }
        }
    }

    /**
     * A report happens only while levelTimer is null: it cancels the previous Timer, calls
     * onProgress on the recording thread, and schedules ProgressTimerTask 100 ms later.
     */
    private void reportLevel(float currentLevel) {
        if (listener != null && levelTimer == null) {
            if (spentLevelTimer != null) spentLevelTimer.cancel();
            levelTimer = new Timer();
            spentLevelTimer = levelTimer;
            if (this.listener != null) listener.onProgress(currentLevel);
            levelTimer.schedule(new ProgressTimerTask(this), 100L);
        }
    }

    public final void startListening() {
        if (this.worker == null) {
            this.worker = new Thread(this);
            this.worker.start();
        }
    }

    /**
     * Clearing worker before the interrupt makes the run loop's identity check fail on its next
     * pass.
     */
    public final void stopListening() {
        if (this.worker != null) {
            Thread thread = this.worker;
            this.worker = null;
            thread.interrupt();

        }
    }
}
