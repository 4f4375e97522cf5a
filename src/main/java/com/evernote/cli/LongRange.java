/*
 * Holds inclusive long bounds for numeric values and string lengths. setLow and setHigh keep low
 * <= high at every call, so when narrowing both, the order of calls matters.
 */
package com.evernote.cli;

public final class LongRange
{
    public final LongRange setLow(long newlow)
    {
        // For example, after setHigh(5), setLow(10) throws. Calling setLow(10) first makes a later
        // setHigh(5) throw instead.
        if (newlow > high) {
            throw new IllegalArgumentException(String.format("Low cannot be > High: %d vs %s", newlow, high));
        }
        this.low = newlow;
        return this;
    }
    
    private long low = Long.MIN_VALUE;


    public final LongRange setHigh(long newhigh)
    {
        if (newhigh < low) {
            throw new IllegalArgumentException(String.format("High cannot be < Low: %d vs %s", newhigh, low));
        }
        this.high = newhigh;
        return this;
    }
    
    private long high = Long.MAX_VALUE;

    
    public final String describe()
    {
        StringBuffer out = new StringBuffer("[");
        // Only the extreme values print as infinity, so setLow(Long.MIN_VALUE) reads the same as
        // having no lower bound.
        if (low > Long.MIN_VALUE) {
            out.append(low).append(", ");
        }
        else {
            out.append("-inf, ");
        }
        
        if (high < Long.MAX_VALUE) {
            out.append(high).append("]");
        }
        else {
            out.append("+inf]");
        }
        return out.toString();
    }

    public final void check(long v)
        throws ParseException
    {
        // A value equal to a bound passes. With low 0, check(-1) throws "too small, -1 vs 0".
        if (v < low) {
            throw new ParseException(String.format("too small, %d vs %d",
                                                   v, low));
        }
        
        if (v > high) {
            throw new ParseException(String.format("too large, %d vs %d",
                                                   v, high));
        }
    }
}
