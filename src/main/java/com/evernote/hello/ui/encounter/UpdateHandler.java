/*
 * Handler for the search fragment that reacts to the authorization message posted by the network
 * connector. Unless the fragment's state is saved, it hides the progress bar and, when
 * authorization succeeded, runs the search again. Messages with other codes are ignored.
 */
package com.evernote.hello.ui.encounter;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class UpdateHandler extends Handler {
    final SearchInSocialNetworkFragment fragment;

    UpdateHandler(SearchInSocialNetworkFragment searchFragment) {
        fragment = searchFragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // authorization finished; arg1 == 1 means it succeeded
            case 703:
                if (fragment.isStateSaved()) {
                    return;
                }
                fragment.progressBar.setVisibility(View.GONE);
                final boolean isAuthorized = (msg.arg1 == 1);
                if (isAuthorized) {
                    fragment.searchNow();
                }
                break;
        }
    }
}
