package com.evernote.sdk.ui.helper;

/**
 * Cache clear task. Runnables for execution in handler.
 */
final class CacheClearTask implements Runnable {
    final ImageDownloader downloader;

    CacheClearTask(ImageDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public final void run() {
        // Empties both the recent map and the soft cache. The downloader's handler runs this on
        // the handler's thread.
        downloader.clearCache();
    }
}
