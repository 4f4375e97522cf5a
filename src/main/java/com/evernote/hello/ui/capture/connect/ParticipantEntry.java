/*
 * Wraps one participant value with the time it was last seen, so ParticipantList can match entries
 * by value and drop ones not seen lately.
 */
package com.evernote.hello.ui.capture.connect;

final class ParticipantEntry {

    public Object value;
    private long timestamp;
    final ParticipantList owner;
    
    public ParticipantEntry(ParticipantList owner, Object value) {
        this.owner = owner;
        this.value = value;
        touch();
    }
    
    @Override
    public final boolean equals(Object other) {
        // Entries are equal when their wrapped values are equal, which lets indexOf in
        // ParticipantList find the existing entry for a repeated value.
        if ((other == null && value != null) 
                || (other != null && value == null)
                || (getClass() != other.getClass()))
            return false;
        else
            return this == other ?
                    true : value.equals(((ParticipantEntry)other).value);
    }
    
    public final void touch() {
        this.timestamp = System.currentTimeMillis();
    }
    
    /**
     * Fresh for under 20000 ms after the last touch, e.g. touched at 1000 ms, stale from 21000 ms
     * on.
     */
    public final boolean isFresh() {
        return System.currentTimeMillis() - timestamp < ParticipantList.TIMESTAMP_MAX_DELAY_MILLISECONDS;
    }
}
