/*
 * Drives LoginActivity, AuthenticationActivity, PasswordExpiredActivity and WebActivity under
 * Robolectric against a NoteService on a local port. The service's address goes into the
 * com.evernote.service.host property. The helpers share the common steps: startControlled starts
 * the service and opens a screen by tag once bootstrap info has loaded; idle polls a condition
 * while running the main looper; awayAndBack stops the screen, releases the background work held
 * in a PausedExecutorService, and resumes it. Tests that set the signup property clear it in
 * finally, so later tests see the default service.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.auth.AuthRequestManager;
import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.client.session.LoginInfo;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.R;
import com.evernote.market.AccountUrls;
import com.evernote.stub.service.NoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-in screens against the stand-in: sign-in (by email, a wrong password refused with the code's message; after a
 * visit to Forgot password), sign-in at the other service, registration through the captcha screen, its field checks
 * and the service's refusal, a password reset, re-entering a stored account's password (after a screen for an unknown
 * account closed itself), and an expired password's
 * notice opening the change-password page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class LoginSignInTest {

    /**
     * Checks up to 100 times, 50 ms apart (about 5 s), idling the main looper between checks so
     * posted results and UI updates run. On timeout it returns quietly, so callers must assert
     * afterwards.
     */
    private static void idle(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns null for a null tag, though the service is still started; storedAccountSignsInAgain
     * uses this to get only the service.
     */
    private static LoginActivity start(String tag) throws Exception {
        ActivityController<LoginActivity> controller = startControlled(tag);
        return controller == null ? null : controller.get();
    }

    /** As start, with the controller that takes the screen through leaving and turning. */
    private static ActivityController<LoginActivity> startControlled(String tag) throws Exception {
        // A new NoteService is started on every call. The port it returns goes into the host
        // property before any screen is built, so the app talks to this service.
        System.setProperty("com.evernote.service.host", "127.0.0.1:" + NoteService.start(0));
        if (tag == null) {
            return null;
        }
        // setup() takes the activity through create, start and resume.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity activity = controller.get();
        // navigateTo is called only once getBootstrapInfo is non-null.
        idle(() -> activity.getBootstrapInfo() != null);
        activity.navigateTo(tag);
        return controller;
    }

    /** Fills the registration form shown. */
    private static void fillRegistration(LoginActivity activity, String email, String username, String password) throws Exception {
        // The register button appearing marks the registration form as laid out, so the three
        // fields can be filled.
        idle(() -> activity.findViewById(R.id.register) != null);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
    }

    /** The captcha the service drew last, once drawn and its field shown. */
    private static String drawnCaptcha(LoginActivity activity) throws Exception {
        // Reads NoteService's private static instance and that instance's captcha by reflection.
        // The wait ends only when a captcha has been drawn and the screen shows its input field.
        final Field captcha = NoteService.class.getDeclaredField("captcha");
        final Field instance = NoteService.class.getDeclaredField("instance");
        captcha.setAccessible(true);
        instance.setAccessible(true);
        idle(() -> captcha.get(instance.get(null)) != null && activity.findViewById(R.id.edit_captcha) != null);
        return (String) captcha.get(instance.get(null));
    }

    /** The progress dialog is an AlertDialog too: waits for the alert whose message holds the words. */
    private static void assertAlertSays(String words) throws Exception {
        // After waiting, the condition is checked once more, so a timeout fails the test instead
        // of passing silently.
        java.util.concurrent.Callable<Boolean> says = () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(words);
        idle(says);
        assertTrue(says.call());
    }

    /** The user leaves the screen (Home), the requests waiting in the background are answered, and the user comes back. */
    private static void awayAndBack(ActivityController<LoginActivity> controller, PausedExecutorService background) {
        // The order matters. The screen is stopped first, so the held request's result arrives
        // while it is away. Idling then delivers that result on the main thread, and only then
        // does the screen restart and resume.
        controller.pause().stop();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().resume();
    }

    /** Signs in as alice (named by her username or email) on the sign-in screen shown, which then finishes into the people app. */
    private static void signInLeadsToPeople(LoginActivity activity, String name) throws Exception {
        ((EditText) activity.findViewById(R.id.username)).setText(name);
        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        activity.findViewById(R.id.btn_sign_in).performClick();
        // Waits for the screen to finish, then consumes the next started activity, which must be
        // PeopleActivity.
        idle(activity::isFinishing);
        assertEquals(PeopleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordRefusedThenSignInByEmail() throws Exception {
        final LoginActivity activity = start(LoginActivity.loginTag);
        idle(() -> activity.findViewById(R.id.btn_sign_in) != null);
        ((EditText) activity.findViewById(R.id.username)).setText("alice@localhost");
        ((EditText) activity.findViewById(R.id.password)).setText("wrong1");
        activity.findViewById(R.id.btn_sign_in).performClick();
        // The refusal must show as an alert carrying the invalid_password text.
        assertAlertSays(activity.getString(R.string.invalid_password));
        // The alert is dismissed before the retry with the right password on the same screen.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        signInLeadsToPeople(activity, "alice@localhost");
    }

    @Test
    public void wrongPasswordAnsweredWhileAwayShowsOnReturn() throws Exception {
        ActivityController<LoginActivity> controller = startControlled(LoginActivity.loginTag);
        final LoginActivity activity = controller.get();
        idle(() -> activity.findViewById(R.id.btn_sign_in) != null);
        ((EditText) activity.findViewById(R.id.username)).setText("alice");
        ((EditText) activity.findViewById(R.id.password)).setText("wrong1");
        // From here, AsyncTasks queue in background instead of running, so the sign-in request
        // runs only inside awayAndBack.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity.findViewById(R.id.btn_sign_in).performClick();
        awayAndBack(controller, background);
        // The refusal that arrived while the screen was stopped must still be shown after it
        // resumes.
        assertAlertSays(activity.getString(R.string.invalid_password));
    }

    @Test
    public void signInAfterForgotPassword() throws Exception {
        final LoginActivity activity = start(LoginActivity.loginTag);
        idle(() -> activity.findViewById(R.id.forgot_password) != null);
        activity.findViewById(R.id.forgot_password).performClick();
        idle(() -> activity.findViewById(R.id.submit) != null);
        // Back from the Forgot password form must return to the sign-in form, not close the
        // screen.
        activity.onBackPressed();
        idle(() -> activity.findViewById(R.id.btn_sign_in) != null);
        // The switch-service text must still hold its fixed wording after the round trip.
        assertTrue(((TextView) activity.findViewById(R.id.switch_service_text)).getText().toString().contains("\u5370\u8c61\u7b14\u8bb0"));
        signInLeadsToPeople(activity, "alice");
    }

    @Test
    public void switchedServiceSignIn() throws Exception {
        final LoginActivity activity = start(LoginActivity.loginTag);
        idle(() -> activity.findViewById(R.id.btn_sign_in) != null);
        assertTrue(activity.findViewById(R.id.switch_service_button).isShown());
        // After the switch the same credentials still sign in, and
        // BootstrapHelper.isEvernoteChina() is checked only after the screen has finished.
        activity.findViewById(R.id.switch_service_button).performClick();
        signInLeadsToPeople(activity, "alice");
        assertTrue(BootstrapHelper.isEvernoteChina());
    }

    @Test
    public void registerWithCaptchaThenSignIn() throws Exception {
        // A service whose signup secret is not the app's asks for the captcha.
        System.setProperty("com.evernote.stub.service.signup", "another secret");
        try {
            final LoginActivity activity = start(LoginActivity.registrationTag);
            fillRegistration(activity, "carol@mail.example.org", "carol", "secret3");
            // The disclaimer's links are read as URLSpans in order: the first must be the terms
            // URL and the second the privacy URL, both built from the profile's marketing URL.
            Spanned disclaimer = (Spanned) ((TextView) activity.findViewById(R.id.disclaimer)).getText();
            URLSpan[] links = disclaimer.getSpans(0, disclaimer.length(), URLSpan.class);
            String domain = AuthRequestManager.getInstance(activity).getProfile().getSettings().getMarketingUrl();
            assertEquals(AccountUrls.getTosUrl(domain), links[0].getURL());
            assertEquals(AccountUrls.getPrivacyUrl(domain), links[1].getURL());
            // Because the service's signup secret differs, registering leads to the captcha step
            // instead of finishing.
            activity.findViewById(R.id.register).performClick();
            String drawn = drawnCaptcha(activity);
            // Typed with a trailing space, which the screen trims.
            ((EditText) activity.findViewById(R.id.edit_captcha)).setText(drawn + " ");
            // Confirming with the right captcha completes registration and signs in, so the screen
            // finishes into PeopleActivity.
            activity.findViewById(R.id.confirm).performClick();
            idle(activity::isFinishing);
            assertEquals(PeopleActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.clearProperty("com.evernote.stub.service.signup");
        }
    }

    @Test
    public void captchaConfirmAnsweredWhileAwaySignsInOnReturn() throws Exception {
        System.setProperty("com.evernote.stub.service.signup", "another secret");
        try {
            ActivityController<LoginActivity> controller = startControlled(LoginActivity.registrationTag);
            final LoginActivity activity = controller.get();
            fillRegistration(activity, "erin@mail.example.org", "erin", "secret5");
            activity.findViewById(R.id.register).performClick();
            // Waits for the captcha view to be visible, not just present, before reading the drawn
            // text.
            idle(() -> activity.findViewById(R.id.captcha) != null
                    && activity.findViewById(R.id.captcha).getVisibility() == View.VISIBLE);
            String drawn = drawnCaptcha(activity);
            ((EditText) activity.findViewById(R.id.edit_captcha)).setText(drawn);
            PausedExecutorService background = new PausedExecutorService();
            // Only the confirm request is held; the earlier register request already ran.
            ShadowPausedAsyncTask.overrideExecutor(background);
            activity.findViewById(R.id.confirm).performClick();
            awayAndBack(controller, background);
            // The confirm answered while away must still finish the screen after return.
            idle(activity::isFinishing);
            assertEquals(PeopleActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.clearProperty("com.evernote.stub.service.signup");
        }
    }

    @Test
    public void registrationFieldMistakeShowsMessage() throws Exception {
        LoginActivity activity = start(LoginActivity.registrationTag);
        idle(() -> activity.findViewById(R.id.email) != null);
        ((EditText) activity.findViewById(R.id.email)).setText("carol.localhost");
        // The email check appears after a delay; idling the main looper's clock for 4 s passes it
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(activity.getString(R.string.invalid_email) + " " + activity.getString(R.string.please_try_again),
                ((TextView) activity.findViewById(R.id.email_popup)).getText().toString());
        ((EditText) activity.findViewById(R.id.password)).setText("abc");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A three-letter password must bring a message that mentions 6; only that digit is
        // checked, not the full wording.
        assertTrue(((TextView) activity.findViewById(R.id.password_popup)).getText().toString().contains("6"));
    }

    @Test
    public void serviceRefusalNamesTheField() throws Exception {
        final LoginActivity activity = start(LoginActivity.registrationTag);
        // The service refuses the two-letter username "ab"; the alert must name the username
        // field.
        fillRegistration(activity, "dora@example.com", "ab", "secret4");
        activity.findViewById(R.id.register).performClick();
        assertAlertSays(activity.getString(R.string.error_username_field));
    }

    @Test
    public void serviceRefusalWhileAwayShowsOnReturn() throws Exception {
        ActivityController<LoginActivity> controller = startControlled(LoginActivity.registrationTag);
        final LoginActivity activity = controller.get();
        fillRegistration(activity, "dora@example.com", "ab", "secret4");
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity.findViewById(R.id.register).performClick();
        // The refusal arrives while the screen is stopped and must still show on return.
        awayAndBack(controller, background);
        assertAlertSays(activity.getString(R.string.error_username_field));
    }

    @Test
    public void registrationTurnedWhileWaitingLeavesNoProgressDialog() throws Exception {
        ActivityController<LoginActivity> controller = startControlled(LoginActivity.registrationTag);
        final LoginActivity activity = controller.get();
        fillRegistration(activity, "dora@example.com", "ab", "secret4");
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity.findViewById(R.id.register).performClick();
        // Lets the progress dialog show before the screen is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        // The phone is turned while the progress dialog shows, then the service answers.
        controller.recreate();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Every dialog ever shown, including those of the destroyed instance, must no longer be
        // showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void storedAccountSignsInAgain() throws Exception {
        // Starts only the service; no LoginActivity is built.
        start(null);
        AuthRequestManager auth = AuthRequestManager.getInstance(RuntimeEnvironment.getApplication());
        // The first bootstrap profile must be set before login, as login uses it.
        auth.setProfile(auth.fetchBootstrapInfo().bootstrapInfo.getProfiles().get(0));
        // Signing in alice directly supplies the service host that both intents reuse.
        LoginInfo info = auth.login("alice", "secret1").loginInfo;
        // A screen opened for an account that is not stored closes itself, and does not keep the next one from opening.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class)
                .putExtra("EXTRA_LOGIN_USERNAME", "zoe").putExtra("EXTRA_LOGIN_HOST", info.getServiceHost());
        // An account named zoe is not stored, so this screen finishes during setup.
        assertTrue(Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get().isFinishing());
        // The same intent is reused with only the username changed to alice.
        intent.putExtra("EXTRA_LOGIN_USERNAME", "alice");
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.sign_in), ((Button) activity.findViewById(R.id.btn_sign_in)).getText().toString());
        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        activity.findViewById(R.id.btn_sign_in).performClick();
        // The password is re-entered and sent; once the screen finishes, it must have started
        // PeopleActivity.
        idle(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(PeopleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredPasswordOpensChangePasswordPage() throws Exception {
        final LoginActivity activity = start(LoginActivity.loginTag);
        idle(() -> activity.findViewById(R.id.btn_sign_in) != null);
        ((EditText) activity.findViewById(R.id.username)).setText("dave");
        ((EditText) activity.findViewById(R.id.password)).setText("secret4");
        activity.findViewById(R.id.btn_sign_in).performClick();
        // peekNextStartedActivity waits without consuming, so getNextStartedActivity below still
        // receives the intent.
        idle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasswordExpiredActivity.class.getName(), intent.getComponent().getClassName());
        // The expired-password screen is built from the very intent LoginActivity sent.
        PasswordExpiredActivity expired = Robolectric.buildActivity(PasswordExpiredActivity.class, intent).setup().get();
        assertEquals(expired.getString(R.string.ok), ((Button) expired.findViewById(R.id.ok)).getText().toString());
        // Pressing OK must start a WebActivity whose WebView loads the change-password URL for the
        // current host and for dave.
        expired.findViewById(R.id.ok).performClick();
        Intent page = shadowOf(expired).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        assertEquals(AccountUrls.getChangePasswordUrl(System.getProperty("com.evernote.service.host"), "dave"),
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void resetPasswordAskedFor() throws Exception {
        LoginActivity activity = start(LoginActivity.resetPasswordTag);
        idle(() -> activity.findViewById(R.id.submit) != null);
        ((EditText) activity.findViewById(R.id.username_or_email)).setText("alice");
        activity.findViewById(R.id.submit).performClick();
        // Success is shown only as a toast; waits for one, then compares its text with
        // password_reset_success.
        idle(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.password_reset_success), ShadowToast.getTextOfLatestToast());
    }
}
