/*
 * Converts a token into a Double stored under the parameter's name. Text Double.parseDouble cannot
 * read is rejected, and so are values outside the DoubleRange.
 */
package com.evernote.cli;

import java.util.Map;

public final class DoubleParameter
    extends Parameter
{
    public DoubleParameter(String paramName)
    {
        super(paramName);
        range = new DoubleRange();
    }       

    public final void parse(String value, Map parsed)
        throws ParseException
    {
        double v;
        try {
            v = Double.parseDouble(value);
        }
        catch (NumberFormatException ex) {
            throw new ParseException("Not a number(" + value + ")");
        }

        // With the default range, only infinities fail. For example, "1e400" parses to Infinity
        // and is reported as too large.
        range.check(v);
        parsed.put(name, new Double(v));
    }

    public final String getTypeName()
    {
        return "double";
    }

    public final String describe()
    {
        return "Double value on " + range.describe();
    }


    // Define the range
    private DoubleRange range;
}
