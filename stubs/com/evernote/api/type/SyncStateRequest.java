/*
 * Stand-in for the remote note service's sync state request (the client's usage counts) (a data type of the service's outside
 * client library): the fields callers read and write, each with get/set/has.
 */
package com.evernote.api.type;

public class SyncStateRequest {
    private Integer sessions;

    public SyncStateRequest() {
    }

    public int getSessions() {
        return sessions == null ? 0 : sessions;
    }

    public void setSessions(int sessions) {
        this.sessions = sessions;
    }

    public boolean hasSessions() {
        return sessions != null;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("SyncStateRequest(");
        if (sessions != null) {
            out.append(" sessions:").append(sessions);
        }
        return out.append(")").toString();
    }
}
