package com.evernote.hello.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contactsearch.LinkedInContactSearch;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.hello.ui.encounter.SearchInSocialNetworkFragment;
import com.evernote.hello.ui.social.LinkedInConnectHelper;
import com.evernote.sdk.SettingsStore;
import com.evernote.stub.social.SocialStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleApp.class, instrumentedPackages = "com.evernote.sdk.social") // own sandbox: the social URLs are read once per class loader
public class SocialConnectTest {
    private final Message[] result = new Message[1];
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            result[0] = Message.obtain(msg);
        }
    };
    private static String url;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        if (url == null) {
            url = SocialStandIn.start(0);
            System.setProperty("linkedin.api.url", url);
        }
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.fragment_container);
        activity.setContentView(container);
        ContactSource.init();
    }

    private static void runUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void show(BaseFragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void connectsLinkedInThroughTheSignInPageThenDisconnects() throws Exception {
        BaseFragment host = new BaseFragment();
        show(host);
        new LinkedInConnectHelper(activity).connect(handler, host);
        final WebView[] page = new WebView[1];
        runUntil(() -> (page[0] = (WebView) activity.findViewById(R.id.web_page)) != null
                && shadowOf(page[0]).getLastLoadedUrl() != null);
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page[0]).getLastLoadedUrl()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        shadowOf(page[0]).getWebViewClient().shouldOverrideUrlLoading(page[0], authorize.getHeaderField("Location"));
        runUntil(() -> result[0] != null);

        assertEquals(1, result[0].arg1);
        assertEquals("Olga", SocialProfileStore.getDefaultProfile(ContactSource.LINKEDIN).getFirstName());
        ContactSource.LINKEDIN.getConnector().postResult(handler, 704);
        assertFalse(LinkedInContactSearch.hasAccessToken());
    }

    private ListView searchLinkedIn(String name) throws Exception {
        SettingsStore.getPreferences().edit().putString("linkedInAccessToken", "t").putString("linkedInSecret", "s").commit();
        SearchInSocialNetworkFragment search = new SearchInSocialNetworkFragment();
        search.setNetwork(ContactSource.LINKEDIN);
        search.setSearchClient(ContactSource.LINKEDIN.getLoader());
        search.setSearchName(name);
        show(search);
        activity.findViewById(R.id.save_button).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.search_result_list);
        runUntil(() -> activity.findViewById(R.id.search_field).isEnabled());
        return list;
    }

    @Test
    public void searchesAPersonOnLinkedIn() throws Exception {
        assertEquals(1, searchLinkedIn("Stone").getAdapter().getCount());
    }

    @Test
    public void saysSoWhenNobodyIsFound() throws Exception {
        assertEquals(0, searchLinkedIn("Nobody").getAdapter().getCount());
        assertEquals(activity.getString(R.string.no_results), ShadowToast.getTextOfLatestToast());
    }
}
