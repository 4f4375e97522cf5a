/*
 * Background thread that runs readReferralCode once, records in loadSucceeded whether it
 * succeeded, and then releases callers waiting in getReferralCode.
 */
package com.evernote.config;

final class ReleasePropertiesLoader extends Thread {
    final ReleaseProperties owner;

    ReleasePropertiesLoader(ReleaseProperties releaseProperties) {
        this.owner = releaseProperties;
    }

    @Override
    public final void run() {
        try {
            this.owner.loadSucceeded = this.owner.readReferralCode();
        } finally {
            synchronized (this.owner.initLock) {
                this.owner.initializing = false;
                this.owner.initLock.notifyAll();
            }
        }
    }
}
