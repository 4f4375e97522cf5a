/*
 * Runs the update check off the caller's thread, as startBackgroundCheck does, calling
 * checkAutoUpdate with the application context and -1 as the icon code.
 */
package com.evernote.common.util;

import android.content.Context;

final class AutoUpdateRunnable implements Runnable {
    final Context appContext;
    final int requestCode;

    AutoUpdateRunnable(Context context) {
        super();
        appContext = context;
        // not positive: the default notification icon is used
        requestCode = -1;
    }

    @Override
    public final void run() {
        AutoUpdateChecker.checkAutoUpdate(appContext.getApplicationContext(), requestCode);
    }
}
