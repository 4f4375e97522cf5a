/*
 * Lists each supported app variant with its short name and Android package name.
 * ReleaseProperties.init picks the constant whose package matches the running app. The short name
 * is the prefix of per-app keys in the property files, as in food.rateURI.
 */
package com.evernote.config;

public enum AppTarget {
    EVERNOTE("evernote", "com.evernote"),
    EVERNOTE_WORLD("evernoteWorld", "com.evernote.world"),
    EVERNOTE_WIDGET("evernoteWidget", "com.evernote.widget"),
    FOOD("food", "com.evernote.food"),
    HELLO("hello", "com.evernote.hello"),
    SKITCH("skitch", "com.evernote.skitch"),
    SKITCHDEV("skitchdev", "com.evernote.skitch.dev"),
    SKITCHBETA("skitchbeta", "com.evernote.skitch.beta");
    
    private final String name;
    private final String packageName;

    private AppTarget(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    /**
     * Returns the short key, such as evernoteWorld, not the constant name EVERNOTE_WORLD that
     * name() gives.
     */
    public final String getName() {
        return this.name;
    }

    public final String getPackageName() {
        return this.packageName;
    }
}
