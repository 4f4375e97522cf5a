/*
 * Fluent builder for DaoOptions: each with or enable call sets one field on the pending instance
 * and returns the builder for chaining.
 */
package com.evernote.client.dao2;

public final class DaoOptionsBuilder {

    private DaoOptions options = new DaoOptions();

    public final DaoOptions build() {
        // The built instance is handed over and replaced with a fresh one, so later builder calls
        // never alter options already returned. A second build with no calls in between returns a
        // new all-defaults object.
        DaoOptions rslt = options;
        options = new DaoOptions();
        return rslt;
    }

    public final DaoOptionsBuilder withHandler(NoteDaoFactory handler) {
        options.handler = handler;
        return this;
    }

    public final DaoOptionsBuilder withAccessLevel(AccessLevel accessLevel) {
        options.accessLevel = accessLevel;
        return this;
    }

    public final DaoOptionsBuilder enableNotebookInit() {
        options.notebookInit = true;
        return this;
    }

    public final DaoOptionsBuilder enableLinkedNotebookInit() {
        options.linkedNotebookInit = true;
        return this;
    }

    public final DaoOptionsBuilder enableTableInit() {
        options.tableInit = true;
        return this;
    }

    public final DaoOptionsBuilder enableResourceInit() {
        options.resourceInit = true;;
        return this;
    }
}
