/*
 * Runnable that scheduleStopUpdates posts to the provider's handler, so stopLocationUpdates runs
 * on that handler's thread.
 */
package com.evernote.hello.location;

final class StopUpdatesTask implements Runnable {
    final AmapLocationProvider provider;

    StopUpdatesTask(AmapLocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void run() {
        StopUpdatesTask.this.provider.stopLocationUpdates();
    }
}
