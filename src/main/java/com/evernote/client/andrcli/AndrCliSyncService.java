package com.evernote.client.andrcli;

import com.evernote.a.b.dy;
import com.evernote.client.sync.service.SyncService;

/**
 * Both option sets passed to the superclass come from syncThumbnails(); the second differs only by
 * b(true) instead of b(false) and an extra k() call.
 */
public class AndrCliSyncService extends SyncService {

    private static dy syncThumbnails() {
        dy filter = new dy();

        filter.a();
        filter.b();
        filter.c();
        filter.d();
        filter.e();
        filter.f();

        filter.a(true);
        filter.g();

        filter.b(false);

        filter.h();
        filter.i();
        filter.j();

        return filter;
    }

    private static dy createExtendedOptions() {
        // Starts from a fresh syncThumbnails() result, so every other setting carries over
        // unchanged.
        dy filter = syncThumbnails();

        filter.b(true);
        filter.k();

        return filter;
    }

    public AndrCliSyncService() {
        super("AndrCliSyncService",syncThumbnails(),createExtendedOptions());
    }
}
