/*
 * Holds inclusive double bounds that DoubleParameter uses to check and describe values. Both
 * bounds start at the largest finite magnitudes, which describe treats as unbounded.
 */
package com.evernote.cli;

public final class DoubleRange
{
    /**
     * The lower default is -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive
     * double, not the most negative one.
     */
    private double min = -Double.MAX_VALUE;
    private double max = Double.MAX_VALUE;

    public final String describe()
    {
        StringBuffer out = new StringBuffer("[");
        // A bound left at its default prints as infinity, so the default range reads "[-inf,
        // +inf]".
        if (min > -Double.MAX_VALUE) {
            out.append(min).append(", ");
        }
        else {
            out.append("-inf, ");
        }
        
        if (max < Double.MAX_VALUE) {
            out.append(max).append("]");
        }
        else {
            out.append("+inf]");
        }
        return out.toString();
    }

    public final void check(double v)
        throws ParseException
    {
        // Both ends are inclusive, so v equal to min or max passes.
        if (v < min) {
            throw new ParseException(String.format("too small, %f vs %f",
                                                   v, min));
        }
        
        if (v > max) {
            throw new ParseException(String.format("too large, %f vs %f",
                                                   v, max));
        }
    }
}
