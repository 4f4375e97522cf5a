package com.evernote.cli;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Once you have run through all of the grammar as specified by a
 * List&lt;GrammarNode&gt;, you need to be able to tell what command applies
 * to those grammar elements.  CliCommand is the base class for all commands.
 * 
 * You register CLI commands in your app with the main CLI object:
 *     p.register(nodes, command);
 */
public abstract class CliCommand
    implements Grammar
{
    /**
     * Printed as the heading line under the command's path in verbose help.
     */
    public abstract String getKeyword();

    // Every command must implement the following function
    public abstract void execute(PrintStream out, Map<String, Object> parsedParams);

    
    /**
     * You should implement a default constructor that simply calls this
     * one to build the parameter tree.
     */
    protected CliCommand(List<GrammarNode> optionalParams)
    {
        // Keys are the keywords exactly as given, so matching here is case-sensitive. A null or
        // empty list leaves the command with no optional parameters.
        children = new HashMap<String, GrammarNode>();
        if (optionalParams != null && optionalParams.size() > 0) {
            for (GrammarNode cmdnode : optionalParams) {
                String key = cmdnode.getKeyword();
                if (children.containsKey(key)) {
                    // Two optional parameters with the same keyword could not both be reached, so
                    // this is rejected when the command is built.
                    throw new IllegalArgumentException("Duplicate optional parameter keyword: " + key);
                }
                children.put(key, cmdnode);
            }
        }
    }

    /**
     * If you use this constructor, your command has no optional parameters
     */
    protected CliCommand()
    {
        this(null);
    }


    /**
     * Returns a string describing the command's optional parameters
     */
    final String describe()
    {
        String ret;
        
        // A command without optional parameters adds nothing to its help line.
        if (children.size() <= 0) {
            ret = "";
        }
        else {
            boolean first = true;
            // Builds text such as "{ size (long) | name (string) }*". The order follows the map's
            // iteration order.
            StringBuffer out = new StringBuffer("{ ");
            for (GrammarNode cmdnode : children.values()) {
                if (first) {
                    first = false;
                }
                else {
                    out.append(" | ");
                }
                
                out.append(cmdnode.getKeyword()).append(" ");
                Parameter constraint = cmdnode.getConstraint();
                if (constraint != null) {
                    out.append("(").append(constraint.getTypeName()).append(")");
                }
            }
            ret = out.append(" }*").toString();
        }
        return ret;
    }

    // Steps into one of the optional parameters; the command itself
    // stays the current node
    public final void step(String keyword, Match match)
    {
        if (keyword == null) {
            // End of input stops at the command itself, which CommandLine then executes.
            match.match = null;
            match.node = this;
        }
        else {
            Set<String> matches = matchPrefix(keyword);
            // An exact keyword is preferred: with keywords "a" and "ab", the token "a" selects "a".
            // Otherwise the prefix must match exactly one keyword.
            match.match = children.containsKey(keyword) ? children.get(keyword)
                : (matches.size() == 1) ? children.get(matches.iterator().next()) : null;
            // The node stays the command so optional parameters can follow in any order and
            // repeat, as "}*" shows.
            match.node = this;
        }
    }

    // Returns all possible keywords
    public final Set<String> keywords()
    {
        // This is the map's live key view, not a copy.
        return children.keySet();
    }

    
    // Returns a Set of matching keywords
    public final Set<String> matchPrefix(String prefix)
    {
        Set<String> ret = new HashSet<String>();
        for (String key : children.keySet()) {
            if (key.startsWith(prefix)) {
                ret.add(key);
            }
        }
        return ret;
    }


    public String toString()
    {
        return String.format("CliCommand(%s), Follow(%s)",
                             getClass().getName(), keywords());
    }


    // Return the values of the optional children (for help purposes only)
    final Collection<GrammarNode> childValues()
    {
        return children.values();
    }


    protected Map<String, GrammarNode> children;
}
