// Stands in for the remote note service's NoteStore client: each call goes through the protocol to the service.
package com.evernote.service.notestore;

import com.evernote.api.type.ApplicationData;
import com.evernote.api.type.AuthenticationResult;
import com.evernote.api.type.GetResourceRequest;
import com.evernote.api.type.Note;
import com.evernote.api.type.NoteFilter;
import com.evernote.api.type.NoteList;
import com.evernote.api.type.Notebook;
import com.evernote.api.type.NotesMetadataList;
import com.evernote.api.type.NotesMetadataResultSpec;
import com.evernote.api.type.RelatedQuery;
import com.evernote.api.type.RelatedResult;
import com.evernote.api.type.RelatedResultSpec;
import com.evernote.api.type.Resource;
import com.evernote.api.type.SaveNoteContent;
import com.evernote.api.type.SyncChunk;
import com.evernote.api.type.SyncChunkFilter;
import com.evernote.api.type.SyncState;
import com.evernote.api.type.SyncStateRequest;
import com.evernote.api.type.Tag;
import com.evernote.rpc.protocol.ThriftProtocol;

import java.util.List;

public class NoteStore {

    private final ThriftProtocol protocol;

    /**
     * The in protocol is ignored, and out both sends each call and reads its answer, unlike a
     * Thrift-generated client, which writes calls to its output protocol and reads answers from
     * its input protocol.
     */
    public NoteStore(ThriftProtocol in, ThriftProtocol out) {
        this.protocol = out;
    }

    public ThriftProtocol getProtocol() {
        return protocol;
    }

    public SyncState getSyncState(String token) {
        return (SyncState) protocol.invoke("getSyncState", token);
    }

    public SyncState getSyncStateFor(String token, SyncStateRequest request) {
        return (SyncState) protocol.invoke("getSyncStateFor", token, request);
    }

    public SyncChunk getSyncChunk(String token, int afterUSN, int maxEntries, boolean fullSyncOnly) {
        return (SyncChunk) protocol.invoke("getSyncChunk", token, afterUSN, maxEntries, fullSyncOnly);
    }

    public SyncChunk getFilteredSyncChunk(String token, int afterUSN, int maxEntries, SyncChunkFilter filter) {
        return (SyncChunk) protocol.invoke("getFilteredSyncChunk", token, afterUSN, maxEntries, filter);
    }

    public List listNotebooks(String token) {
        return (List) protocol.invoke("listNotebooks", token);
    }

    public Notebook getNotebookByGuid(String token, String guid) {
        return (Notebook) protocol.invoke("getNotebookByGuid", token, guid);
    }

    public Notebook getDefaultNotebook(String token) {
        return (Notebook) protocol.invoke("getDefaultNotebook", token);
    }

    public Notebook createNotebook(String token, Notebook notebook) {
        return (Notebook) protocol.invoke("createNotebook", token, notebook);
    }

    public int updateNotebook(String token, Notebook notebook) {
        return (Integer) protocol.invoke("updateNotebook", token, notebook);
    }

    public int expungeNotebook(String token, String guid) {
        return (Integer) protocol.invoke("expungeNotebook", token, guid);
    }

    public List listTags(String token) {
        return (List) protocol.invoke("listTags", token);
    }

    public Tag getTag(String token, String guid) {
        return (Tag) protocol.invoke("getTag", token, guid);
    }

    public Tag createTag(String token, Tag tag) {
        return (Tag) protocol.invoke("createTag", token, tag);
    }

    public int updateTag(String token, Tag tag) {
        return (Integer) protocol.invoke("updateTag", token, tag);
    }

    public int expungeTag(String token, String guid) {
        return (Integer) protocol.invoke("expungeTag", token, guid);
    }

    public NoteList findNotes(String token, NoteFilter filter, int offset, int maxNotes) {
        return (NoteList) protocol.invoke("findNotes", token, filter, offset, maxNotes);
    }

    public NotesMetadataList findNotesMetadata(String token, NoteFilter filter, NotesMetadataResultSpec spec) {
        return (NotesMetadataList) protocol.invoke("findNotesMetadata", token, filter, spec);
    }

    public RelatedResult findRelated(String token, RelatedQuery query, RelatedResultSpec spec) {
        return (RelatedResult) protocol.invoke("findRelated", token, query, spec);
    }

    public Note getNoteWithOptions(String token, String guid, boolean withContent, boolean withResourcesData,
                                   boolean withResourcesRecognition, boolean withResourcesAlternateData) {
        return (Note) protocol.invoke("getNoteWithOptions", token, guid, withContent, withResourcesData,
                withResourcesRecognition, withResourcesAlternateData);
    }

    public ApplicationData getNoteApplicationData(String token, String guid) {
        return (ApplicationData) protocol.invoke("getNoteApplicationData", token, guid);
    }

    public String getNoteContent(String token, String guid) {
        return (String) protocol.invoke("getNoteContent", token, guid);
    }

    public String getNoteContentHash(String token, String guid) {
        return (String) protocol.invoke("getNoteContentHash", token, guid);
    }

    public Note createNote(String token, Note note) {
        return (Note) protocol.invoke("createNote", token, note);
    }

    public Note updateNote(String token, Note note) {
        return (Note) protocol.invoke("updateNote", token, note);
    }

    public int deleteNote(String token, String guid) {
        return (Integer) protocol.invoke("deleteNote", token, guid);
    }

    public int expungeNote(String token, String guid) {
        return (Integer) protocol.invoke("expungeNote", token, guid);
    }

    public Resource getResourceByGuid(String token, GetResourceRequest request) {
        return (Resource) protocol.invoke("getResourceByGuid", token, request);
    }

    public void saveNoteContent(String token, SaveNoteContent request) {
        protocol.invoke("saveNoteContent", token, request);
    }

    public AuthenticationResult authenticateToSharedNotebook(String shareKey, String token) {
        return (AuthenticationResult) protocol.invoke("authenticateToSharedNotebook", shareKey, token);
    }
}
