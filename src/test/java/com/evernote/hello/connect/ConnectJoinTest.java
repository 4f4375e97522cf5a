/*
 * Tests joining a PIN shared by another phone. hear turns a PIN, member count and check digit into
 * one second of tone samples. It feeds copies of that second to Robolectric's audio record shadow,
 * followed by silence. The first test waits for the home screen's join notification and clicks it;
 * the second sets a number on the manual tab. Both tests end with ConnectScreenTest.assertMeets,
 * which plays the other phone over HTTP and waits until each phone lists the other.
 */
package com.evernote.hello.connect;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.evernote.hello.PeopleActivity;
import com.evernote.hello.R;
import com.evernote.hello.Screens;
import com.evernote.hello.ui.capture.connect.HelloAudioUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;


/** Joining a PIN another phone shares: one heard on the home screen, and one this phone sets for the other to type. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class ConnectJoinTest {

    /** The microphone hears times copies of pin played as tones (start, digits, members, check, end; 60 ms each). */
    static void hear(String pin, int members, int times) {
        // The checksum covers the PIN followed by the member count, for example "59371" for PIN
        // "5937" and one member.
        int sum = HelloAudioUtil.checksum(pin + members);
        // Builds two start symbols, the PIN, members plus five times the sum's tens digit, the
        // sum's last digit, and two end symbols. For example, PIN "5937", one member and a sum of
        // 23 give "SS5937113EE".
        String symbols = String.format("SS%s%d%dEE", pin, members + sum / 10 * 5, sum % 10);
        // Holds one second of samples at 44100 per second, so the 60 ms per symbol comes to 2646
        // samples.
        final short[] signal = new short[44100];
        double phase = 0;
        // n / 2646 picks the current symbol. The tones start after 4410 samples (100 ms) of
        // silence; for example, eleven symbols end at sample 33516, leaving the rest of the second
        // silent.
        for (int n = 0; n < symbols.length() * 2646; n++) {
            // Accumulating the phase keeps the wave continuous when the frequency changes. indexOf
            // maps S to 0, the digits to 1 through 10 and E to 11 in HelloAudioUtil.frequencies.
            phase += 2 * Math.PI * HelloAudioUtil.frequencies["S0123456789E".indexOf(symbols.charAt(n / 2646))] / 44100;
            // An amplitude of 16000 stays inside the short range of ±32767.
            signal[4410 + n] = (short) (16000 * Math.sin(phase));
        }
        // After times seconds' worth of samples, every read returns zeros.
        final int end = signal.length * times;
        final ThreadLocal<int[]> position = ThreadLocal.withInitial(() -> new int[1]); // each listening phone's own
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] out, int offset, int size, boolean blocking) {
                // Each reading thread keeps its own sample count. The modulo replays the same
                // second until the count reaches end.
                int[] read = position.get();
                for (int i = 0; i < size; i++, read[0]++) {
                    out[offset + i] = read[0] < end ? signal[read[0] % signal.length] : 0;
                }
                try {
                    Thread.sleep(10); // a copy lasts longer than the decoder's 200 ms wait
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Always reports the full requested size as read.
                return size;
            }
        });
    }

    @Test
    public void aPinHeardOnTheHomeScreenIsOfferedAndJoined() throws Exception {
        PeopleActivity activity = ConnectScreenTest.signedInHere();
        hear("5937", 1, 4);
        final TextView join = (TextView) activity.findViewById(R.id.hello_connect_notification_join);
        Screens.waitFor(200, () -> join.isShown());
        // With one member encoded in the tones, the notification is expected to read "Join (2)".
        assertEquals("Join (2)", join.getText().toString());

        join.performClick();
        // Waits up to 20 rounds for the members list, which appears only after the join click is
        // handled.
        Screens.waitFor(20, () -> activity.findViewById(R.id.members_list) != null);
        ConnectScreenTest.assertMeets(activity.findViewById(R.id.members_list).getRootView(), "5937", "Cy");
    }

    @Test
    public void aNumberSetHereIsJoinedByTheOtherPhone() throws Exception {
        View screen = ConnectScreenTest.openConnect(ConnectScreenTest.signedInHere());
        screen.findViewById(R.id.tab_manual).performClick();
        screen.findViewById(R.id.set_number_btn).performClick();
        // Waits until the code generated by set_number_btn is four characters long.
        Screens.waitFor(20, () -> ((TextView) screen.findViewById(R.id.code)).length() == 4);
        assertEquals("Share this number", ((TextView) screen.findViewById(R.id.code_label)).getText().toString());
        // The other phone joins with exactly the code this screen displays.
        ConnectScreenTest.assertMeets(screen, ((TextView) screen.findViewById(R.id.code)).getText().toString(), "Cy");
    }
}
