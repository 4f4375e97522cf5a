package com.evernote.sdk.client.sync;

import com.evernote.a.b.dy;
import com.evernote.client.sync.service.SyncService;

public class HelloSyncService extends SyncService {

	public HelloSyncService() {
		// The second config is built from a fresh thumbnail filter, so the two objects stay
		// independent.
		super(HelloSyncService.class.getSimpleName(), syncThumbnails(), createFullConfig());
	}

	private static dy syncThumbnails() {
		final dy syncThumbnailsFilter = new dy();
		syncThumbnailsFilter.a();
		syncThumbnailsFilter.b();
		syncThumbnailsFilter.c();
		syncThumbnailsFilter.d();
		syncThumbnailsFilter.e();
		syncThumbnailsFilter.f();
		syncThumbnailsFilter.a(false);
		syncThumbnailsFilter.g();
		syncThumbnailsFilter.b(false);
		syncThumbnailsFilter.h();
		syncThumbnailsFilter.i();
		syncThumbnailsFilter.j();
		syncThumbnailsFilter.a("evernote.hello.*");
		return syncThumbnailsFilter;
	}
	
	private static dy createFullConfig() {
		dy fullConfig = syncThumbnails();
		// Replaces the b(false) set by syncThumbnails; k() is the only call added.
		fullConfig.b(true);
		fullConfig.k(); 
		
		return fullConfig;
	}
}
