// Stands in for the crash/update service's update manager (net.hockeyapp.android, obfuscated name n).
// There is no update service to ask, so every check ends as "no update".
package net.hockeyapp.android;

import android.app.Activity;

public final class n {

    public static void a(Activity activity, String appId, o listener) {
        listener.a();
    }
}
