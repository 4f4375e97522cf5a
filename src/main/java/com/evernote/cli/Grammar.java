package com.evernote.cli;

import java.util.Set;

/**
 * Easy, abstract grammar.  This is used both by GrammarNode
 * and CliCommand.
 * 
 */
public interface Grammar
{
    // Step forward to the next node
    public void step(String token, Match match);
    
    // Tell me all of my current matching keywords
    public Set<String> matchPrefix(String prefix);

    // Tell me what my keywords are
    public Set<String> keywords();
}
