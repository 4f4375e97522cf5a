package com.evernote.hello.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;
import android.view.View;
import android.widget.TextView;

import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.PeopleStorage;
import com.evernote.hello.R;
import com.evernote.hello.Screens;
import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.ui.mosaic.MosaicOwnerFragment;
import com.evernote.sdk.SettingsStore;
import com.evernote.stub.social.SocialStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.social") // own sandbox: the social URLs are read once per class loader
public class SocialConnectTest {
    private static String url;

    private PeopleActivity start(String user) throws Exception {
        if (url == null) {
            url = SocialStandIn.start(0);
            System.setProperty("linkedin.api.url", url);
            System.setProperty("facebook.api.url", url);
            System.setProperty("facebook.graph.url", url);
        }
        PeopleStorage.signIn(user);
        SettingsStore.setProfileFilled(PeopleApp.getAppContext(), true);
        return Robolectric.buildActivity(PeopleActivity.class).setup().get();
    }

    /** Opens the owner page from the home screen's icon and its social tab; gives the network's status. */
    private TextView openSocialTab(PeopleActivity activity, int status) throws Exception {
        FragmentManager fm = activity.getSupportFragmentManager();
        Screens.waitFor(100, () -> fm.findFragmentByTag(PeopleActivity.mosaicFragmentTag) instanceof MosaicOwnerFragment);
        activity.findViewById(R.id.action_bar_icon).performClick();
        activity.findViewById(R.id.social_tab).performClick();
        return (TextView) activity.findViewById(status);
    }

    private static void signOut(TextView status) throws Exception {
        ((View) status.getParent()).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void connectsLinkedInOnTheOwnerPageThenDisconnects() throws Exception {
        PeopleActivity activity = start("social-linkedin");
        TextView status = openSocialTab(activity, R.id.social_linkedin_status);
        assertEquals(activity.getString(R.string.not_authorized), status.getText().toString());

        ((View) status.getParent()).performClick();
        final WebView[] page = new WebView[1];
        Screens.waitFor(100, () -> (page[0] = (WebView) activity.findViewById(R.id.web_page)) != null
                && shadowOf(page[0]).getLastLoadedUrl() != null);
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page[0]).getLastLoadedUrl()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        shadowOf(page[0]).getWebViewClient().shouldOverrideUrlLoading(page[0], authorize.getHeaderField("Location"));
        Screens.waitFor(100, () -> activity.getString(R.string.authorized).contentEquals(status.getText()));
        assertEquals(activity.getString(R.string.authorized), status.getText().toString());
        assertEquals("Olga", SocialProfileStore.getDefaultProfile(ContactSource.LINKEDIN).getFirstName());

        signOut(status);
        Screens.waitFor(100, () -> activity.getString(R.string.not_authorized).contentEquals(status.getText()));
        assertEquals(activity.getString(R.string.not_authorized), status.getText().toString());
    }

    @Test
    public void connectsFacebookOnTheOwnerPageThenDisconnects() throws Exception {
        PeopleActivity activity = start("social-facebook");
        TextView status = openSocialTab(activity, R.id.social_facebook_status);
        ((View) status.getParent()).performClick();
        Screens.waitFor(100, () -> activity.getString(R.string.authorized).contentEquals(status.getText()));
        assertEquals(activity.getString(R.string.authorized), status.getText().toString());
        assertEquals("Olga", SocialProfileStore.getDefaultProfile(ContactSource.FACEBOOK).getFirstName());

        signOut(status);
        Screens.waitFor(100, () -> activity.getString(R.string.not_authorized).contentEquals(status.getText()));
        assertEquals(activity.getString(R.string.not_authorized), status.getText().toString());
    }
}
