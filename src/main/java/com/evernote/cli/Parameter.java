package com.evernote.cli;

import java.util.Map;

/**
 * Parameters are static/computed info about what kinds of data can
 * legally appear for a parameter.  For example, the "status" parameter
 * may require [ Active | Closed ].  The project parameter may require
 * a string of length < 256.
 * 
 * When the parser runs, it stores parsed parameters in a Map using
 * the Parameter's name as the key.  The parameter object defines how
 * to convert string data to whatever object will go into the Map.
 *
 * Used exclusively for parsing.
 * 
 */
public abstract class Parameter
{
    /**
     * The name is the key under which parse stores the converted value, so it must not be null.
     */
    protected Parameter(String paramName)
    {
        if (paramName == null) {
            throw new NullPointerException("paramName may not be null");
        }
        this.name = paramName;
    }

    /**
     * If we successfully parse the string, store the data with us:
     * 
     * e.g.::
     * 
     *      VERB ACTION VALUE [ requiredparm ] { optionalparams }
     *                                                        ^ here
     *                                   {} 
     *                              ^ here
     *
     */
    abstract public void parse(String value, Map results) throws ParseException;

    /**
     * The short type name goes in parentheses in help paths. describe() gives the full text shown
     * for a '?' value request.
     */
    public abstract String getTypeName();
    public abstract String describe();
    
    protected final String name;
}
