package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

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
import org.robolectric.shadows.ShadowToast;

/**
 * LoginActivity against the stand-in: sign-in (a wrong password refused with the code's message), registration
 * through the captcha screen, and a password reset.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSignInTest {

    private static void idle(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static LoginActivity start(String tag) throws Exception {
        System.setProperty("com.evernote.service.host", "127.0.0.1:" + NoteService.start(0));
        SessionManager.initialize2(new HttpEvernoteClient("ui-test", "device-1", "test device",
                RuntimeEnvironment.getApplication().getCacheDir()), "key", "secret");
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(() -> AuthRequestManager.getInstance(activity).getProfile() != null);
        activity.navigateTo(tag);
        return activity;
    }

    @Test
    public void wrongPasswordRefusedThenSignIn() throws Exception {
        final LoginActivity activity = start(LoginActivity.loginTag);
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

    @Test
    public void registerWithCaptchaThenSignIn() throws Exception {
        final LoginActivity activity = start(LoginActivity.registrationTag);
        idle(() -> activity.findViewById(R.id.register) != null);
        ((RegistrationFragment) activity.fragment).putCredentialsInIntent("carol@localhost", "carol", "secret3");
        final Field captcha = NoteService.class.getDeclaredField("captcha");
        final Field instance = NoteService.class.getDeclaredField("instance");
        captcha.setAccessible(true);
        instance.setAccessible(true);
        idle(() -> captcha.get(instance.get(null)) != null && activity.findViewById(R.id.edit_captcha) != null);
        ((EditText) activity.findViewById(R.id.edit_captcha)).setText((String) captcha.get(instance.get(null)));
        activity.findViewById(R.id.confirm).performClick();
        idle(activity::isFinishing);
        assertEquals(PeopleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetPasswordAskedFor() throws Exception {
        LoginActivity activity = start(LoginActivity.resetPasswordTag);
        idle(() -> activity.findViewById(R.id.submit) != null);
        ((EditText) activity.findViewById(R.id.username_or_email)).setText("alice");
        activity.findViewById(R.id.submit).performClick();
        idle(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.password_reset_success), ShadowToast.getTextOfLatestToast());
    }
}
