/*
 * Searches one ContactSource for profiles matching a name and lists them in a ProfileAdapter wired
 * to the host's ContactCallback. Callers set network, searchName, encounterId, people and
 * searchClient before the view is built, and a recreated fragment restores these from the bundle.
 * searchNow first waits for the source's connector to load, then starts one loadAll with the
 * trimmed query. Results return through onSearchResult, which hands a copy to SearchResultsUpdater
 * on the UI thread.
 */
package com.evernote.hello.ui.encounter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evernote.hello.R;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.ProfileLoader;
import com.evernote.hello.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchInSocialNetworkFragment extends BaseFragment
{

    static final String TAG = SearchInSocialNetworkFragment.class.getSimpleName();
    Handler handler;
    EditText searchField;
    ContactSource network;
    ProfileAdapter resultAdapter;
    ProgressBar progressBar;
    private long encounterId;
    private ContactCallback listener;
    /**
     * Set once a search has run; when it is restored as true, the rebuilt view schedules
     * SearchRefreshRunnable after 200 ms.
     */
    private boolean profileViewOpened;
    private String searchName;
    private ProfileLoader searchClient;
    private ListView resultList;
    private List people;

    public SearchInSocialNetworkFragment()
    {
    }

    private View buildContentView(LayoutInflater inflater, ViewGroup viewgroup, Bundle savedInstanceState)
    {
        viewgroup = (ViewGroup)inflater.inflate(R.layout.search_fragment, viewgroup, false);
        if(savedInstanceState != null)
        {
            searchName = savedInstanceState.getString("BUNDLE_SEARCH_FRAGMENT_NAME");
            // valueOf throws if the saved string is not a ContactSource constant; onSaveInstanceState
            // writes network.name(), so network must be non-null by then.
            network = ContactSource.valueOf(savedInstanceState.getString("BUNDLE_SEARCH_FRAGMENT_SOCIAL_NETWORK"));
            searchClient = network.getLoader();
            // encounterId must be restored before the adapter below receives it.
            encounterId = savedInstanceState.getLong("BUNDLE_SEARCH_FRAGMENT_ENCOUNTER_ID");
            profileViewOpened = savedInstanceState.getBoolean("BUNDLE_SEARCH_PROFILE_VIEW_IS_OPENED", false);
        } else
        {
            profileViewOpened = false;
        }
        viewgroup.setOnTouchListener(new SearchTouchListener(this));
        resultAdapter = new ProfileAdapter(activity);
        resultAdapter.setItems(people);
        // listener comes from onAttach, which runs before onCreateView, and encounterId is read at
        // this point, so later setEncounterId calls do not reach the adapter.
        resultAdapter.setCallback(listener, encounterId);
        resultAdapter.setFragment(getFragmentManager());
        searchField = (EditText)viewgroup.findViewById(R.id.search_field);
        // 3 is EditorInfo.IME_ACTION_SEARCH, so the keyboard offers a search action, which
        // SearchEditorActionListener receives.
        searchField.setImeOptions(3);
        if(searchName != null)
        {
            searchField.setText(searchName);
            // Places the caret at the end of the restored name.
            searchField.setSelection(searchName.length());
        }
        progressBar = (ProgressBar)viewgroup.findViewById(R.id.progress);
        // 8193 is TYPE_CLASS_TEXT (1) with TYPE_TEXT_FLAG_CAP_WORDS (8192).
        searchField.setInputType(8193);
        searchField.setOnEditorActionListener(new SearchEditorActionListener(this));
        viewgroup.findViewById(R.id.save_button).setOnClickListener(new SearchClickListener(this));
        resultList = (ListView)viewgroup.findViewById(R.id.search_result_list);
        resultList.setOnScrollListener(new SearchScrollListener(this));
        resultList.setAdapter(resultAdapter);
        Handler delayHandler = new Handler();
        // ShowKeyboardRunnable runs 100 ms later, after this view has been returned.
        delayHandler.postDelayed(new ShowKeyboardRunnable(this), 100L);
        resultList.setOnItemClickListener(new SearchResultClickListener(this));
        // Assigned before either delayed runnable can run, because both runnables are only queued
        // on this thread.
        handler = new UpdateHandler(this);
        if(profileViewOpened)
            delayHandler.postDelayed(new SearchRefreshRunnable(this), 200L);
        return viewgroup;
    }

    void onSearchResult(Collection results, Exception error)
    {
        Object resultsCopy = null;
        // The copy is made on the calling thread before posting, so later changes to results do
        // not affect the update; null results stay null and are passed along with error.
        if(results != null)
            resultsCopy = new ArrayList(results);
        activity.runOnUiThread(new SearchResultsUpdater(this, error, ((List) (resultsCopy))));
    }

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if(activity instanceof ContactCallback)
            listener = (ContactCallback)activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return buildContentView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        outState.putString("BUNDLE_SEARCH_FRAGMENT_NAME", searchName);
        outState.putString("BUNDLE_SEARCH_FRAGMENT_SOCIAL_NETWORK", network.name());
        outState.putLong("BUNDLE_SEARCH_FRAGMENT_ENCOUNTER_ID", encounterId);
        outState.putBoolean("BUNDLE_SEARCH_PROFILE_VIEW_IS_OPENED", profileViewOpened);
        super.onSaveInstanceState(outState);
    }

    public final void setEncounterId(long id)
    {
        encounterId = id;
    }

    public final void setNetwork(ContactSource source)
    {
        network = source;
    }

    public final void setPeople(Collection newPeople)
    {
        Object peopleCopy = null;
        if(newPeople != null)
            peopleCopy = new ArrayList(newPeople);
        people = ((List) (peopleCopy));
    }

    public final void setSearchClient(ProfileLoader loader)
    {
        searchClient = loader;
    }

    public final void setSearchName(String name)
    {
        searchName = name;
    }

    final void searchNow()
    {
        // If the connector has not loaded yet, the progress bar is shown and the connector is
        // asked to post to handler with message code 703 instead of searching now.
        if(!network.getConnector().isLoaded())
        {
            progressBar.setVisibility(0);
            network.getConnector().postResultTo(this, handler, 703);
        } else
        {
            // The uptime at the start of the search is passed with the callback to tag this
            // request.
            long requestId = SystemClock.uptimeMillis();
            profileViewOpened = true;
            resultAdapter.clear();
            resultAdapter.notifyDataSetChanged();
            String query = searchField.getText().toString().trim();
            // For example, "  abc  " searches for "abc", while "   " only empties the list and
            // starts nothing, leaving the field enabled.
            if(query.length() > 0)
            {
                // Disabling the field blocks edits to the query while the load runs.
                searchField.setEnabled(false);
                progressBar.setVisibility(0);
                ArrayList queries = new ArrayList();
                queries.add(query);
                searchClient.loadAll(queries, new SearchCompletionCallback(this, requestId));
            }
        }
    }

}
