// Stands in for the AutoNavi map library's helpers (com.amap.mapapi.core, obfuscated j).
package com.amap.mapapi.core;

import android.content.Context;

import java.net.Proxy;

public final class j {

    public static boolean a(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Metres to micro-degrees of latitude (about 0.111 m each). */
    public static int a(int metres) {
        return (int) (metres / 0.111);
    }

    /** Network set-up before a request; the stand-in needs none. */
    public static void a(Context context) {
    }

    /** The proxy to reach the service through: a direct connection. */
    public static Proxy b(Context context) {
        return Proxy.NO_PROXY;
    }
}
