package com.evernote.hello.ui.capture;

/**
 * A row of the people search: the encounter's row id, what matched (1 name, 2 address book,
 * 3 title, 4 place), the name shown and the matched detail.
 */
public final class SearchPersonItem implements SearchListItem {

    private final long id;
    private final int resultType;
    private final String name;
    private final String details;

    public SearchPersonItem(long id, int resultType, String name, String details) {
        this.id = id;
        this.resultType = resultType;
        this.name = name;
        this.details = details;
    }

    public final long getId() {
        return this.id;
    }

    public final int getResultType() {
        return this.resultType;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDetails() {
        return this.details;
    }

    @Override
    public final int getType() {
        return 0;
    }
}
