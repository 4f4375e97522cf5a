/*
 * Base activity that shows and removes dialogs by integer id through a Handler. betterShowDialog
 * and betterRemoveDialog only post a message to the handler, with what 1 or 2 and the id in arg1.
 * Subclasses override buildDialog to supply the dialog for an id. Dialog instances are kept in the
 * dialogs map, and onDestroy dismisses and clears them before the platform teardown.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import logging.core.Logger;
import logging.core.LoggerFactory;

import com.evernote.client.network.ExceptionUtils;

import java.util.HashMap;
import java.util.Iterator;

public class BetterActivity extends Activity {

    static final Logger LOG = LoggerFactory.getLogger(BetterActivity.class);

    protected HashMap dialogs;

    protected boolean destroyed = false;
    protected Handler handler;
    protected boolean cancelable = true;

    public BetterActivity() {
        super();

        dialogs = new HashMap();

        handler = new BetterActivityHandler(this);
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
        // Set before the dialogs are dismissed and before super.onDestroy runs.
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

    public final void dismissAllDialogs() {
        LOG.trace();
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
        // Clearing also drops dialogs that were not showing, so the map is empty after teardown.
        dialogs.clear();
    }

    protected Dialog buildDialog(int id) {
        LOG.trace();
        // Default for any id a subclass does not handle; the reported error names the id.
        ExceptionUtils.propagate(new Exception("Dialog with id=" + id + " not defined"));
        return null;
    }

    protected final Dialog createProgressDialog(String message) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // The progress dialog cannot be cancelled by the user, so it stays until it is removed by
        // id.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new BetterActivityCancelListener(this));
        return progressDialog;
    }

    protected final Dialog createAlertDialog(String title, String message, String ok) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // An empty or null title gives an alert with neither a title nor the warning icon.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        builder.setMessage(message);
        AlertDialog dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, ok, new BetterActivityDismissListener(this, dialog));
        dialog.setOnCancelListener(new BetterActivityCancelDismissListener(this, dialog));
        return dialog;
    }

}
