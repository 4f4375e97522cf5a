/*
 * Drives the connect screen against a local ConnectServer, with a second phone simulated by HTTP
 * posts in the app's own request format. signedInHere must run before the other helpers. Its first
 * call starts the server, stores the server URL in hello.connect.url for otherPhone, and fills the
 * static login that dao uses. Every call then gives the phone a GPS fix at LAT, LNG and opens
 * PeopleActivity. openConnect and joinWithNumber navigate to manual PIN entry, assertMeets polls
 * both phones until each lists the other, and room feeds the microphone for the audio tests.
 * ConnectJoinTest reuses these helpers.
 */
package com.evernote.hello.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evernote.client.dao.DaoFactory;
import com.evernote.client.session.LoginInfo;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.PeopleStorage;
import com.evernote.hello.R;
import com.evernote.hello.Screens;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.contact.EncounterDao;
import com.evernote.hello.contact.EncounterDatabase;
import com.evernote.hello.contact.HelloContact;
import com.evernote.hello.ui.capture.CaptureMenuFragment;
import com.evernote.hello.ui.capture.connect.ConnectPayload;
import com.evernote.hello.ui.capture.connect.HelloConnectJson;
import com.evernote.hello.ui.capture.connect.HelloConnectMainFragment;
import com.evernote.sdk.SettingsStore;
import com.evernote.stub.connect.ConnectServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.Random;
import java.util.function.IntSupplier;


