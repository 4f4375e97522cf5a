/*
 * Accepts a token as a string parameter. It can require a full regex match and a length inside a
 * LongRange, then stores the unchanged token under the parameter name. Failures throw
 * IllegalArgumentException, not ParseException.
 */
package com.evernote.cli;

import java.util.Map;
import java.util.regex.Pattern;

public final class StringParameter
    extends Parameter
{
    public StringParameter(String paramName)
    {
        super(paramName);
        length = new LongRange();
    }

    public final void parse(String value, Map parsed)
    {
        if (pattern != null) {
            // matches() needs the whole value to fit, so the pattern "[a-z]+" rejects "ab1".
            if (!pattern.matcher(value).matches()) {
                throw new IllegalArgumentException("Value does not match pattern " + patternSource);
            }
        }
    	
        try {
            // Length counts UTF-16 chars, so a character outside the Basic Multilingual Plane
            // counts as two.
            length.check(value.length());
        }
        catch (Exception ex) {
            // The range's ParseException text is kept. For example, with maxLength(255), a
            // 300-char token gives "too large, 300 vs 255".
            throw new IllegalArgumentException("String length out of range: " + ex.getMessage());
        }

        parsed.put(name, value);
    }

    public final String getTypeName()
    {
        return "string";
    }

    public final String describe()
    {
        StringBuffer out = new StringBuffer("String");
        if (patternSource != null) {
            out.append(" matching:").append(patternSource);
        }
    	return out.append(" length:").append(length.describe()).toString();
    }

    public final StringParameter nonEmpty()
    {
        // A minimum of 1 means a quoted empty token fails as too small.
        length.setLow(1);
    	return this;
    }

    public final StringParameter maxLength(long max)
    {
        length.setHigh(max);
    	return this;
    }

    public final StringParameter setPattern(String regex)
    {
        // An invalid regex throws PatternSyntaxException here, before patternSource is changed.
        pattern = Pattern.compile(regex);
        patternSource = regex;
    	return this;
    }

    // Define the range
    private LongRange length;
    private Pattern pattern = null;
    private String patternSource = null;
}
