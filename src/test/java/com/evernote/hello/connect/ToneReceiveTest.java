package com.evernote.hello.connect;

import static org.junit.Assert.assertEquals;

import com.evernote.hello.ui.capture.connect.ConnectListener;
import com.evernote.hello.ui.capture.connect.ConnectPin;
import com.evernote.hello.ui.capture.connect.HelloAudioUtil;
import com.evernote.hello.ui.capture.connect.ToneDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/** A PIN sent as tones (start, digits, members, check, end; 60 ms each) is heard by ToneDecoder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ToneReceiveTest {

    @Test
    public void aPinPlayedAsTonesIsHeard() throws Exception {
        int sum = HelloAudioUtil.checksum("48212");
        String symbols = String.format("SS4821%d%dEE", 2 + sum / 10 * 5, sum % 10);
        final short[] signal = new short[44100 * 2];
        double phase = 0;
        for (int n = 0; n < symbols.length() * 2646; n++) {
            phase += 2 * Math.PI * HelloAudioUtil.frequencies["S0123456789E".indexOf(symbols.charAt(n / 2646))] / 44100;
            signal[4410 + n] = (short) (16000 * Math.sin(phase));
        }
        final int[] read = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] out, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    out[offset + i] = read[0] < signal.length ? signal[read[0]++] : 0;
                }
                return size;
            }
        });
        final ConnectPin[] heard = new ConnectPin[1];
        ToneDecoder decoder = new ToneDecoder(new ConnectListener() {
            public void onProgress(float progress) {
            }

            public void onPinFound(ConnectPin pin) {
                heard[0] = pin;
            }
        });
        decoder.startListening();
        for (int i = 0; i < 100 && heard[0] == null; i++) {
            Thread.sleep(50);
        }
        decoder.stopListening();
        assertEquals("4821", heard[0].pin);
        assertEquals(2, heard[0].members);
    }
}
