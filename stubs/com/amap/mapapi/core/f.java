// Stands in for the AutoNavi map library's start-up (com.amap.mapapi.core, obfuscated f): keeps the
// application context.
package com.amap.mapapi.core;

import android.content.Context;

public final class f {
    static Context context;

    public static void a(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
