/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.evernote.sdk.util;

final class ReservedPlaceholder {
}
