/*
 * Three access levels for DaoOptions, which defaults to NO_ACCESS.
 */
package com.evernote.client.dao2;

public enum AccessLevel {
    NO_ACCESS,
    READ_ONLY,
    READ_WRITE
}
