/*
 * Configures a SyncService subclass with two chunk filters, built by the static helpers and passed
 * to the superclass constructor in that order. The second filter starts from the first one's
 * settings and adds more.
 */
package com.evernote.sdk.client.sync;

import com.evernote.api.type.SyncChunkFilter;
import com.evernote.client.sync.service.SyncService;

public class HelloSyncService extends SyncService {

	public HelloSyncService() {
		super(HelloSyncService.class.getSimpleName(), syncThumbnails(), createFullConfig());
	}

	/**
	 * Returns a new filter on every call, so createFullConfig can change its own copy without
	 * altering the filter passed first to the constructor.
	 */
	private static SyncChunkFilter syncThumbnails() {
		final SyncChunkFilter syncThumbnailsFilter = new SyncChunkFilter();
		syncThumbnailsFilter.setIncludeNotes(true);
		syncThumbnailsFilter.setIncludeNoteResources(true);
		syncThumbnailsFilter.setIncludeNoteAttributes(true);
		syncThumbnailsFilter.setIncludeNotebooks(true);
		syncThumbnailsFilter.setIncludeTags(true);
		syncThumbnailsFilter.setIncludeSearches(true);
		syncThumbnailsFilter.setIncludeResources(false);
		syncThumbnailsFilter.setIncludeLinkedNotebooks(true);
		// Expunged entities are left out here; only the second filter turns them on.
		syncThumbnailsFilter.setIncludeExpunged(false);
		syncThumbnailsFilter.setIncludeNoteApplicationDataFullMap(true);
		syncThumbnailsFilter.setIncludeResourceApplicationDataFullMap(true);
		syncThumbnailsFilter.setIncludeNoteResourceApplicationDataFullMap(true);
		syncThumbnailsFilter.setRequireNoteContentClass("evernote.hello.*");
		return syncThumbnailsFilter;
	}
	
	private static SyncChunkFilter createFullConfig() {
		SyncChunkFilter fullConfig = syncThumbnails();
		// Adds expunged entities and shared notes to what syncThumbnails sets.
		fullConfig.setIncludeExpunged(true);
		fullConfig.setIncludeSharedNotes(true);
		
		return fullConfig;
	}
}
