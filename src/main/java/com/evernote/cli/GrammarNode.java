package com.evernote.cli;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A GrammarNode represents a single token in a CLI command.
 * 
 * If you want to register a grammar, you build it as a graph of
 * GrammarNodes originating from a root node.
 */
public final class GrammarNode
    implements Grammar, Comparable
{
    /**
     * Orders nodes by keyword, ignoring case. Help uses this to sort siblings. A non-GrammarNode
     * argument throws ClassCastException.
     */
    public final int compareTo(Object other) {
        return compareIgnoreCase((GrammarNode)other);
    }

    
    public GrammarNode(String keyword, Parameter constraint, String help)
    {
        // A keyword starts with a letter or '_' and continues with letters, digits, '_' or '-'.
        if (!KEYWORD_PATTERN.matcher(keyword).matches()) {
            throw new IllegalArgumentException("Invalid keyword(" + keyword + ")");
        }

        // The parent is set only when the node is attached through addChild.
        parent = null;
        this.keyword = keyword;
        this.help = help;
        this.constraint = constraint;
        command = null;
        children = new HashMap<String, GrammarNode>();
    }

    
    // Returns the keyword of this node
    public final String getKeyword()
    {
        return keyword;
    }

    
    // Called when this node completes the sequence and should call
    // a function
    public final CliCommand getCommand()
    {
        return command;
    }

    
    public final void setCommand(CliCommand cmd)
    {
        // Each path may complete at most one command, so a second registration on the same path
        // throws.
        if (command != null) {
            // Retrieve the entire path so we can offer a good
            // error message.
            GrammarNode n = parent;
            String path = keyword;
            // Walks up through the parents to the root, prepending each keyword.
            while (n != null) {
                path = n.getKeyword() + "/" + path;
                n = n.getParent();
            }
            throw new IllegalArgumentException("Duplicate CLI cmd: " + path);
        }
        command = cmd;
    }

    
    // Describes a help string for this node
    public final String getHelp()
    {
        return help;
    }


    // Core of the parser - gets as input the text for a string and a grammar
    // node.  If the keyword properly steps forward, but it has a
    // constraint (e.g. a parameter value string), we'll return the 
    // constraint so the parser can consume that node immediately
    // and pass the string to it.
    public final void step(String keyword, Match ret)
    {
        // No keyword - just return the function (if any)
        if (keyword == null) {
            ret.match = null;
            // Null when this node does not complete a command, which CommandLine reports as
            // incomplete.
            ret.node = command;
        }
        else {
            Set<String> matches = matchPrefix(keyword);
            if (matches.size() == 1) {
                ret.match = children.get(matches.iterator().next());
                // A child that completes a command hands over to that command. Later tokens are
                // then matched against the command's optional parameters, not the child's own
                // children.
                ret.node = (ret.match.command != null ? ret.match.command : ret.match);
            }
            else {
                // Either no keyword or several keywords match, and both cases leave both fields
                // null.
                ret.match = null;
                ret.node = null;
            }
        }
    }

    // Returns all possible keywords (for building autocomplete)
    public final Set<String> keywords()
    {
        // Keys are stored lowercased by addChild. This is the live key view.
        return children.keySet();
    }

    // An exact match wins on its own; otherwise all keywords starting
    // with the prefix are returned.
    public final Set<String> matchPrefix(String prefix)
    {
        Set<String> ret = new HashSet<String>();
        for (String key : children.keySet()) {
            // Keys are lowercased while the token is compared as typed. With "list" and "listall",
            // the token "list" yields only "list".
            if (key.equals(prefix)) {
                // Drops any prefix hits collected before the exact key was reached.
                ret.clear();
                ret.add(key);
                break;
            }
            if (key.startsWith(prefix)) {
                ret.add(key);
            }
        }
        return ret;
    }

    // Returns a collection of the children - used for help
    public final Collection getChildren()
    {
        return children.values();
    }
    

    // Get the optional constraint for this node if there is one.  This
    // provides built-in validation for the parser.
    public final Parameter getConstraint()
    {
        return constraint;
    }

    
    public String toString()
    {
        return String.format("GrammarNode, Keyword(%s), Follow(%s), Constraint(%s)",
                             keyword, keywords(), getConstraint());
    }

    
    // Nodes are equal when their keywords match, ignoring case
    public final boolean equals(Object other)
    {
        boolean ret;
        if (this == other) {
            ret = true;
        }
        else if (!other.getClass().equals(getClass())) {
            ret = false;
        }
        else {
            GrammarNode gnother = (GrammarNode)other;
            // Keywords differing only in case are equal, matching how addChild merges them.
            ret = keyword.equalsIgnoreCase(gnother.getKeyword());
        }
        return ret;
    }

    // Case-insensitive, consistent with equals
    public final int hashCode()
    {
        // The keyword pattern allows only ASCII, where lowercasing agrees with equalsIgnoreCase.
        return keyword.toLowerCase().hashCode();
    }
    
    
    private int compareIgnoreCase(GrammarNode other)
    {
        return keyword.compareToIgnoreCase(other.getKeyword());
    }

    // These are ONLY for the CommandLine class
    final GrammarNode getParent()
    {
        return parent;
    }

    // These are ONLY for the CommandLine class
    final GrammarNode addChild(GrammarNode child)
    {
        GrammarNode ret;
        
        // Children are keyed by lowercased keyword. An existing child is returned in place of the
        // given node, and it keeps its own constraint and help.
        String childkeyword = child.getKeyword().toLowerCase();
        GrammarNode gn = children.get(childkeyword);
        if (gn == null) {
            children.put(childkeyword, child);
            child.setParent(this);
            ret = child;
        }
        else {
            ret = gn;
        }
        return ret;
    }

    private void setParent(GrammarNode p)
    {
        parent = p;
    }


    private static Pattern KEYWORD_PATTERN =
        Pattern.compile("^[a-zA-Z_][a-zA-Z0-9_-]*$");
    
    private GrammarNode parent;
    private String keyword;
    private String help;
    private Parameter constraint;
    private CliCommand command;
    private Map<String, GrammarNode> children;
}
