/*
 * Shows a notebook picker. Creating the view shows a progress bar and starts a profile fetch,
 * whose reply reaches NotebookLoadCallback through the handler; adapter stays null until that
 * reply is handled. The current guid and name follow the user's taps, while the initial guid keeps
 * the value the picker opened with. All three are saved to and restored from the instance-state
 * bundle, and Done compares current with initial to decide whether to notify the host.
 */
package com.evernote.hello.ui.profile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evernote.client.dao2.ClientNotebook;
import com.evernote.hello.R;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.hello.ui.adapters.NotebookAdapter;
import com.evernote.sdk.ContactSyncHandler;
import com.evernote.sdk.util.FontCache;

import java.util.List;

public class NotebookFragment extends BaseFragment {

    /**
     * Bundle keys for the three selection fields, written in onSaveInstanceState and read back in
     * restoreState.
     */
    private static final String BUNDLE_CURRENT_NOTEBOOK_GUID = "BUNDLE_CURRENT_NOTEBOOK_GUID";
    private static final String BUNDLE_CURRENT_NOTEBOOK_NAME = "BUNDLE_CURRENT_NOTEBOOK_NAME";
    private static final String BUNDLE_INITIAL_NOTEBOOK_GUID = "BUNDLE_INITIAL_NOTEBOOK_GUID";
    static final String TAG = NotebookFragment.class.getSimpleName();
    ProgressBar progressBar;
    private ContactSyncHandler loader;
    private TextView errorMessage;
    /**
     * The current name stays null until a list tap or the default-notebook fallback sets it,
     * because the constructor sets only the guid.
     */
    String currentNotebookGuid;
    String currentNotebookName;
    String initialNotebookGuid;
    NotebookSelectionListener selectionListener;
    NotebookAdapter adapter;
    ListView notebookList;
    EditText enterNotebookField;

    /**
     * Replies from the ContactSyncHandler are posted here and passed to NotebookLoadCallback on
     * the thread that created the fragment.
     */
    private Handler handler = new Handler(new NotebookLoadCallback(this));


    public NotebookFragment(){}

    /**
     * Current and initial guid start equal, so a picker the user does not change reports nothing
     * on Done.
     */
    public NotebookFragment(String notebookGuid){
        currentNotebookGuid = notebookGuid;
        initialNotebookGuid = notebookGuid;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_CURRENT_NOTEBOOK_GUID, currentNotebookGuid);
        outState.putString(BUNDLE_CURRENT_NOTEBOOK_NAME, currentNotebookName);
        outState.putString(BUNDLE_INITIAL_NOTEBOOK_GUID, initialNotebookGuid);
    }

    private void restoreState(Bundle savedInstanceState){
        currentNotebookGuid = savedInstanceState.getString(BUNDLE_CURRENT_NOTEBOOK_GUID);
        currentNotebookName = savedInstanceState.getString(BUNDLE_CURRENT_NOTEBOOK_NAME);
        initialNotebookGuid = savedInstanceState.getString(BUNDLE_INITIAL_NOTEBOOK_GUID);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host leaves selectionListener null, and each notify step then skips the call.
        if (activity instanceof  NotebookSelectionListener)
            selectionListener = (NotebookSelectionListener) activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A restored bundle overwrites whatever the constructor set, before the view and the fetch
        // are created.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        return createView(inflater, container);
    }

    private View createView(LayoutInflater inflater, ViewGroup container){
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.notebook_fragment, container, false);
        // Returning true from this listener consumes every touch that reaches the root itself.
        root.findViewById(R.id.root).setOnTouchListener(new NotebookTouchListener(this));
        notebookList = (ListView) root.findViewById(R.id.notebook_list);
        progressBar = (ProgressBar) root.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        errorMessage = (TextView) root.findViewById(R.id.error_msg);
        errorMessage.setTypeface(FontCache.getRobotoItalic(activity));
        enterNotebookField = (EditText) root.findViewById(R.id.enter_notebook);

        root.findViewById(R.id.done).setOnClickListener(new NotebookDoneClickListener(this));

        // A new loader and a new fetch are started each time the view is created.
        loader = new ContactSyncHandler(handler);
        loader.requestFetchProfile();

        return root;
    }

    // When the current notebook is not in the list, falls back to the default notebook.
    void selectCurrentNotebook(List<ClientNotebook> notebooks) {
        // The loop stops at the first guid match and keeps the last default notebook seen before
        // it. Example: for the list [A (default), B] with current guid C, nothing matches, so
        // current becomes A and the listener hears about A. A null current guid matches nothing,
        // so it also falls back.
        boolean found = false;
        String defaultNotebookGuid = null;
        String defaultNotebookName = null;
        for (ClientNotebook notebook : notebooks) {
            if (notebook.getGuid().equals(currentNotebookGuid)) {
                found = true;
                break;
            } else if (notebook.isDefaultNotebook()) {
                defaultNotebookGuid = notebook.getGuid();
                defaultNotebookName = notebook.getName();
            }
        }

        // With no match and no default notebook, both fields become null and the listener is still
        // called with the nulls.
        if (!found) {
            currentNotebookGuid = defaultNotebookGuid;
            currentNotebookName = defaultNotebookName;
            if (selectionListener != null)
                selectionListener.onNotebookSelected(currentNotebookGuid, currentNotebookName);
        }
    }

}
