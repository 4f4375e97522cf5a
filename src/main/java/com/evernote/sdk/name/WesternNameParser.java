/*
 * Splits a name at single spaces, taking the first token as the first name and the rest as the
 * last name; it ignores the source's mode, names and count.
 */
package com.evernote.sdk.name;

public final class WesternNameParser extends NameParser
{

    public WesternNameParser(NameSource source)
    {
        super(source);
    }

    @Override
    public final ParsedName parse(String nameText)
    {
        ParsedName name = new ParsedName();
        if(nameText != null)
        {
            // One token: the untrimmed input becomes the first name, and the last name stays null.
            // Several tokens: 'John Ronald Smith' gives first name 'John' and last name 'Ronald
            // Smith'. Null input returns an empty result.
            String splittedNames[] = nameText.trim().split(" ");
            if(splittedNames.length == 1)
                name.setFirstName(nameText);
            else
            if(splittedNames.length > 1)
            {
                name.setFirstName(splittedNames[0]);
                String lastName = "";
                for(int i = 1; i < splittedNames.length; i++)
                {
                    lastName = lastName + splittedNames[i];
                    lastName = lastName + " ";
                }

                name.setLastName(lastName.trim());
            }
        }
        return name;
    }
}
