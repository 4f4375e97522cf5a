/*
 * Stand-in for the remote note service's note metadata search result (a data type of the service's outside
 * client library): the same fields as a note search result, its notes without content.
 */
package com.evernote.api.type;

public class NotesMetadataList extends NoteList {
}
