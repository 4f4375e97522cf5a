package com.evernote.hello.ui.social.profilescreen;

/**
 * The kind of profile screen a contact source change is reported for. No screen names a kind
 * yet.
 */
public enum ProfileScreenType {
}
