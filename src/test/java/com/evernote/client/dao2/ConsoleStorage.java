package com.evernote.client.dao2;

import android.os.Environment;

import com.evernote.client.EvernoteClientCli;
import com.evernote.stub.service.NoteService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The console's storage set-up: the console activity, built as the program starts it. Its onCreate makes the
 * account manager, the DAO factory and the database helper once per process (a re-created activity reuses them).
 * The note service stand-in starts first, since its certificate becomes the trust store of the console's HTTPS client.
 */
public final class ConsoleStorage {

    public static synchronized EvernoteClientCli start() throws Exception {
        NoteService.start(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(EvernoteClientCli.class).setup().get();
    }
}
