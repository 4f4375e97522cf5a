/*
 * Configures a sync service subclass by handing the superclass a name and two chunk filters. Both
 * filters start from the same builder. That builder turns on notes, note resources and attributes,
 * notebooks, tags, searches, resources, linked notebooks and all three application-data full maps,
 * and leaves expunged entities off.
 */
package com.evernote.client.andrcli;

import com.evernote.api.type.SyncChunkFilter;
import com.evernote.client.sync.service.SyncService;

/**
 * Both option sets passed to the superclass come from syncThumbnails(); the second differs only by
 * including expunged entities and shared notes.
 */
public class AndrCliSyncService extends SyncService {

    private static SyncChunkFilter syncThumbnails() {
        SyncChunkFilter filter = new SyncChunkFilter();

        filter.setIncludeNotes(true);
        filter.setIncludeNoteResources(true);
        filter.setIncludeNoteAttributes(true);
        filter.setIncludeNotebooks(true);
        filter.setIncludeTags(true);
        filter.setIncludeSearches(true);

        filter.setIncludeResources(true);
        filter.setIncludeLinkedNotebooks(true);

        filter.setIncludeExpunged(false);

        filter.setIncludeNoteApplicationDataFullMap(true);
        filter.setIncludeResourceApplicationDataFullMap(true);
        filter.setIncludeNoteResourceApplicationDataFullMap(true);

        return filter;
    }

    private static SyncChunkFilter createExtendedOptions() {
        // Starting from a fresh base filter makes the two filters passed to the superclass
        // separate objects, so setting flags here cannot alter the first one.
        SyncChunkFilter filter = syncThumbnails();

        filter.setIncludeExpunged(true);
        filter.setIncludeSharedNotes(true);

        return filter;
    }

    public AndrCliSyncService() {
        super("AndrCliSyncService",syncThumbnails(),createExtendedOptions());
    }
}
