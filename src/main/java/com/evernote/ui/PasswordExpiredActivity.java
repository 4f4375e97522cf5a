/*
 * Shows a password-expired notice, then opens a screen for changing the password. onCreate reads
 * the host, username and force flag from the intent extras and looks up stored account info. The
 * static lastShownTime limits the screen to once per ten minutes within the process unless forced;
 * otherwise the activity finishes without a layout. launchAuthentication, which package classes
 * reach through the static accessor, opens WebActivity on a change-password URL when no stored
 * login info exists, or AuthenticationActivity with reset extras.
 */
package com.evernote.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountStore;
import com.evernote.hello.R;
import com.evernote.market.AccountUrls;

/**
 * Tells the user that the password has expired and leads to changing it.
 */
public class PasswordExpiredActivity extends BetterActivity {

    private static final String TAG = "PasswordExpiredActivity";
    private static final long MILLIS_IN_TEN_MINUTES = 600000L;
    /**
     * Static, so it is shared by all instances in the process; the starting value 0 lets the first
     * display through.
     */
    private static long lastShownTime = 0;

    private final View.OnClickListener clickListener = new PasswordExpiredClickListener(this);

    private Button okButton;
    private boolean forceShow;
    private String loginHost;
    private String loginUsername;
    /**
     * Stays null when extras are missing, either value is null, or the lookup throws.
     */
    AccountInfo accountInfo;

    static void launchAuthentication(PasswordExpiredActivity activity, AccountInfo accountInfo) {
        activity.launchAuthentication(accountInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceStrate) {
        super.onCreate(savedInstanceStrate);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                forceShow = extras.getBoolean("EXTRA_FORCE_SHOW", false);
                loginHost = extras.getString("EXTRA_LOGIN_HOST");
                loginUsername = extras.getString("EXTRA_LOGIN_USERNAME");
                if (loginHost != null && loginUsername != null) {
                    try {
                        accountInfo = AccountStore.getInstance().getAccount(loginUsername, loginHost);
                    } catch (Exception e) {
                        Log.e(TAG, "Error - couldn't get AccountInfo", e);
                    }
                }
            }
        }

        // For example, with lastShownTime 1,000,000 ms, an unforced launch is shown again only
        // from 1,600,000 ms on.
        if (forceShow || System.currentTimeMillis() >= lastShownTime + MILLIS_IN_TEN_MINUTES) {
            showExpiredMessage();
            // The timestamp is taken after showing, so forced displays also restart the ten-minute
            // window.
            lastShownTime = System.currentTimeMillis();
        } else {

            /**
             * Unless forced, show this screen at most once every ten minutes.
             */
            finish();
        }
    }

    private void launchAuthentication(AccountInfo accountInfo) {
        Intent changePasswordIntent = new Intent(this, AuthenticationActivity.class);
        changePasswordIntent.setAction("com.evernote.common.action.DUMMY_ACTION");

        // Without stored login info the change happens in a web page built from the extras' host
        // and username.
        if (accountInfo == null || (accountInfo != null && accountInfo.getLoginInfo() == null)) {

            // Use WebActivity
            String url = AccountUrls.getChangePasswordUrl(loginHost, loginUsername);
            changePasswordIntent.setClass(this, WebActivity.class);
            changePasswordIntent.setData(Uri.parse(url));
        } else {

            // Use AuthenticationActivity
            changePasswordIntent.putExtra("EXTRA_LOGIN_HOST", accountInfo.getLoginInfo().getServiceHost());
            changePasswordIntent.putExtra("EXTRA_LOGIN_USERNAME", loginUsername);
            changePasswordIntent.putExtra("EXTRA_HAVE_TO_RESET", true);
        }

        startActivity(changePasswordIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void showExpiredMessage() {
        // The layout is set only on the shown path; the throttled path finishes without content.
        setContentView(R.layout.password_expired_layout);

        okButton = (Button) findViewById(R.id.ok);

        TextView message = (TextView) findViewById(R.id.message);
        message.setVisibility(View.VISIBLE);
        message.setText(R.string.password_expired);

        bindOkButton();
    }

    @Override
    public void onBackPressed() {

        /**
         * Do nothing here. The user has to click on 'ok'.
         */
    }

    private void bindOkButton() {
        okButton.setOnClickListener(clickListener);
    }
}
