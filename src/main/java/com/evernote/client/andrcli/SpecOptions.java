/*
 * Holds one shared Parameter instance per command argument. The port, note and resource ids are
 * built as LongParameter and every other argument as StringParameter, so each command argument
 * keeps one parameter type wherever it is used.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.LongParameter;
import com.evernote.cli.Parameter;
import com.evernote.cli.StringParameter;

/**
 * Parameters shared by the grammar nodes; each name is the key under which the commands read the
 * parsed value.
 */
public final class SpecOptions {
    public static final Parameter db = new StringParameter("which-db");
    public static final Parameter connection = new StringParameter("connection-name");
    public static final Parameter username = new StringParameter("username");
    public static final Parameter password = new StringParameter("password");
    public static final Parameter host = new StringParameter("serviceHost");
    public static final Parameter port = new LongParameter("servicePort");
    public static final Parameter notebook = new StringParameter("notebook-name");
    public static final Parameter stack = new StringParameter("notebook-stack");
    public static final Parameter note = new LongParameter("note-id");
    /**
     * noteIdParameter refers to the same object as note, not a second parameter, so grammar nodes
     * using either name produce the key note-id.
     */
    public static final Parameter noteIdParameter = note;
    public static final Parameter resourceIdParam = new LongParameter("resource-id");
    public static final Parameter fieldSpecifierParam = new StringParameter("field-specifier");
    public static final Parameter aliasName = new StringParameter("alias-name");
    public static final Parameter pathname = new StringParameter("pathname");
}
