package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evernote.api.type.BootstrapInfo;

/**
 * Base class for fragments hosted by LoginActivity. It tracks resumed and stopped flags for
 * subclasses, and runs on resume a task result they kept while stopped.
 */
public abstract class BaseFragment extends Fragment {

    protected boolean resumed = false;
    protected boolean stopped = false;
    // A task result that came while stopped, run on the next resume.
    protected Runnable pendingResult = null;

    protected LoginActivity loginActivity;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a LoginActivity. Any other host throws ClassCastException here.
        loginActivity = (LoginActivity) activity;
        stopped = false;
    }

    public abstract int getLayoutResId();

    public void setBootstrapInfo (BootstrapInfo bootstrapInfo) {
        // subclasses to override
    }

    protected Dialog buildDialog(int id) {
        // subclasses to override
        return null;
    }

    protected static Dialog createDialog() {
        return null;
    }

    void prepareOptionsMenu() {
    }

    boolean optionsItemSelected() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginActivity = (LoginActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fragment popped back from the back stack starts again without a new onAttach.
        stopped = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (pendingResult != null) {
            Runnable result = pendingResult;
            pendingResult = null;
            result.run();
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Marks the fragment stopped early when its host is finishing.
        if (loginActivity != null) {
            if (loginActivity.isFinishing()) {
                stopped = true;
            }
        }
    }
}
