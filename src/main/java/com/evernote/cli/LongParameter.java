/*
 * Parses a token with Long.parseLong and stores it as a Long under the parameter name. It first
 * checks the value against a LongRange, which nonNegative and maxValue narrow. Both return this,
 * so calls chain while building the grammar.
 */
package com.evernote.cli;

import java.util.Map;

public final class LongParameter
    extends Parameter
{
    public LongParameter(String paramName)
    {
        super(paramName);
        range = new LongRange();
    }       

    public final void parse(String value, Map parsed)
        throws ParseException
    {
        long v;
        try {
            // Text beyond the long range, such as "9223372036854775808", also fails here as not a
            // number.
            v = Long.parseLong(value);
        }
        catch (NumberFormatException ex) {
            throw new ParseException("Not a number(" + value + ")");
        }

        range.check(v);
        parsed.put(name, new Long(v));
    }

    public final String getTypeName()
    {
        return "long";
    }

    public final String describe()
    {
        return "Long value on " + range.describe();
    }

    public final LongParameter nonNegative()
    {
        // Throws IllegalArgumentException if a maximum below zero was set earlier.
        range.setLow(0);
    	return this;
    }

    public final LongParameter maxValue(long max)
    {
        range.setHigh(max);
    	return this;
    }

    // Define the range
    private LongRange range;
}
