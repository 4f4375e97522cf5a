/*
 * Base class for name parsers: the constructor copies the mode, family-name list and split count
 * from the source once, and create returns a SpacedNameParser for source types 101–103 and a
 * WesternNameParser otherwise.
 */
package com.evernote.sdk.name;

public abstract class NameParser
{

    protected NameSource source;
    protected String[] commonNames;
    protected int count;
    protected int mode;

    protected NameParser(NameSource source1)
    {
        source = source1;
        mode = source1.getMode();
        commonNames = source1.getNames();
        count = source1.getCount();
    }

    public static NameParser create(NameSource source1)
    {
        switch(source1.getType())
        {
        case 101:
        case 102:
        case 103:
            return new SpacedNameParser(source1);

        default:
            return new WesternNameParser(source1);
        }
    }

    public abstract ParsedName parse(String fullname);
}
