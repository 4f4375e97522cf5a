/*
 * Before each test, starts the local NoteService and points the client at it through a system
 * property. It then initializes SessionManager with an HTTP client that uses the app's cache dir,
 * fetches the bootstrap info and selects its first profile. The tests then send registration,
 * username checks and password resets to that service through AuthRequestManager.
 */
package com.evernote.client.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evernote.client.api.http.HttpEvernoteClient;
import com.evernote.client.session.SessionManager;
import com.evernote.stub.service.NoteService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Registration and password reset through AuthRequestManager, with the profile the local note
 * service's bootstrap info gives.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthRequestsTest {

    private AuthRequestManager manager;

    @Before
    public void bootstrap() throws Exception {
        // The host property is set before SessionManager is initialized, and it carries the port
        // that NoteService.start(0) returned.
        System.setProperty("com.evernote.service.host", "127.0.0.1:" + NoteService.start(0));
        SessionManager.initialize(new HttpEvernoteClient("auth-test", "device-1", "test device",
                RuntimeEnvironment.getApplication().getCacheDir()), "key", "secret");
        manager = AuthRequestManager.getInstance(RuntimeEnvironment.getApplication());
        BootstrapResult bootstrap = manager.fetchBootstrapInfo();
        assertTrue(bootstrap.status);
        // The later requests run with this first bootstrap profile selected on the manager.
        manager.setProfile(bootstrap.bootstrapInfo.getProfiles().get(0));
    }

    @Test
    public void registrationCreatesTheAccount() {
        VersionResponse urls = manager.getRegistrationUrls(null);
        assertTrue(urls.status);
        assertFalse(manager.checkUsername("carol").taken);
        ErrorResponse registered = manager.register("carol@localhost", "carol", "secret3",
                urls.registerUrl, null, "key");
        assertTrue(registered.status);
        // The same name that was free before registering is now reported as taken.
        assertTrue(manager.checkUsername("carol").taken);
        ErrorResponse again = manager.register("carol@localhost", "carol", "secret3",
                urls.registerUrl, null, "key");
        // Registering the same user a second time fails, and the test expects exactly the error
        // indexes 11 and 5.
        assertArrayEquals(new int[] {11, 5}, again.errorIndexes);
    }

    @Test
    public void resetPasswordKnowsTheUser() {
        assertTrue(manager.resetPassword("alice", null).status);
        // An unknown user gives a false status with the single error code 4.
        ErrorCodesResponse unknown = manager.resetPassword("nobody", null);
        assertFalse(unknown.status);
        assertArrayEquals(new int[] {4}, unknown.errorCodes);
    }
}
