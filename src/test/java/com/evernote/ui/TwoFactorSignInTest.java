/*
 * Checks two-step sign-in through TwoFactorActivity. It starts a NoteService, selects the first
 * bootstrap profile, and opens bob's session through SessionManager to get its two-factor hint.
 * The screen is built from an intent carrying the username, host and hint. The test checks that
 * the hint and the labels show, types a code, and presses the positive button. It then polls until
 * the screen finishes with RESULT_OK and bob's username in the result intent.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.auth.AuthRequestManager;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.hello.R;
import com.evernote.stub.service.NoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Two-step sign-in: the code typed in TwoFactorActivity completes bob's pending session on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class TwoFactorSignInTest {

    @Test
    public void codeCompletesSignIn() throws Exception {
        int port = NoteService.start(0);
        String host = "127.0.0.1";
        // The host property must point at this service before AuthRequestManager fetches bootstrap
        // info on the next lines.
        System.setProperty("com.evernote.service.host", host + ":" + port);
        AuthRequestManager auth = AuthRequestManager.getInstance(RuntimeEnvironment.getApplication());
        // The first bootstrap profile is set before any session is requested.
        auth.setProfile(auth.fetchBootstrapInfo().bootstrapInfo.getProfiles().get(0));
        // bob's password alone leaves the session waiting for a second step, and getTwoFactorHint
        // gives the hint the screen must display.
        String hint = SessionManager.getInstance().getSession(new LoginInfo(true, "bob", "secret2", host, null, null, port))
                .getTwoFactorHint();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwoFactorActivity.class)
                .putExtra("EXTRA_USERNAME", "bob").putExtra("EXTRA_HOST", host).putExtra("EXTRA_TWO_FACTOR_HINT", hint);
        TwoFactorActivity activity = Robolectric.buildActivity(TwoFactorActivity.class, intent).setup().get();
        // Only the containment of the hint is checked, not the full sentence around it.
        assertTrue(((TextView) activity.findViewById(R.id.two_factor_text)).getText().toString().contains(hint));
        assertEquals(activity.getString(R.string.two_factor_need_help), ((TextView) activity.findViewById(R.id.need_help)).getText().toString());
        assertEquals(activity.getString(R.string.cancel), ((Button) activity.findViewById(R.id.negative_button)).getText().toString());
        assertEquals(activity.getString(R.string.sign_in), ((Button) activity.findViewById(R.id.positive_button)).getText().toString());
        ((EditText) activity.findViewById(R.id.code)).setText("123456");
        activity.findViewById(R.id.positive_button).performClick();
        // Up to 100 rounds of 50 ms, about 5 s, idling the main looper so the sign-in result can
        // be delivered and the screen can finish.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent must carry the username back under EXTRA_USERNAME, the same key the
        // screen was given.
        assertEquals("bob", shadowOf(activity).getResultIntent().getStringExtra("EXTRA_USERNAME"));
    }
}
