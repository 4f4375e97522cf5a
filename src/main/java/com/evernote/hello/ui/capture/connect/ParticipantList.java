/*
 * Keeps the participants seen recently: each updateParticipants call adds new values, renews the
 * time of values seen again and drops entries unseen for 20 seconds. When that changes anything,
 * and on clear or refresh, the listener gets a new list of the values, or null when none are left.
 */
package com.evernote.hello.ui.capture.connect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ParticipantList {

    static final long TIMESTAMP_MAX_DELAY_MILLISECONDS = 20000;
    
    /**
     * Null until the first updateParticipants call with a non-null list; count reports that as 0.
     */
    private List participants;
    private ParticipantListener listener;
    
    public final void setListener(ParticipantListener listener) {
        this.listener = listener;
    }
    
    public final int count() {
        return participants == null ? 0 : participants.size();
    }

    /**
     * Notifies whenever the list exists, even if it was already empty.
     */
    public final void clear() {
        if (participants != null) {
            participants.clear();
            refresh();
        }
    }

    public final void refresh() {
        notifyListener();
    }
    
    /**
     * A null values list still runs the expiry pass, so such a call only ages out old entries;
     * returns true when an entry was added or dropped, and a touch alone is no change.
     */
    public final boolean updateParticipants(List values) {
        int idx;
        boolean changed = false;
        if (values != null) {
            if (participants == null)
                participants = new ArrayList();
            for (Object val : values) {
                ParticipantEntry participant = new ParticipantEntry(this, val);
                // A value already held, or repeated within values, finds its existing entry and
                // only renews its timestamp.
                idx = participants.indexOf(participant);
                if (idx == -1) {
                    participants.add(participant);
                    changed = true;
                }
                else
                    ((ParticipantEntry)participants.get(idx)).touch();
            }
        }
        // Clean up old participants
        for (idx=0; participants != null && idx<participants.size(); ) {
            ParticipantEntry participant = (ParticipantEntry)participants.get(idx);
            if (!participant.isFresh()) {
                participants.remove(participant);
                changed = true;
            }
            else
                idx++;
        }
        if (changed)
            notifyListener();
        return changed;
    }
    
    private void notifyListener() {
        if (listener != null) {
            List participantList = null;
            // An empty list is reported as null, not as an empty list, so listeners must handle
            // null.
            if (participants != null && !participants.isEmpty()) {
                participantList = new ArrayList();
                for (Iterator i = participants.iterator(); i.hasNext();)
                    participantList.add(((ParticipantEntry)i.next()).value);
            }
            listener.onParticipantsChanged(participantList);
        }
    }
}
