/*
 * Copies the output of `logcat -d -v time` into the file that LogFileProvider names, on a
 * background thread, while a cancellable progress dialog is shown. It then opens a chooser for an
 * ACTION_SEND text intent. onPreExecute shows the dialog, doInBackground fills the file, and
 * onPostExecute dismisses the dialog and builds the intent. The file is attached only when the
 * copy returned it.
 */
package com.evernote.hello.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.evernote.hello.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The support page's "send activity log": writes this process's log to a file and hands it to an
 * e-mail app. Cancelling the progress dialog stops the task; nothing is sent then.
 */
public final class SendLogTask extends AsyncTask<Void, Void, File> {

    private static final String TAG = SendLogTask.class.getSimpleName();

    private final Activity activity;
    /**
     * Set in onPreExecute and dismissed in onPostExecute, both on the main thread; it is null
     * until the task is executed.
     */
    private ProgressDialog progress;

    public SendLogTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        // The dialog is indeterminate and cancelable, and its cancel listener is handed this task.
        progress = ProgressDialog.show(activity, null, activity.getString(R.string.send_log_progress), true, true,
                new SendLogCancelListener(this));
    }

    @Override
    protected final File doInBackground(Void... params) {
        File file = LogFileProvider.logFile(activity);
        try {
            // -d dumps the log buffered so far and exits, so the input stream reaches its end; -v
            // time prefixes each line with its time.
            Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "time"});
            InputStream in = process.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // isCancelled is checked before each read, so a cancel stops the copy between
                // 8192-byte chunks; read returns -1 at the end of the stream, which ends the loop.
                while (!isCancelled() && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } catch (Exception e) {
            Log.e(TAG, "couldn't read the activity log", e);
            return null;
        }
    }

    @Override
    protected final void onPostExecute(File file) {
        progress.dismiss();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.send_log_subject));
        // With a null file the intent still carries the subject, and the chooser opens without a
        // stream.
        if (file != null) {
            // The file lies in the app's cache, so the e-mail app reads it through LogFileProvider.
            intent.putExtra(Intent.EXTRA_STREAM, LogFileProvider.LOG_URI);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_log_subject)));
    }

    final void cancellSendLogTask() {
        // With true, the background thread is also interrupted, beyond marking the task cancelled.
        cancel(true);
    }
}
