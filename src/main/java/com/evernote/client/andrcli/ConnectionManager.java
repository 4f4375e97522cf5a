/*
 * Process-wide registry of named connections with one current connection. openConnection logs in
 * through SessionManager and stores the result by name; the first connection opened becomes
 * current. selectConnection switches the current connection, and removeConnection promotes another
 * one when the current one is dropped.
 */
package com.evernote.client.andrcli;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;

public final class ConnectionManager {


    private static ConnectionManager instance = null;


    /**
     * Maps connection name to Connection; being a HashMap, its iteration order is unspecified.
     */
    private Map connections = new HashMap();
    private Connection current = null;


    public static final ConnectionManager getInstance() {
        if (null == instance) {
            instance = new ConnectionManager();
        }

        return instance;
    }


    private ConnectionManager() {
        // nop
    }


    public final Connection getCurrent() { return this.current; }


    public final Connection selectConnection(String name) {
        final Connection conn = (Connection)this.connections.get(name);
        if (null == conn) {
            return null;
        }

        this.current = conn;
        return this.current;
    }


    public final Connection getConnection(String name) {
        return (Connection)this.connections.get(name);
    }


    public final Collection getConnections() {
        return this.connections.values();
    }


    public final Connection openConnection(
        String name,
        String user, String pass, String host, int port
    ) {
        // A duplicate name is rejected with IllegalStateException rather than replacing the
        // existing connection.
        if (null != this.connections.get(name)) {
            throw new IllegalStateException("Connection of name(" + name + ") already exists");
        }

        if (null == host) {
            host = "stage.service.example";
        }

        // The session's note store built from these login details becomes the connection's client.
        LoginInfo li = new LoginInfo(true, user, pass, host, null, null, port);
        final SessionManager sessMgr = SessionManager.getInstance();
        final EvernoteSession session = sessMgr.getSession(li);
        final Connection conn = new Connection(name, session.getNoteStore(), host);
        this.connections.put(name, conn);
        // Only the first connection becomes current automatically; later ones must be selected.
        if (null == this.current) {
            this.current = conn;
        }

        return conn;
    }


    public final Connection removeConnection(String name) {
        final Connection conn = (Connection)this.connections.remove(name);
        // This is also true when the name is unknown (conn is null) while no connection is
        // current, so a current connection is then picked from those remaining.
        if (conn == this.current) {
            this.current = null;
            try {
                // Promotes an arbitrary remaining connection; when none remain, next throws and
                // current stays null.
                this.current = (Connection)this.connections.values().iterator().next();
            }
            catch (Throwable t) {
                // ignore; OK if no others around
            }
        }

        return conn;
    }


}
