/*
 * Mutable holder for contact-search inputs: five strings stored as given and four integer limits
 * that start at -1, meaning unset. The integer limits can be set from raw text, which goes through
 * parseIntOrDefault, so callers can pass request strings directly. The start index can only be set
 * that way.
 */
package com.evernote.hello.contactsearch;

public final class SearchParams {
    private String query;
    private String locale;
    private String email;
    private String phone;
    private String nameFilter;
    /**
     * -1 marks an unset limit, and the text "-1" yields the same value as a missing one.
     */
    private int startIndex = -1;
    private int pageSize = -1;
    private int maxResults = -1;
    private int maxDistance = -1;

    public final String getQuery() {
        return this.query;
    }

    public final void setQuery(String query) {
        this.query = query;
    }

    public final String getLocale() {
        return this.locale;
    }

    public final void setLocale(String locale) {
        this.locale = locale;
    }

    public final String getEmail() {
        return this.email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getNameFilter() {
        return this.nameFilter;
    }

    public final void setNameFilter(String nameFilter) {
        this.nameFilter = nameFilter;
    }

    public final int getStartIndex() {
        return this.startIndex;
    }

    /**
     * Takes text only: " 20 " becomes 20, while null, "" or "abc" give -1.
     */
    public final void setStartIndex(String startIndex) {
        this.startIndex = parseIntOrDefault(startIndex);
    }

    public final int getPageSize() {
        return this.pageSize;
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public final void setPageSize(String pageSize) {
        this.pageSize = parseIntOrDefault(pageSize);
    }

    public final int getMaxResults() {
        return this.maxResults;
    }

    public final void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public final void setMaxResults(String maxResults) {
        this.maxResults = parseIntOrDefault(maxResults);
    }

    public final int getMaxDistance() {
        return this.maxDistance;
    }

    public final void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
    }

    public final void setMaxDistance(String maxDistance) {
        this.maxDistance = parseIntOrDefault(maxDistance);
    }

    // Parses the trimmed value; -1 when it is missing or not a number.
    private static int parseIntOrDefault(String value) {
        int i = -1;
        if (value != null) {
            try {
                // Input outside the int range, such as "2147483648", also throws
                // NumberFormatException and so yields -1.
                i = Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                i = -1;
            }
        }

        return i;
    }
}
