/*
 * Builds the developer settings page. Each checkbox starts from its stored SettingsStore value and
 * gets a listener that flips and stores it, and the dump row gets a DumpClickListener.
 * DumpAsyncTask copies each file of the app's databases folder into a dump folder under external
 * storage on a worker thread, then shows the folder's path, or a failure message, in a toast. copy
 * moves one file in 8 KB chunks, closing the input if the output cannot be opened and both streams
 * after copying.
 */
package com.evernote.hello.ui.mosaic;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Toast;

import com.evernote.hello.R;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.sdk.SettingsStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The hidden developer settings, opened by a long press on the version line: JavaScript maps,
 * connect debug info, the timeline home screen, and a dump of the app's databases.
 */
public class SettingsFragment extends BaseFragment {
    CheckedTextView mapsJsCheck;
    CheckedTextView debugInfoCheck;
    CheckedTextView timelineCheck;
    DumpAsyncTask dumpTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.settings_fragment, container, false);
        root.setOnTouchListener(new TouchBlockListener(this));
        mapsJsCheck = (CheckedTextView) root.findViewById(R.id.settings_maps_js);
        // Each checkbox is set from the stored value before its listener is attached, so the page
        // opens showing the current settings.
        mapsJsCheck.setChecked(SettingsStore.isUseJavascriptMap());
        mapsJsCheck.setOnClickListener(new SettingsToggleListener(this));
        debugInfoCheck = (CheckedTextView) root.findViewById(R.id.settings_debug_info);
        debugInfoCheck.setChecked(SettingsStore.isShowHelloConnectDebugInfo());
        debugInfoCheck.setOnClickListener(new DebugInfoToggleListener(this));
        timelineCheck = (CheckedTextView) root.findViewById(R.id.settings_timeline);
        timelineCheck.setChecked(SettingsStore.isUseTimeline());
        timelineCheck.setOnClickListener(new TimelineToggleListener(this));
        root.findViewById(R.id.settings_dump).setOnClickListener(new DumpClickListener(this));
        return root;
    }

    /**
     * Copies the app's databases to its external files folder, where they can be taken off the
     * device. One dump runs at a time.
     */
    final class DumpAsyncTask extends AsyncTask<Void, Void, File> {
        @Override
        protected final File doInBackground(Void... params) {
            File target = new File(activity.getExternalFilesDir(null), "dump");
            // listFiles returns null when the databases folder is missing or unreadable; the null
            // check below then leaves the dump folder empty and still reports its path.
            File[] databases = new File(activity.getApplicationInfo().dataDir, "databases").listFiles();
            try {
                // mkdirs creates the folder and any missing parents; an existing folder is reused,
                // and a same-named file already in it is overwritten when opened for output.
                target.mkdirs();
                if (databases != null) {
                    for (File db : databases) {
                        copy(db, new File(target, db.getName()));
                    }
                }
                return target;
            } catch (IOException e) {
                Log.e(SettingsFragment.class.getSimpleName(), "dump failed", e);
                return null;
            }
        }

        @Override
        protected final void onPostExecute(File target) {
            // dumpTask is cleared once the dump has finished.
            dumpTask = null;
            // A null target means a copy threw, so the toast shows the failure string instead of a
            // path.
            Toast.makeText(activity, target != null ? target.getAbsolutePath() : getString(R.string.settings_dump_failed),
                    Toast.LENGTH_LONG).show();
        }
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out;
        try {
            out = new FileOutputStream(to);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int n;
            // The loop ends when read returns -1 at end of file; each pass writes only the n bytes
            // just read, so a short last chunk is written without padding.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
