/*
 * Checks that the people search screen finds a saved person, either from part of her name or from
 * a lower-case phonetic name. Each test builds a Contact and passes it to finds, which signs in
 * under a test-specific user name and saves the contact as an encounter. finds then opens
 * PeopleActivity with a SearchFragment, types the query, and polls the result list until a row
 * shows the contact's display name.
 */
package com.evernote.hello.capture;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.client.session.LoginInfo;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.PeopleStorage;
import com.evernote.hello.R;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.contact.EncounterDatabase;
import com.evernote.hello.ui.capture.SearchFragment;
import com.evernote.sdk.SettingsStore;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class SearchPeopleTest {

    @Test
    public void typingPartOfANameFindsThePerson() throws Exception {
        Contact ann = new Contact();
        ann.setDisplayAs("Ann Lee");
        ann.setGivenName("Ann");
        ann.setFamilyName("Lee");
        // The query "ann" is only the first word of "Ann Lee", and it is in lower case, so an
        // exact or case-sensitive match would not find her.
        assertTrue(finds("search-user", ann, "ann"));
    }

    @Test
    public void typingAPhoneticNameInLowerCaseFindsThePerson() throws Exception {
        // Her name is in kanji; only her phonetic names, capitalised, are in Latin letters.
        Contact yuki = new Contact();
        yuki.setDisplayAs("佐藤 由紀");
        yuki.setPhoneticGivenName("Yuki");
        yuki.setPhoneticFamilyName("Sato");
        // The display name has no Latin letters, so "sato" can match only the phonetic family name
        // "Sato", and only if case is ignored.
        assertTrue(finds("search-phonetic-user", yuki, "sato"));
    }

    /** Saves the person for a new user, types the query in the search screen and answers whether a row shows her name. */
    private static boolean finds(String user, Contact person, String query) throws Exception {
        LoginInfo login = PeopleStorage.signIn(user);
        EncounterDatabase db = (EncounterDatabase) DaoFactory.createDao(login);
        // The person is saved with an empty attachment list and an empty image list, so the
        // "image/jpeg" type describes no data.
        db.getNoteResourceDao().saveEncounter(person, new ArrayList(), "image/jpeg", Collections.emptyList());
        SettingsStore.setProfileFilled(PeopleApp.getAppContext(), true);

        PeopleActivity activity = Robolectric.buildActivity(PeopleActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, new SearchFragment(), "search").addToBackStack(null).commit();
        // Runs the committed transaction so that the SearchFragment's views exist before
        // findViewById looks for the search field.
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.search_field)).setText(query);
        ListView list = (ListView) activity.findViewById(R.id.search_result_list);
        boolean found = false;
        // Polls up to 100 rounds with a 100 ms sleep each, about ten seconds. Each round runs
        // pending main-thread work and rescans every row, so results that arrive late are still
        // seen.
        for (int i = 0; i < 100 && !found; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            ListAdapter rows = list.getAdapter();
            for (int row = 0; row < rows.getCount() && !found; row++) {
                // A null convertView makes the adapter build a fresh row view; rows without a name
                // view are skipped by the null check below.
                TextView name = (TextView) rows.getView(row, null, list).findViewById(R.id.name);
                // The row's text must equal the display name exactly, for example "Ann Lee" or "佐藤
                // 由紀", and not just contain the query.
                found = name != null && person.getDisplayAs().contentEquals(name.getText());
            }
        }
        // Stays false if no row matched within all 100 rounds, which fails the caller's
        // assertTrue.
        return found;
    }
}