/** The connect screen opened from the capture menu: a typed PIN shared with a second phone, and the audio tab. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class ConnectScreenTest {
    /**
     * This phone's GPS fix and the other phone's request use the same pair, and the saved
     * contact's latitude is later checked against LAT to within 1e-6.
     */
    static final double LAT = 37.7823, LNG = -122.4072;

    /** The other phone joins pin and sees this one; this phone, asking again each second, lists the other. */
    static void assertMeets(View screen, String pin, String other) throws Exception {
        ListView members = (ListView) screen.findViewById(R.id.members_list);
        ConnectPayload seen = null;
        // The loop goes on for up to 100 rounds, until the other phone's response has an item and
        // the list has at least one row besides its header and footer views. getCount includes
        // those header and footer views, so they are subtracted.
        for (int i = 0; i < 100 && (seen == null || seen.items.isEmpty()
                || members.getCount() - members.getHeaderViewsCount() - members.getFooterViewsCount() < 1); i++) {
            // Posts again each round, so the other phone keeps joining while this phone polls.
            seen = otherPhone(pin, other);
            Thread.sleep(100);
            // Idles the main looper by 100 ms of looper time, which lets work scheduled on it,
            // such as the once-a-second requests, come due.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // The other phone must see this phone's owner profile, which signedInHere saved as Ann
        // Ray.
        assertEquals("Ann Ray", String.valueOf(seen.items.get(0)));
        // Position 1 must hold the other phone's person, for example "Bo Lee" when other is "Bo".
        assertEquals(other + " Lee", String.valueOf(members.getItemAtPosition(1)));
    }

    /** A second phone at the same place: joins pin at the stand-in in the app's own wire format. */
    static ConnectPayload otherPhone(String pin, String first) throws Exception {
        // Resolves "DiscoverEncountersServlet" against the URL that signedInHere stored, so this
        // throws or misroutes if signedInHere has not run yet.
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(System.getProperty("hello.connect.url")),
                "DiscoverEncountersServlet").openConnection();
        // Enabling output makes HttpURLConnection send the body below as a POST.
        c.setDoOutput(true);
        // The form carries first as auth, the PIN as code, LNG and LAT, and a JSON message built
        // from first, "Lee", "Acme" and "CTO", with nulls in the other fields.
        c.getOutputStream().write(("auth=" + first + "&code=" + pin + "&longitude=" + LNG + "&latitude=" + LAT
                + "&message=" + HelloConnectJson.buildRequestJson(first, "Lee", null, null, null, null, null, null,
                        "Acme", "CTO", null, null, null, null, null)).getBytes("UTF-8"));
        // Only the first line of the response is read and parsed.
        return HelloConnectJson.parseResponse(new BufferedReader(new InputStreamReader(c.getInputStream())).readLine());
    }

    /**
     * Static, so it lives across every test in the class; it is set only on the first signedInHere
     * call.
     */
    private static LoginInfo login;

    /** Signs in (once a run) with an owner profile, gives this phone a location fix, and opens the home screen. */
    static PeopleActivity signedInHere() throws Exception {
        // Runs once per class loader: starts the server, records its URL, signs in at the service
        // and saves the owner profile "Ann Ray".
        if (login == null) {
            System.setProperty("hello.connect.url", ConnectServer.start(0));
            login = PeopleStorage.signInAtService();
            HelloContact owner = new HelloContact();
            owner.setTitle("My profile");
            owner.setGivenName("Ann");
            owner.setFamilyName("Ray");
            dao().saveProfile(owner, null, null, null);
        }
        // Signs in again on every call; its result is not kept.
        PeopleStorage.signInAtService();
        SettingsStore.setProfileFilled(PeopleApp.getAppContext(), true);
        SettingsStore.setProfileAllowShare(true);
        LocationManager lm = (LocationManager) PeopleApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        // The shadow enables the GPS provider and returns this fix as its last known location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return Robolectric.buildActivity(PeopleActivity.class).setup().get();
    }

    /**
     * Builds the DAO from the static login, so it depends on signedInHere having run.
     */
    static EncounterDao dao() throws Exception {
        return ((EncounterDatabase) DaoFactory.createDao(login)).getNoteResourceDao();
    }
    /** Opens the connect screen from the capture menu, as the home screen's add tile does. */
    static View openConnect(PeopleActivity activity) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, new CaptureMenuFragment(), "menu").addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();
        // After this click and the idle below, the connect fragment is found by its simple class
        // name.
        activity.findViewById(R.id.capture_menu_hello_connect).performClick();
        ShadowLooper.idleMainLooper();
        Fragment connect = activity.getSupportFragmentManager()
                .findFragmentByTag(HelloConnectMainFragment.class.getSimpleName());
        return connect.getView();
    }

    /**
     * Switches to the manual tab and chooses join-with-number, then returns the code field where
     * the test types a PIN.
     */
    static View joinWithNumber(View screen) {
        screen.findViewById(R.id.tab_manual).performClick();
        screen.findViewById(R.id.join_with_number_btn).performClick();
        ShadowLooper.idleMainLooper();
        return screen.findViewById(R.id.code);
    }

    /** The microphone hears a room whose samples come from sample: 0 is a silent room, which reads -120. */
    static void room(IntSupplier sample) {
        // Unlike hear, this source never runs out: every read fills offset through offset + size −
        // 1 with fresh values from sample.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] out, int offset, int size, boolean blocking) {
                for (int i = offset; i < offset + size; i++) {
                    out[i] = (short) sample.getAsInt();
                }
                return size;
            }
        });
    }

    @Test
    public void typedPinMeetsTheOtherPhoneAndSavesItAsMetHere() throws Exception {
        PeopleActivity activity = signedInHere();
        View screen = openConnect(activity);
        ((EditText) joinWithNumber(screen)).setText("4821");

        assertMeets(screen, "4821", "Bo");

        // The connect button is clicked only after it becomes visible, waiting up to 20 rounds.
        final View connect = screen.findViewById(R.id.btn_connect);
        Screens.waitFor(20, () -> connect.getVisibility() == View.VISIBLE);
        connect.performClick();
        final EncounterDao dao = dao();
        // The check guards against both a null list and an empty list, because the save happens
        // after the click.
        Screens.waitFor(100, () -> dao.getRelatedEncounters(0) != null && !dao.getRelatedEncounters(0).isEmpty());
        List<Contact> met = dao.getRelatedEncounters(0);
        assertEquals(1, met.size());
        assertEquals("Bo", met.get(0).getGivenName());
        // Reading the full note by contact id shows that the saved person kept the organization
        // from the request and this phone's latitude.
        Contact bo = (Contact) dao.getEncounterNote(met.get(0).getContactId());
        assertEquals("Acme", bo.getContactOrganization());
        assertEquals(LAT, bo.getAttributes().getLatitude(), 1e-6);
    }

    @Test
    public void aPinCutShortLeavesTheConnect() throws Exception {
        PeopleActivity activity = signedInHere();
        EditText code = (EditText) joinWithNumber(openConnect(activity));
        // A full four-digit PIN starts connecting once the looper has run.
        code.setText("5160");
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isConnecting());
        // Cutting the PIN to three digits must stop connecting and clear the PIN members right
        // away, before any idle.
        code.setText("516");
        assertFalse(activity.isConnecting());
        assertEquals(null, activity.getPinMembers());
    }

    @Test
    public void aSilentRoomAsksForMoreVolumeThenPlaysANewPin() throws Exception {
        // Set before the activity is built, so the first samples the activity reads are already
        // silent.
        room(() -> 0); // volume 8 of 15 is needed
        PeopleActivity activity = signedInHere();
        final View adjust = openConnect(activity).findViewById(R.id.btn_adjust);
        Screens.waitFor(200, () -> adjust.isShown());
        assertTrue(adjust.isShown());
        // Clicking adjust must raise the music stream to volume 8 and start connecting with a new
        // four-character PIN.
        adjust.performClick();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(activity.isConnecting());
        assertEquals(4, activity.getPinMembers().pin.length());
    }

    @Test
    public void aNoisyRoomSaysSo() throws Exception {
        // A fixed seed of 7 makes the noise repeat the same way on every run.
        Random noise = new Random(7);
        // nextInt(201) returns 0 to 200, so the samples run from −100 to 100.
        room(() -> noise.nextInt(201) - 100); // reads about -65: volume 15 of 15 would be needed
        PeopleActivity activity = signedInHere();
        View screen = openConnect(activity);
        final View listenAgain = screen.findViewById(R.id.btn_listen_again);
        Screens.waitFor(200, () -> listenAgain.isShown());
        assertTrue(listenAgain.isShown());
        // In this room the screen offers to listen again, does not offer to adjust the volume, and
        // starts no PIN.
        assertFalse(screen.findViewById(R.id.btn_adjust).isShown());
        assertEquals(null, activity.getPinMembers());
    }
}
