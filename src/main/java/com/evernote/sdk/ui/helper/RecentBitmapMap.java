package com.evernote.sdk.ui.helper;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache of bitmaps in recent usage. Entries pushed out move to the soft
 * reference cache.
 */
final class RecentBitmapMap extends LinkedHashMap {
    final ImageDownloader downloader;

    RecentBitmapMap(ImageDownloader downloader) {
        // Access order moves an entry to the newest end on get(), so eviction removes the least
        // recently used entry.
        super(5, 0.75F, true); // order by access
        this.downloader = downloader;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry entry) {
        // The map keeps at most 10 entries. The 11th put moves the eldest into the soft cache,
        // where the collector may free it.
        if (size() > 10) {
            ImageDownloader.softCache.put(entry.getKey(), new SoftReference(entry.getValue()));
            return true;
        } else {
            return false;
        }
    }
}
