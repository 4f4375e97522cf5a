package com.evernote.hello.social;

import android.os.AsyncTask;

/**
 * A background sync of a person's social profiles. The profile screen cancels it when it pauses.
 */
public abstract class SocialSyncTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    public final void cancel() {
        cancel(true);
    }
}
