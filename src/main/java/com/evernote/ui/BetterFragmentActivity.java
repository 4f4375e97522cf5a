/*
 * Same id-based dialog handling as BetterActivity, built on a support FragmentActivity.
 * betterShowDialog and betterRemoveDialog post messages to a handler, subclasses supply dialogs
 * through buildDialog, and onDestroy dismisses and clears the stored dialogs. It adds
 * isDialogShowing, which reads the dialogs map by id. It also adds alert builders that take an
 * optional Runnable and a flag passed to the cancel listener.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import logging.core.Logger;
import logging.core.LoggerFactory;

import com.evernote.client.network.ExceptionUtils;

import java.util.HashMap;
import java.util.Iterator;

public class BetterFragmentActivity extends FragmentActivity {

    static final Logger LOG = LoggerFactory.getLogger(BetterFragmentActivity.class);

    protected HashMap dialogs;

    protected boolean destroyed = false;
    protected Handler handler;

    public BetterFragmentActivity() {
        super();

        dialogs = new HashMap();

        handler = new BetterFragmentHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LOG.debug("onDestroy()");
        destroyed = true;
        dismissAllDialogs();
        super.onDestroy();
    }

    public final void betterShowDialog(int id) {
        LOG.trace();
        handler.sendMessage(handler.obtainMessage(1, id, -1));
    }

    public final void betterRemoveDialog(int id) {
        LOG.trace();
        handler.sendMessage(handler.obtainMessage(2, id, -1));
    }

    private void dismissAllDialogs() {
        // Dialogs must be touched on the main thread; a call from another thread is reported
        // through ExceptionUtils.propagate.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            ExceptionUtils.propagate(new Exception("Must be called from UI Thread"));
        }

        Iterator<Dialog> it = dialogs.values().iterator();
        while (it.hasNext()) {
            Dialog dialog = it.next();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // After this, isDialogShowing returns false for every id until dialogs are stored again.
        dialogs.clear();
    }

    protected Dialog buildDialog(int id) {
        LOG.trace();
        ExceptionUtils.propagate(new Exception("Dialog with id=" + id + " not defined"));
        return null;
    }

    /**
     * Returns false both when no dialog is stored under the id and when the stored one is hidden.
     */
    public final boolean isDialogShowing(int id) {
        // The int id is boxed to Integer for the lookup, so only Integer keys in the map can
        // match.
        Dialog d = (Dialog) dialogs.get(id);
        if (d != null) {
            return d.isShowing();
        }
        return false;
    }

    protected final Dialog createProgressDialog(String message) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new BetterFragmentCancelListener(this));
        return progressDialog;
    }

    protected final Dialog createAlertDialog(String title, String message, String ok) {
        // Forwards with run null; the next overload then adds dismissAtCancel true.
        return createAlertDialog(title, message, ok, null);
    }

    protected final Dialog createAlertDialog(String title, String message, String ok, Runnable run) {
        return createAlertDialog(title, message, ok, run, true);
    }

    protected final Dialog createAlertDialog(String title, String message, String ok, Runnable run, boolean dismissAtCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        builder.setMessage(message);
        AlertDialog dialog = builder.create();
        // The positive button and the cancel listener both receive run, which is null when a
        // shorter overload was used. Only the cancel listener also gets dismissAtCancel.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, new BetterFragmentDismissRunListener(this, dialog, run));
        dialog.setOnCancelListener(new BetterFragmentCancelRunListener(this, dialog, run, dismissAtCancel));
        return dialog;
    }

    protected final Dialog createAlertDialogWithNeutral(String title, String message, String ok, String neutral, Runnable run) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        builder.setMessage(message);
        AlertDialog dialog = builder.create();
        // Here the positive button and cancel listener get only the dialog; run goes to the
        // neutral button's listener alone.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, new BetterFragmentDismissListener(this, dialog));
        dialog.setOnCancelListener(new BetterFragmentCancelDismissListener(this, dialog));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutral, new BetterFragmentOkRunListener(this, dialog, run));
        return dialog;
    }

}
