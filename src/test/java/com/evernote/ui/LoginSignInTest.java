package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.evernote.client.api.http.HttpEvernoteClient;
import com.evernote.client.auth.AuthRequestManager;
import com.evernote.client.session.SessionManager;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.R;
import com.evernote.stub.service.NoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * LoginActivity bootstraps against the stand-in, refuses a wrong password with the code's message and signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSignInTest {

    private static void idle(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void wrongPasswordRefusedThenSignIn() throws Exception {
        System.setProperty("com.evernote.service.host", "127.0.0.1:" + NoteService.start(0));
        SessionManager.initialize2(new HttpEvernoteClient("ui-test", "device-1", "test device",
                RuntimeEnvironment.getApplication().getCacheDir()), "key", "secret");
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(() -> AuthRequestManager.getInstance(activity).getProfile() != null);
        activity.navigateTo(LoginActivity.loginTag);
        idle(() -> activity.findViewById(R.id.btn_sign_in) != null);
        ((EditText) activity.findViewById(R.id.username)).setText("alice");
        ((EditText) activity.findViewById(R.id.password)).setText("wrong1");
        activity.findViewById(R.id.btn_sign_in).performClick();
        idle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains(activity.getString(R.string.invalid_password)));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        activity.findViewById(R.id.btn_sign_in).performClick();
        idle(activity::isFinishing);
        assertEquals(PeopleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
