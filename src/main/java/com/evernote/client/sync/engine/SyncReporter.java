/*
 * Records wall-clock timing for a sync session and for its current phase, using -1 for any time or
 * counter not yet set. syncRequested clears everything except the label and sync token.
 * syncStarted stamps the start, syncFinished or syncFailed stamps the end, and startPhase/endPhase
 * or downloadStarted/downloadFinished bound the phase. getDuration and getPhaseDuration subtract
 * these stamps, counting up to the current time while an end is still unset, and
 * metadataDownloadStarted and chunkReceived track the first and highest USN of the session.
 */
package com.evernote.client.sync.engine;

import com.evernote.api.type.SyncChunk;
import com.evernote.api.type.SyncState;
import com.evernote.client.network.TaggedLogger;
import com.evernote.client.session.LoginInfo;

public class SyncReporter {

    private static final TaggedLogger LOG = new TaggedLogger(SyncReporter.class);

    private long startTime;
    private long endTime;
    private long lastStartTime;
    private String label;
    private int startChunk, maxUsn;
    private long phaseStart;
    private long phaseEnd;
    private SyncPhase phase;
    private String syncToken;

    public SyncReporter() {
        reset();
    }

    private void reset() {
        // The label and syncToken are left untouched, so values set before syncRequested survive
        // it.
        startTime = endTime = lastStartTime = phaseStart = phaseEnd = -1;
        startChunk = maxUsn = -1;
        phase = SyncPhase.NONE;
    }

    public void reportError(LoginInfo info, Throwable message) {

    }

    public void thumbnailsFinished() {

    }

    /**
     * Begins a new session: clears the end time and the chunk and USN tracking, but leaves phase
     * timings as they were.
     */
    public void syncStarted(LoginInfo info) {
        startTime = System.currentTimeMillis();
        endTime = -1;
        lastStartTime = startTime;
        startChunk = maxUsn = -1;
    }

    public void syncFinished(LoginInfo info) {
        endTime = System.currentTimeMillis();
    }

    public void syncFailed(LoginInfo info, Throwable exception) {
        // Stamps the end like syncFinished, so getDuration stops growing whether the session
        // succeeds or fails.
        endTime = System.currentTimeMillis();
    }

    public void serverSyncState(SyncState entity, boolean filtered) {

    }

    public void entityCreated(String type) {

    }

    public void entityStarted(String type, int count) {
    }

    public void entityTypeStarted(String type) {

    }

    public void entityTypeFinished(String type) {

    }

    public void entityMerged(String name, String value) {
    }

    public void uploadItemStarted(String name, String value) {

    }

    public void entityRenamed(String name, String value) {

    }

    public void contentChecked(String name, boolean flag) {
    }

    public void entityUpdated(String type) {
    }

    public void entityConflict(String name) {
    }

    public void metadataDownloadStarted(int usn, boolean fullSync) {
        // Keeps the USN from which the metadata download began; syncStarted clears it again.
        startChunk = usn;
    }

    public void metadataDownloadFinished(Throwable t) {
    }


    /**
     * Keeps the highest USN seen since syncStarted, with -1 meaning none yet. For example, results 40,
     * 55 and 50 leave maxUsn at 55.
     */
    public void chunkReceived(SyncChunk result) {
        int usn = result.getUpdateCount();
        if(this.maxUsn == -1 || usn > this.maxUsn) {
            this.maxUsn = usn;
        }
    }

    public void contentDownloadStarted(String guid) {
    }

    public void contentDownloadFinished(String title) {
    }

    public void entityNameConflict(String key, String value) {
    }

    public void contentUploadStarted(byte[] identifier) {
    }

    public void uploadItemFinished(String id, Throwable t) {
    }

    public void contentUploadFinished(byte[] blob, Throwable t) {

    }

    public void thumbnailsStarted() {
    }

    public void thumbnailStarted() {
    }

    public void uploadStarted(String id) {

    }

    public void uploadFinished(String id) {

    }

    public void thumbnailFinished() {
    }

    /**
     * Called by SyncService when a sync is asked for, before the token and any error are set.
     */
    public void syncRequested() {
        // Clears all timings, the USN counters and the phase back to their unset values.
        reset();
    }

    public final void setSyncToken(String syncToken) {
        this.syncToken = syncToken;
    }

    public final String getCurrentSyncKey() {
        return syncToken;
    }

    public final void startPhase() {
        this.phaseStart = System.currentTimeMillis();
        // Clearing the end makes getPhaseDuration count up to now until endPhase runs.
        this.phaseEnd = -1;
    }

    public final void endPhase() {
        this.phaseEnd = System.currentTimeMillis();
    }

    public void downloadStarted(String id) {
        // Writes the same phaseStart and phaseEnd as startPhase, so a download started during a
        // phase replaces that phase's timing.
        phaseStart = System.currentTimeMillis();
        phaseEnd = -1;
    }

    public void downloadFinished(String id, Throwable t) {
        phaseEnd = System.currentTimeMillis();
    }

    public final long getStartTime() {
        return startTime;
    }

    public final long getDuration() {
        // For example, a start of 1000 and an end of 4000 give 3000; with no end yet the result is
        // now minus 1000, and before any start it is -1.
        return startTime == -1 ? -1 : endTime == -1 ? System.currentTimeMillis() - startTime : endTime - startTime;
    }

    public final long getPhaseDuration() {
        // Follows the same rule as getDuration, applied to the phase stamps.
        return phaseStart == -1 ? -1 : phaseEnd == -1 ? System.currentTimeMillis() - phaseStart : phaseEnd - phaseStart;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }
}
