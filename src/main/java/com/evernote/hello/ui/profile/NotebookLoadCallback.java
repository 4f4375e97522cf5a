/*
 * Turns the fetch reply (message 1001) into the notebook list. It hides the progress bar, sorts
 * the notebooks by name and resolves the current pick. Only after that does it create the adapter
 * and the item-click and filter listeners, since both read fragment.adapter.
 */
package com.evernote.hello.ui.profile;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.evernote.client.dao2.ClientNotebook;
import com.evernote.hello.ui.adapters.NotebookAdapter;
import com.evernote.sdk.Result;

import java.util.Collections;
import java.util.List;

final class NotebookLoadCallback implements Handler.Callback {
    final NotebookFragment fragment;

    NotebookLoadCallback(NotebookFragment notebookFragment) {
        fragment = notebookFragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                // The progress bar is hidden for every 1001 reply, including a failed or null
                // result, which leaves the list empty with no message shown.
                fragment.progressBar.setVisibility(View.GONE);
                Result result = (Result) msg.obj;
                if (result != null && result.isOk()) {
                    if (result.data != null) {
                        List<ClientNotebook> notebooks = (List<ClientNotebook>) result.data;
                        if (notebooks == null) {
                            Log.w(NotebookFragment.TAG, "empty list of notebooks returned from server");
                            break;
                        }

                        Collections.sort(notebooks, new NotebookNameComparator(this));
                        // Runs before the adapter is built, so the adapter receives the guid after
                        // any fallback to the default notebook.
                        fragment.selectCurrentNotebook(notebooks);

                        fragment.adapter = new NotebookAdapter(fragment.activity,
                                notebooks, fragment.currentNotebookGuid);
                        fragment.notebookList.setAdapter(fragment.adapter);
                        fragment.notebookList.setOnItemClickListener(
                                new NotebookItemClickListener(this));
                        fragment.enterNotebookField.addTextChangedListener(
                                new NotebookFilterWatcher(this));
                    } else {
                        Log.w(NotebookFragment.TAG, "empty list of notebooks returned from server");
                    }
                }
              break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

}
