/*
 * Holds the shared grammar vocabulary used by the CLI command registrations. The static
 * initializer builds one node per top-level keyword and stores it in a public static field, so
 * commands that start with the same keyword add the identical node object to their grammar. The
 * option methods instead build a new node on each call, pairing a name and help text with a
 * SpecOptions entry, so each registration gets its own option node. Class initialization runs on
 * the first access to any of these fields or methods, so the keyword fields are filled before
 * registration code reads them.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.GrammarNode;
import com.evernote.cli.StringParameter;

public final class CommandNodes {
    /**
     * Each field stays null until the static block below assigns it. None of them is final, so any
     * code can replace a node after initialization.
     */
    public static GrammarNode exitNode = null;
    public static GrammarNode lsNode = null;
    public static GrammarNode getNode = null;
    public static GrammarNode createNode = null;
    public static GrammarNode updateNode = null;
    public static GrammarNode deleteNode = null;
    public static GrammarNode expungeNode = null;
    public static GrammarNode findNode = null;
    public static GrammarNode openNode = null;
    public static GrammarNode closeNode = null;
    public static GrammarNode defaultNode = null;
    public static GrammarNode aliasNode = null;
    public static GrammarNode echoNode = null;
    public static GrammarNode clearNode = null;
    public static GrammarNode syncNode = null;
    public static GrammarNode catNode = null;
    public static GrammarNode loadNode = null;
    public static GrammarNode revisionNode = null;

    /**
     * A fresh node per call means two commands using the same option never share one instance.
     */
    public static GrammarNode dbOption() {
        return (new GrammarNode("db",SpecOptions.db,"Database for operation"));
    }

    public static GrammarNode connectionOption() {
        return (new GrammarNode("connection",SpecOptions.connection,"Evernote connection name"));
    }
    
    public static GrammarNode usernameOption() {
        return (new GrammarNode("username",SpecOptions.username,"Evernote username for account"));
    }
    
    public static GrammarNode passwordOption() {
        return (new GrammarNode("password",SpecOptions.password,"Evernote password for account"));
    }
    
    public static GrammarNode hostOption() {
        return (new GrammarNode("host",SpecOptions.host,"Evernote server/host"));
    }
    
    public static GrammarNode portOption() {
        return (new GrammarNode("port",SpecOptions.port,"Port on Evernote server"));
    }
    
    public static GrammarNode notebookOption() {
        return (new GrammarNode("notebook",SpecOptions.notebook,"Name of notebook"));
    }
    
    public static GrammarNode stackOption() {
        return (new GrammarNode("stack",SpecOptions.stack,"Stack in which Notebook should be organized"));
    }
    
    public static GrammarNode noteOption() {
        return (new GrammarNode("note",SpecOptions.note,"Client database ID for a note"));
    }

    static {
        // Any failure while building a node, including an Error, prints one line to standard error
        // and ends the whole process with status 1, instead of leaving fields null.
        try {
            /**
             * Top-level commands
             */
            exitNode = new GrammarNode("exit",null,"Exit from the CLI");
            lsNode = new GrammarNode("ls",null,"List entities in databases");
            getNode = new GrammarNode("get",null,"Get data from databases");
            createNode = new GrammarNode("create",null,"Create entities in databases");
            updateNode = new GrammarNode("update",null,"Update entities in databases");
            deleteNode = new GrammarNode("delete",null,"Delete entities from databases");
            expungeNode = new GrammarNode("expunge",null,"Expunge entities from databases");
            findNode = new GrammarNode("find",null,"Find entities in databases");
            openNode = new GrammarNode("open",null,"Open access to a resource (such as a connection)");
            closeNode = new GrammarNode("close",null,"Close access to a resource (such as a connection)");
            defaultNode = new GrammarNode("default",null,"Change a default parameter, such as the default connection");
            aliasNode = new GrammarNode("alias",null,"Lead keyword for all alias-related operations");
            // Echo is the only top-level node given a parameter: a string named echo-str follows
            // the keyword. The others take null and act as bare keywords.
            echoNode = new GrammarNode("echo",new StringParameter("echo-str"),"Echo a string, allowing alias expansion to be shown");
            clearNode = new GrammarNode("clear",null,"Clear the screen");
            syncNode = new GrammarNode("sync",null,"Operations for synchronizing with the service");
            catNode = new GrammarNode("cat",null,"Operations for concatenating to the display");
            loadNode = new GrammarNode("load",null,"Operations for loading things");
            revisionNode = new GrammarNode("revision",null,"Show revision information");
        }
        catch (Throwable t) {
            System.err.println("FATAL!! Failed to initialize nodes in CLI");
            System.exit(1);
        }
    }
}
