/*
 * Checked exception for failed command lines. Its message can carry an offending token, the tokens
 * read so far and the keywords that would have been accepted. Chained setters fill these in, and
 * toString folds them into one line.
 */
package com.evernote.cli;

import java.util.List;
import java.util.Set;

public final class ParseException
    extends Exception
{
    public ParseException(String msg)
    {
        super(msg);
        // Every extra field starts null, so a bare message prints unchanged.
        context = null;
        path = null;
        expected = null;
    }

    public final ParseException setContext(String ctxt)
    {
        context = ctxt;
        return this;
    }

    public final ParseException setExpected(Set value)
    {
        expected = value;
        return this;
    }

    public final ParseException setPath(List value)
    {
        path = value;
        return this;
    }

    public final String toString()
    {
        // Example: message "Syntax error", context "lst", path [note] and expected {list} give
        // "Syntax error while parsing(lst) at (note), expecting (list)".
        StringBuffer out = new StringBuffer(getMessage());
        
        // An empty context, path or expected set adds nothing, the same as null.
        if (context != null && context.length() > 0) {
            out.append(" while parsing(").append(context).append(")");
        }
        
        if (path != null && path.size() > 0) {
            out.append(" at ");
            for (Object keyword : path) {
                out.append("(").append(keyword).append(")");
            }
        }
        
        if (expected != null && expected.size() > 0) {
            out.append(", expecting ");
            for (Object keyword : expected) {
                out.append("(").append(keyword).append(")");
            }
        }
        return out.toString();
    }

    private String context;
    private List path;
    private Set expected;
}
