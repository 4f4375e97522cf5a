// Stands in for the crash/update service's crash manager (net.hockeyapp.android). With no service to
// send reports to, a crash is only logged and handed on to the handler that was there before.
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public final class CrashManager {

    public static void register(Context context, String appId, final g listener) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                Log.e("CrashManager", "crash in " + thread.getName(), error);
                listener.b();
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
