package com.evernote.client.dao2;

import android.os.Environment;

import com.evernote.client.EvernoteClientCli;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The console's storage set-up: the console activity, built as the program starts it. Its onCreate makes the
 * account manager, the DAO factory and the database helper once per process (a re-created activity reuses them).
 */
public final class ConsoleStorage {

    public static synchronized EvernoteClientCli start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(EvernoteClientCli.class).setup().get();
    }
}
