package com.evernote.cli;

/**
 * Result of a single parser step.
 * 
 */
public final class Match
{
    /**
     * One Match is reused for every step of a parse, and each step overwrites both fields.
     */
    public Grammar node;  // Grammar to continue from, null if no step was possible

    // These fields are accessed directly by GrammarNode and CliCommand.
    //
    // ret.match = null if no keyword match
    public GrammarNode match;
}
