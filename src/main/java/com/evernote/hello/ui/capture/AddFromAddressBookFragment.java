/*
 * Lets the user search the device address book by display name and pick a contact from the
 * results. Each search starts a background AsyncTask and cancels the previous one; the task builds
 * a list that mixes one-letter section headers with contact entries. The result reaches the list
 * through AddressBookUpdateTask on the UI thread. Building the view runs an empty search, so the
 * full address book shows before anything is typed.
 */
package com.evernote.hello.ui.capture;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.actionbar.ActionBar;
import com.evernote.hello.actionbar.ActionItem;
import com.evernote.hello.ui.ActionBarFragment;
import com.evernote.hello.ui.adapters.ContactAdapter;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddFromAddressBookFragment extends ActionBarFragment {
    static final String TAG = AddFromAddressBookFragment.class.getSimpleName();

    EditText searchField;
    ContactAdapter contactAdapter;
    private ListView resultList;
    private TextView countLabel;

    /**
     * Only the latest task is kept; searchContacts cancels it before starting the next.
     */
    private FillAddressBookTask searchTask;
    
    public AddFromAddressBookFragment() {
        contactAdapter = new ContactAdapter(PeopleApp.getAppContext());
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        return buildView(inflater, parent);
    }

    @Override
    public final void onPause() {
        super.onPause();

        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard attached to the search field whenever the fragment pauses.
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    private View buildView(LayoutInflater inflater, ViewGroup parent) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.add_from_address_book_fragment, parent, false);

        searchField = (EditText) root.findViewById(R.id.search_field);
        searchField.addTextChangedListener(new AddressBookSearchWatcher(this));

        countLabel = (TextView) root.findViewById(R.id.contact_count);

        resultList = (ListView) root.findViewById(R.id.search_result_list);
        resultList.setOnScrollListener(new AddressBookScrollListener(this));
        resultList.setAdapter(contactAdapter);

        // An empty query becomes the pattern "%%", which matches every contact that has a display
        // name.
        searchContacts("");

        resultList.setOnItemClickListener(new OpenContactItemListener(this));

        ActionBar actionBar = getActionBar();
        ActionItem item = new ActionItem(activity.getString(R.string.action_bar_cancel), true);
        item.setOnClickListener(new AddressBookCancelClickListener(this));
        actionBar.addItem(item);
        
        return root;
    }

    /**
     * Zero or a negative count hides the label; 1 uses the singular string; 7 fills the plural
     * string with 7.
     */
    void updateContactCount(int contacts) {
        if (contacts > 0) {
            if (contacts == 1) {
                countLabel.setText(activity.getString(R.string.contact_count_single));
            } else {
                countLabel.setText(activity.getString(R.string.contact_count_multiple, contacts));
            }
            countLabel.setVisibility(View.VISIBLE);
        } else {
            countLabel.setVisibility(View.GONE);
        }
    }

    void searchContacts(String criteria) {
        // A task cancelled through AsyncTask.cancel does not get onPostExecute, so a slower
        // earlier query cannot overwrite the newer results once it has been cancelled.
        if (searchTask != null) {
            searchTask.cancel(true);
        }

        searchTask = new FillAddressBookTask(this);
        searchTask.execute(criteria);
    }

    static class FillAddressBookTask extends AsyncTask<String, Void, List<Object>> {
        /**
         * query and count keep the last search text and the number of contacts (headers excluded)
         * on the task after doInBackground.
         */
        String query = "";
        int count = 0;

        final AddFromAddressBookFragment fragment;

        FillAddressBookTask(AddFromAddressBookFragment frag) {
            fragment = frag;
        }
        
        @Override
        protected List<Object> doInBackground(String... params) {
            count = 0;

            // '%' and '_' are LIKE wildcards and '!' is the escape, so all three are escaped
            String escapedQuery = "";
            if (params.length > 0) {
                query = params[0];
                escapedQuery = StringUtils.escapeLike(query);
            }

            List<Object> searchInAddressBookContacts = new ArrayList<Object>();
            String[] lookupFields = new String[] {Contacts._ID, Contacts.DISPLAY_NAME};

            // sqlEscapeString wraps the whole pattern in single quotes and doubles any apostrophe,
            // so a name such as O'Neil does not end the SQL string literal early.
            String selection = new StringBuilder()
                    .append(Contacts.DISPLAY_NAME).append(" like ")
                    .append(DatabaseUtils.sqlEscapeString("%" + escapedQuery + "%")).append(" ESCAPE '!'")
                    .toString();
            // Sorted case-insensitively by name so that names starting with the same letter are
            // adjacent, which the header logic below depends on.
            Cursor names = PeopleApp.getAppContext().getContentResolver()
                    .query(Contacts.CONTENT_URI, lookupFields, selection, null,
                            Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");
            try {
                if (names != null) {
                    if (names.moveToFirst()) {
                        Character lastIndex = null;
                        do {
                            long contactId = names
                                    .getLong(names.getColumnIndex(Contacts._ID));
                            String contactName = names
                                    .getString(names.getColumnIndex(Contacts.DISPLAY_NAME));
                            // Headers come from the uppercased first character: anna, Bob, bill
                            // gives A, anna, B, Bob, bill, and count ends at 3.
                            Character currentIndex = Character.toUpperCase(contactName.charAt(0));

                            if (lastIndex == null || !lastIndex.equals(currentIndex)) {
                                EmailSearchItem indexItem = new EmailSearchItem(
                                        currentIndex.toString());
                                searchInAddressBookContacts.add(indexItem);
                                lastIndex = currentIndex;
                            }
                            searchInAddressBookContacts.add(new ContactSearchItem(contactId,
                                    contactName));
                            count++;
                        } while (names.moveToNext());
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even when reading a row throws.
                if (names != null) {
                    names.close();
                }
            }
            
            return searchInAddressBookContacts;
        }

        @Override
        protected void onPostExecute(List<Object> items) {
            // Hands the list to AddressBookUpdateTask through the activity's runOnUiThread.
            fragment.activity.runOnUiThread(new AddressBookUpdateTask(this, (List) items));
        }
    } // FillAddressBookTask
}
