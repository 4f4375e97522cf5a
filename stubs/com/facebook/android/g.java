// Stand-in for the legacy Facebook Android SDK (com.facebook.android): DialogListener.
package com.facebook.android;

import android.os.Bundle;

public interface g {
    void a(Bundle values);

    void a(k error);

    void a(e error);

    void a();
}
