/*
 * Binds AccountAuthenticatorService through the authenticator intent and calls addAccount on the
 * returned binder, as the account manager would. It then checks that the reply points at
 * AuthenticatorActivity, and that this activity is already finishing when started with that
 * intent.
 */
package com.evernote.hello.rawcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class AccountAuthenticatorTest {

    @Test
    public void addingTheAppsAccountOpensTheAuthenticatorActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The platform's authenticator transport checks that the caller holds ACCOUNT_MANAGER
        // before it runs addAccount.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
            Robolectric.setupService(AccountAuthenticatorService.class).onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        // A one-slot array lets the anonymous response hand back its bundle.
        final Bundle[] reply = new Bundle[1];
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle value) { reply[0] = value; }
            public void onRequestContinued() {}
            public void onError(int code, String message) {}
        }, "com.evernote.hello", null, null, new Bundle());

        // reply[0] is read as soon as addAccount returns, so the test relies on onResult having
        // run by then; the intent is stored under KEY_INTENT.
        Intent intent = reply[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through to resumed, and by then it must already be finishing.
        assertTrue(Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get().isFinishing());
    }
}
