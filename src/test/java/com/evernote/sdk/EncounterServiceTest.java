/*
 * Saves a meeting with one email item through EncounterService under a signed-in user and checks
 * that its place reads back. It then asks a ContactSyncHandler to find contacts by that email and
 * waits for the answer on the main looper. The test checks the answer's what code and the display
 * name of the first Contact in its Result data.
 */
package com.evernote.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.client.session.LoginInfo;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.PeopleStorage;
import com.evernote.hello.contact.AttachmentItem;
import com.evernote.hello.contact.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** A meeting saved through EncounterService into the people store, read back, and found by its e-mail address. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the account DAO factory is one per process, and the console's tests install another.
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class EncounterServiceTest {
    @Test
    public void savesAMeetingAndFindsItByEmail() throws Exception {
        LoginInfo login = PeopleStorage.signIn("meet");
        EncounterService.registerSession(login);
        Contact met = new Contact();
        met.setDisplayAs("Ana Li");
        met.setPlace("Blue Cafe");
        AttachmentItem email = new AttachmentItem();
        email.setType(0);
        email.setValue("ana@example.org");
        // The returned id is used to read the stored meeting back.
        long id = EncounterService.saveEncounter(met, Collections.singletonList(email), null, null);
        assertEquals("Blue Cafe", EncounterService.getEncounter(id).getPlace());

        List<Message> answers = new ArrayList<>();
        // Message.obtain(m) copies each message, because the looper recycles the original once the
        // callback returns.
        new ContactSyncHandler(new Handler(Looper.getMainLooper(), m -> answers.add(Message.obtain(m))))
                .requestFindContacts("ana@example.org", "ana@example.org");
        // Sleeps 50 ms and idles the main looper up to 100 times, about 5 s in all, so a posted
        // answer gets delivered.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, answers.get(0).what);
        // obj is a Result whose data list holds the found contacts, and the first one must be Ana
        // Li.
        assertEquals("Ana Li", ((Contact) ((List) ((Result) answers.get(0).obj).data).get(0)).getDisplayAs());
    }
}
