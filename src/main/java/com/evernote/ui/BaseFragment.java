package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evernote.api.data.BootstrapInfo;

/**
 * Base class for fragments hosted by LoginActivity. It tracks resumed and stopped flags for
 * subclasses.
 */
public abstract class BaseFragment extends Fragment {

    protected boolean resumed = false;
    protected boolean stopped = false;

    protected LoginActivity loginActivity;

    @Override
    public final void a(Activity activity) {
        super.a(activity);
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

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        loginActivity = (LoginActivity) i();
    }

    @Override
    public void t() {
        super.t();
        resumed = true;
    }

    @Override
    public void u() {
        resumed = false;
        super.u();
    }

    @Override
    public void v() {
        stopped = true;
        super.v();
    }

    @Override
    public void i_() {
        super.i_();

        // Marks the fragment stopped early when its host is finishing.
        if (loginActivity != null) {
            if (loginActivity.isFinishing()) {
                stopped = true;
            }
        }
    }
}
