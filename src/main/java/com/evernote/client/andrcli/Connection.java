/*
 * Holds one named connection: the NoteStoreClient used for requests and the host it was opened
 * against. All three values are set once by the package-private constructor and exposed only
 * through getters.
 */
package com.evernote.client.andrcli;

import com.evernote.client.session.NoteStoreClient;

public final class Connection {


    private String name;
    private NoteStoreClient client;
    private String host;


    Connection(String name, NoteStoreClient client, String host) {
        super();
        this.name = name;
        this.client = client;
        this.host = host;
    }


    public final String getName() { return this.name; }
    public final NoteStoreClient getClient() { return this.client; }
    public final String getHost() { return this.host; }


}
