package com.evernote.hello.ui.widgets;

/**
 * declares no methods; implementing it only tags a type.
 */
public interface MarkerInterface {
}
