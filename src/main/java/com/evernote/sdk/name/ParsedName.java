/*
 * Plain holder for one parse result; every field stays null until it is set. NameClassifier fills
 * rawName with the space-collapsed input and romanized with a short language code such as 'en' or
 * 'ja', while the parser sets the first and last names.
 */
package com.evernote.sdk.name;

/**
 * The entity to represent name by parsed entity.<br>
 * 
 * 
 */
public final class ParsedName {

    private String rawName;
    private String firstName;
    private String lastName;
    private String romanized;

    public final void setRawName(String rawName) {
        this.rawName = rawName;
    }

    public final String getRawName() {
        return rawName;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final String getLastName() {
        return lastName;
    }
    
    public final void setRomanized(String romanized){
        this.romanized = romanized;
    }
    
    public final String getRomanized(){
        return romanized;
    }
}
