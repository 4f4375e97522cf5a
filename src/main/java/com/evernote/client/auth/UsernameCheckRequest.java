/*
 * Username-availability request that adds the username to whatever the base request compares.
 * Checks for the same name then coalesce and share a cache entry, while different names stay
 * distinct.
 */
package com.evernote.client.auth;

/**
 * represents a username check request for caching
 */
final class UsernameCheckRequest extends BaseResponse {

    /** the username */
    public String username;

    /**
     * create a new username check request
     */
    public UsernameCheckRequest(String bootstrapUrl, String username) {
        super(4, bootstrapUrl);
        this.username = username;
    }

    @Override
    public final int hashCode() {
        int prime = 31;
        int result = super.hashCode();
        // A null username hashes as 0, matching equals, which treats two null usernames as equal.
        result = prime * result + (username == null ? 0 : username.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // The getClass test keeps this unequal to a plain BaseResponse or another subclass that
        // super.equals accepts.
        if (getClass() != obj.getClass()) {
            return false;
        }
        UsernameCheckRequest other = (UsernameCheckRequest) obj;
        if (username == null) {
            if (other.username != null) {
                return false;
            }
        } else if (!username.equals(other.username)) {
            return false;
        }
        return true;
    }
}
