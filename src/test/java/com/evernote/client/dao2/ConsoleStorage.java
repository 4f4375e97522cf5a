package com.evernote.client.dao2;

import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The console's storage set-up (EvernoteClientCli.onCreate), made once per test run: the account manager, the DAO
 * factory and the database helper are process-wide singletons that refuse a second start. PeopleApp, the
 * application of both programs, may have started the account manager already.
 */
public final class ConsoleStorage {
    private static boolean started;

    public static synchronized void start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (started) {
            return;
        }
        started = true;
        Context ctx = RuntimeEnvironment.getApplication();
        try {
            AccountManager2.getInstance();
        } catch (IllegalStateException notYet) {
            AccountManager2.init(ctx);
        }
        DaoOptions options = new DaoOptionsBuilder().withAccessLevel(AccessLevel.NO_ACCESS).build();
        new AccountDaoFactory(options).install();
        List schemas = new ArrayList();
        schemas.add(new NotebookSchema(options));
        schemas.add(new NoteDdl(options));
        schemas.add(new ResourceSchema(options));
        schemas.add(new TagSchemaHelper(options));
        schemas.add(new NoteTagTable());
        schemas.add(new LazyMapDdl("note_appdata", "notes"));
        schemas.add(new LazyMapDdl("note_classifications", "notes"));
        schemas.add(new LazyMapDdl("resource_appdata", "resources"));
        schemas.add(new ThumbnailSchema(options));
        EvernoteDbHelper.init(ctx, 1, schemas);
    }
}
