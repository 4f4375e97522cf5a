// Stands in for the remote note service's bootstrap profile (Business): a named service and its settings.
package com.evernote.api.type;

public class Business {

    private String name;
    private BusinessSettings settings;

    public Business() {
    }

    public Business(String name, BusinessSettings settings) {
        this.name = name;
        this.settings = settings;
    }

    public String getName() {
        return name;
    }

    public BusinessSettings getSettings() {
        return settings;
    }
}
