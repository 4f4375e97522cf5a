package com.evernote.sdk.name;

import android.text.TextUtils;

/**
 * The handler for Chinese, Japanese and Korean names. <br>
 * Names with spaces are split at the first space; names without spaces are
 * split after a known family name or after a fixed character count.<br>
 * 
 */
public final class SpacedNameParser extends NameParser {

    public SpacedNameParser(NameSource source) {
        super(source);
    }

    @Override
    public final ParsedName parse(String fullName) {

        String familyName = null;
        // Instance ParseName
        ParsedName name = new ParsedName();

        // Process only if fullName length is not 0
        if (!TextUtils.isEmpty(fullName)) {

            // Parse fullName
            String trimmed = fullName.trim();
            String[] splittedNames = trimmed.split(" ");

            // With a space, mode decides the split. In mode 0 the first word is the first name. In
            // mode 1 it is the last name. Any other mode takes the first and last words.
            if (splittedNames.length > 1) {
                // Everything after the first word
                String rest;
                // Everything after the first word and one space is kept as one part. For example,
                // "Kim Min Su" gives "Kim" and "Min Su".
                if (splittedNames[0].length() + 1 < trimmed.length()) {
                    rest = trimmed.substring(splittedNames[0].length() + 1);
                } else {
                    rest = "";
                }

                String firstName;
                String lastName;
                switch (mode) {
                case 0:
                    firstName = splittedNames[0];
                    lastName = rest;
                    break;
                case 1:
                    firstName = rest;
                    lastName = splittedNames[0];
                    break;
                default:
                    firstName = splittedNames[0];
                    lastName = splittedNames[splittedNames.length - 1];
                    break;
                }

                // Set first name and last name
                name.setFirstName(firstName);
                name.setLastName(lastName);

            } else {

                String firstName;
                if (splittedNames.length == 1) {

                    // If data does not have spaces, try to parse with common
                    // family names
                    int wordCount = source.getCount();

                    // If word count is not shorter than the name, just regard
                    // the whole phrase as the last name
                    if (wordCount >= fullName.length()) {
                        name.setLastName(fullName);
                        return name;
                    }

                    // Pre-defined character count split
                    familyName = fullName.substring(0, wordCount);
                    firstName = fullName.substring(wordCount);

                    // A known family name at the front of the full name takes
                    // precedence
                    if (commonNames != null && commonNames.length > 0) {
                        // The first matching entry wins, so array order matters. A longer name
                        // listed after one of its own prefixes is never chosen.
                        for (String commonName : commonNames) {
                            if (fullName.startsWith(commonName)) {
                                // When the matched family name is the whole input, the first name
                                // is an empty string.
                                firstName = commonName.length() < fullName.length() ? fullName.substring(commonName.length(),
                                        fullName.length()) : "";
                                familyName = commonName;
                                break;
                            }
                        }
                    }
                } else {
                    firstName = null;
                }

                // Apply last name and first name
                name.setLastName(familyName);
                name.setFirstName(firstName);
            }

        }

        return name;
    }

}
