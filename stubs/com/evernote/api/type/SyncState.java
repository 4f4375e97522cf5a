/*
 * Stand-in for the remote note service's account sync state (a data type of the service's outside
 * client library): the fields callers read and write, each with get/set/has.
 */
package com.evernote.api.type;

public class SyncState {
    private Long currentTime;
    private Long fullSyncBefore;
    private Integer updateCount;
    private Long uploaded;

    public SyncState() {
    }

    public long getCurrentTime() {
        return currentTime == null ? 0 : currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public boolean hasCurrentTime() {
        return currentTime != null;
    }

    public long getFullSyncBefore() {
        return fullSyncBefore == null ? 0 : fullSyncBefore;
    }

    public void setFullSyncBefore(long fullSyncBefore) {
        this.fullSyncBefore = fullSyncBefore;
    }

    public boolean hasFullSyncBefore() {
        return fullSyncBefore != null;
    }

    public int getUpdateCount() {
        return updateCount == null ? 0 : updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public boolean hasUpdateCount() {
        return updateCount != null;
    }

    public long getUploaded() {
        return uploaded == null ? 0 : uploaded;
    }

    public void setUploaded(long uploaded) {
        this.uploaded = uploaded;
    }

    public boolean hasUploaded() {
        return uploaded != null;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("SyncState(");
        if (currentTime != null) {
            out.append(" currentTime:").append(currentTime);
        }
        if (fullSyncBefore != null) {
            out.append(" fullSyncBefore:").append(fullSyncBefore);
        }
        if (updateCount != null) {
            out.append(" updateCount:").append(updateCount);
        }
        if (uploaded != null) {
            out.append(" uploaded:").append(uploaded);
        }
        return out.append(")").toString();
    }
}
