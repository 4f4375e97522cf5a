// Part of the local stand-in for the remote note service: the note store's calls, answered from the signed-in
// user's notebooks, tags, notes and resources, each change taking the account's next update sequence number.
package com.evernote.stub.service;

import com.evernote.api.type.ApplicationData;
import com.evernote.api.type.AuthenticationResult;
import com.evernote.api.type.ErrorCode;
import com.evernote.api.type.GetResourceRequest;
import com.evernote.api.type.Note;
import com.evernote.api.type.NoteAttributes;
import com.evernote.api.type.NoteFilter;
import com.evernote.api.type.NoteList;
import com.evernote.api.type.NoteSortOrder;
import com.evernote.api.type.Notebook;
import com.evernote.api.type.NotesMetadataList;
import com.evernote.api.type.NotesMetadataResultSpec;
import com.evernote.api.type.NotFoundException;
import com.evernote.api.type.RelatedQuery;
import com.evernote.api.type.RelatedResult;
import com.evernote.api.type.RelatedResultSpec;
import com.evernote.api.type.Resource;
import com.evernote.api.type.ResourceData;
import com.evernote.api.type.SaveNoteContent;
import com.evernote.api.type.SyncChunk;
import com.evernote.api.type.SyncChunkFilter;
import com.evernote.api.type.SyncState;
import com.evernote.api.type.SyncStateRequest;
import com.evernote.api.type.Tag;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers the note store's calls from the signed-in account's in-memory maps, and searching
 * understands only plain words and contentClass terms, not the Evernote service's full search
 * grammar of operators such as notebook:, tag: or intitle:.
 */
public final class NoteStoreService {

    private final NoteService service;

    NoteStoreService(NoteService service) {
        this.service = service;
    }

    private Account account(String token) {
        return service.token(token, false).account;
    }

    private static <T> T find(Map<String, T> map, String guid, String identifier) {
        T entity = map.get(guid);
        if (entity == null) {
            throw new NotFoundException(identifier, guid);
        }
        return entity;
    }

    public SyncState getSyncState(String token) {
        Account account = account(token);
        SyncState state = new SyncState();
        state.setCurrentTime(System.currentTimeMillis());
        // Always 0 here, so a client is never told to start a full sync, unlike the Evernote
        // service, which can give a time after which a full sync is needed.
        state.setFullSyncBefore(0);
        state.setUpdateCount(account.updateCount);
        state.setUploaded(account.uploaded());
        return state;
    }

    public SyncState getSyncStateFor(String token, SyncStateRequest request) {
        account(token).sessions += request.getSessions();
        return getSyncState(token);
    }

    public SyncChunk getSyncChunk(String token, int afterUSN, int maxEntries, boolean fullSyncOnly) {
        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeNotes(true);
        filter.setIncludeNoteResources(true);
        filter.setIncludeNotebooks(true);
        filter.setIncludeTags(true);
        filter.setIncludeResources(true);
        filter.setIncludeExpunged(!fullSyncOnly);
        return getFilteredSyncChunk(token, afterUSN, maxEntries, filter);
    }

    /** The entries the filter asks for with a USN above afterUSN, lowest first, at most maxEntries. */
    public SyncChunk getFilteredSyncChunk(String token, int afterUSN, int maxEntries, SyncChunkFilter filter) {
        Account account = account(token);
        TreeMap<Integer, Object> changes = new TreeMap<Integer, Object>();
        if (filter.isIncludeNotebooks()) {
            for (Notebook notebook : account.notebooks.values()) {
                changes.put(notebook.getUpdateSequenceNum(), notebook);
            }
        }
        if (filter.isIncludeTags()) {
            for (Tag tag : account.tags.values()) {
                changes.put(tag.getUpdateSequenceNum(), tag);
            }
        }
        if (filter.isIncludeNotes()) {
            for (Note note : account.notes.values()) {
                Note copy = new Note(note);
                copy.clearContent();
                if (!filter.isIncludeNoteResources()) {
                    copy.clearResources();
                }
                changes.put(note.getUpdateSequenceNum(), copy);
            }
        }
        if (filter.isIncludeResources()) {
            for (Resource resource : account.resources.values()) {
                changes.put(resource.getUpdateSequenceNum(), resource);
            }
        }
        if (filter.isIncludeExpunged()) {
            for (Map.Entry<String, Map<String, Integer>> kind : account.expunged.entrySet()) {
                for (Map.Entry<String, Integer> guid : kind.getValue().entrySet()) {
                    changes.put(guid.getValue(), new String[] {kind.getKey(), guid.getKey()});
                }
            }
        }
        SyncChunk chunk = new SyncChunk();
        chunk.setCurrentTime(System.currentTimeMillis());
        chunk.setUpdateCount(account.updateCount);
        int count = 0;
        for (Map.Entry<Integer, Object> change : changes.tailMap(afterUSN, false).entrySet()) {
            if (count++ == maxEntries) {
                break;
            }
            chunk.setChunkHighUSN(change.getKey());
            Object entry = change.getValue();
            if (entry instanceof Notebook) {
                chunk.addToNotebooks((Notebook) entry);
            } else if (entry instanceof Tag) {
                chunk.addToTags((Tag) entry);
            } else if (entry instanceof Note) {
                chunk.addToNotes((Note) entry);
            } else if (entry instanceof Resource) {
                chunk.addToResources((Resource) entry);
            } else {
                String[] expunge = (String[]) entry;
                if ("note".equals(expunge[0])) {
                    chunk.addToExpungedNotes(expunge[1]);
                } else if ("notebook".equals(expunge[0])) {
                    chunk.addToExpungedNotebooks(expunge[1]);
                } else {
                    chunk.addToExpungedTags(expunge[1]);
                }
            }
        }
        return chunk;
    }

    public List<Notebook> listNotebooks(String token) {
        return new ArrayList<Notebook>(account(token).notebooks.values());
    }

    public Notebook getNotebookByGuid(String token, String guid) {
        return find(account(token).notebooks, guid, "Notebook.guid");
    }

    public Notebook getDefaultNotebook(String token) {
        for (Notebook notebook : account(token).notebooks.values()) {
            if (notebook.hasDefaultNotebook() && notebook.isDefaultNotebook()) {
                return notebook;
            }
        }
        return null;
    }

    public Notebook createNotebook(String token, Notebook notebook) {
        Account account = account(token);
        for (Notebook other : account.notebooks.values()) {
            if (other.getName().equalsIgnoreCase(notebook.getName())) {
                throw NoteService.userException(ErrorCode.DATA_CONFLICT, "Notebook.name");
            }
        }
        return account.add(account.notebooks, notebook);
    }

    public int updateNotebook(String token, Notebook notebook) {
        Account account = account(token);
        find(account.notebooks, notebook.getGuid(), "Notebook.guid");
        notebook.setUpdateSequenceNum(account.nextUsn());
        account.notebooks.put(notebook.getGuid(), notebook);
        return notebook.getUpdateSequenceNum();
    }

    /** The notebook's notes go with it. */
    public int expungeNotebook(String token, String guid) {
        Account account = account(token);
        find(account.notebooks, guid, "Notebook.guid");
        for (Note note : new ArrayList<Note>(account.notes.values())) {
            if (guid.equals(note.getNotebookGuid())) {
                expungeNote(token, note.getGuid());
            }
        }
        account.expunge("notebook", account.notebooks, guid);
        return account.updateCount;
    }

    public List<Tag> listTags(String token) {
        return new ArrayList<Tag>(account(token).tags.values());
    }

    public Tag getTag(String token, String guid) {
        return find(account(token).tags, guid, "Tag.guid");
    }

    public Tag createTag(String token, Tag tag) {
        Account account = account(token);
        // No name check here, unlike createNotebook above and unlike the Evernote service, which
        // refuses a tag name already in use with DATA_CONFLICT.
        return account.add(account.tags, tag);
    }

    public int updateTag(String token, Tag tag) {
        Account account = account(token);
        find(account.tags, tag.getGuid(), "Tag.guid");
        tag.setUpdateSequenceNum(account.nextUsn());
        account.tags.put(tag.getGuid(), tag);
        return tag.getUpdateSequenceNum();
    }

    public int expungeTag(String token, String guid) {
        Account account = account(token);
        find(account.tags, guid, "Tag.guid");
        account.expunge("tag", account.tags, guid);
        return account.updateCount;
    }

    /**
     * Active notes (all with includeAll) of the filter's notebook that match every search term, by the
     * filter's order. A term is a word of the title or content, or contentClass:value with a trailing * for
     * a prefix; a leading - negates it.
     */
    public NoteList findNotes(String token, NoteFilter filter, int offset, int maxNotes) {
        List<Note> found = new ArrayList<Note>();
        for (Note note : account(token).notes.values()) {
            boolean matches = (filter.isIncludeAll() || !note.hasActive() || note.isActive())
                    && (filter.getNotebookGuid() == null || filter.getNotebookGuid().equals(note.getNotebookGuid()));
            if (filter.getWords() != null) {
                for (String term : filter.getWords().toLowerCase().split("\\s+")) {
                    matches &= term.startsWith("-") != matches(note, term.replaceFirst("^-", ""));
                }
            }
            if (matches) {
                found.add(note);
            }
        }
        final NoteSortOrder order = NoteSortOrder.findByValue(filter.getOrder());
        Collections.sort(found, new Comparator<Note>() {
            @Override
            public int compare(Note a, Note b) {
                if (order == NoteSortOrder.TITLE) {
                    return a.getTitle().compareToIgnoreCase(b.getTitle());
                } else if (order == NoteSortOrder.CREATED) {
                    return Long.compare(a.getCreated(), b.getCreated());
                } else if (order == NoteSortOrder.UPDATED) {
                    return Long.compare(a.getUpdated(), b.getUpdated());
                }
                return a.getUpdateSequenceNum() - b.getUpdateSequenceNum();
            }
        });
        if (!filter.isAscending()) {
            Collections.reverse(found);
        }
        NoteList list = new NoteList();
        list.setStartIndex(offset);
        list.setTotal(found.size());
        for (Note note : found.subList(Math.min(offset, found.size()), Math.min(offset + maxNotes, found.size()))) {
            list.addNote(note);
        }
        return list;
    }

    private static boolean matches(Note note, String term) {
        if (term.startsWith("contentclass:")) {
            String contentClass = note.hasAttributes() && note.getAttributes().hasContentClass()
                    ? note.getAttributes().getContentClass().toLowerCase() : null;
            String value = term.substring("contentclass:".length());
            return contentClass != null && (value.endsWith("*")
                    ? contentClass.startsWith(value.substring(0, value.length() - 1)) : contentClass.equals(value));
        }
        return (note.getTitle() + " " + note.getContent()).toLowerCase().contains(term);
    }

    public NotesMetadataList findNotesMetadata(String token, NoteFilter filter, NotesMetadataResultSpec spec) {
        NoteList notes = findNotes(token, filter, 0, Integer.MAX_VALUE);
        // The result spec is ignored here: every field of each note but its content comes back,
        // where the Evernote service fills in only the fields that the spec asks for.
        NotesMetadataList list = new NotesMetadataList();
        list.setStartIndex(0);
        list.setTotal(notes.getTotal());
        for (Note note : notes.getNotes()) {
            Note copy = new Note(note);
            copy.clearContent();
            list.addNote(copy);
        }
        return list;
    }

    /** The filter's notes, other than the query's note, that share a word of three letters or more with its title. */
    public RelatedResult findRelated(String token, RelatedQuery query, RelatedResultSpec spec) {
        Note note = find(account(token).notes, query.getNoteGuid(), "Note.guid");
        RelatedResult result = new RelatedResult();
        for (Note other : findNotes(token, query.getFilter(), 0, Integer.MAX_VALUE).getNotes()) {
            boolean related = false;
            for (String word : note.getTitle().toLowerCase().split("\\W+")) {
                related |= word.length() >= 3 && matches(other, word);
            }
            if (related && !other.getGuid().equals(note.getGuid())
                    && (!result.hasNotes() || result.getNotes().size() < spec.getMaxNotes())) {
                result.addNote(other);
            }
        }
        return result;
    }

    public Note getNoteWithOptions(String token, String guid, boolean withContent, boolean withResourcesData,
                                   boolean withResourcesRecognition, boolean withResourcesAlternateData) {
        // withResourcesData, withResourcesRecognition and withResourcesAlternateData are ignored:
        // the resources come back as they are stored, bodies included, where the Evernote service
        // leaves out the data that is not asked for.
        Note note = withKeysOnly(find(account(token).notes, guid, "Note.guid"));
        if (!withContent) {
            note.clearContent();
        }
        return note;
    }

    /** A copy of the note whose application data holds the key names only: getNoteApplicationData gives the values. */
    private static Note withKeysOnly(Note stored) {
        Note note = new Note(stored);
        if (note.hasAttributes() && note.getAttributes().hasApplicationData() && note.getAttributes().getApplicationData().hasMap()) {
            ApplicationData keys = new ApplicationData();
            for (String key : note.getAttributes().getApplicationData().getMap().keySet()) {
                keys.addKey(key);
            }
            note.setAttributes(new NoteAttributes(note.getAttributes()));
            note.getAttributes().setApplicationData(keys);
        }
        return note;
    }

    public ApplicationData getNoteApplicationData(String token, String guid) {
        Note note = find(account(token).notes, guid, "Note.guid");
        return note.hasAttributes() ? note.getAttributes().getApplicationData() : null;
    }

    public String getNoteContent(String token, String guid) {
        return find(account(token).notes, guid, "Note.guid").getContent();
    }

    public String getNoteContentHash(String token, String guid) {
        return hex(md5(getNoteContent(token, guid).getBytes(StandardCharsets.UTF_8)));
    }

    public Note createNote(String token, Note note) {
        Account account = account(token);
        note.setGuid(Account.newGuid());
        long now = System.currentTimeMillis();
        if (!note.hasCreated()) {
            note.setCreated(now);
        }
        note.setActive(true);
        if (!note.hasNotebookGuid()) {
            note.setNotebookGuid(getDefaultNotebook(token).getGuid());
        }
        return store(account, note, now);
    }

    public Note updateNote(String token, Note note) {
        Account account = account(token);
        Note old = find(account.notes, note.getGuid(), "Note.guid");
        if (!note.hasContent()) {
            note.setContent(old.getContent());
        }
        if (!note.hasResources()) {
            note.setResources(old.getResources());
        }
        if (!note.hasTagGuids()) {
            note.setTagGuids(old.getTagGuids());
        }
        return store(account, note, System.currentTimeMillis());
    }

    /**
     * The note and its resources take new USNs; content length and hash are worked out from the content.
     * A note past the account's upload limit is refused. The answer carries the application data's key names only.
     */
    private static Note store(Account account, Note note, long now) {
        find(account.notebooks, note.getNotebookGuid(), "Note.notebookGuid");
        if (!note.hasUpdated()) {
            note.setUpdated(now);
        }
        byte[] content = note.hasContent() ? note.getContent().getBytes(StandardCharsets.UTF_8) : new byte[0];
        if (account.uploaded() + content.length > account.user.getAccountLimits().getUploadLimit()) {
            throw NoteService.userException(ErrorCode.QUOTA_REACHED, "Accounting.uploadLimit");
        }
        note.setContentLength(content.length);
        note.setContentHash(md5(content));
        if (note.hasResources()) {
            for (Resource resource : note.getResources()) {
                if (!resource.hasGuid()) {
                    resource.setGuid(Account.newGuid());
                }
                resource.setNoteGuid(note.getGuid());
                resource.setUpdateSequenceNum(account.nextUsn());
                ResourceData data = resource.getData();
                if (data != null && data.hasBody()) {
                    data.setSize(data.getBody().length);
                    data.setBodyHash(md5(data.getBody()));
                } else if (account.resources.containsKey(resource.getGuid())) {
                    // One sent without its body, unchanged since it went up, keeps the body it has here.
                    resource.setData(account.resources.get(resource.getGuid()).getData());
                }
                account.resources.put(resource.getGuid(), resource);
            }
        }
        note.setUpdateSequenceNum(account.nextUsn());
        account.notes.put(note.getGuid(), note);
        return withKeysOnly(note);
    }

    public int deleteNote(String token, String guid) {
        Account account = account(token);
        Note note = find(account.notes, guid, "Note.guid");
        note.setActive(false);
        note.setDeleted(System.currentTimeMillis());
        note.setUpdateSequenceNum(account.nextUsn());
        return note.getUpdateSequenceNum();
    }

    public int expungeNote(String token, String guid) {
        Account account = account(token);
        Note note = find(account.notes, guid, "Note.guid");
        if (note.hasResources()) {
            for (Resource resource : note.getResources()) {
                account.resources.remove(resource.getGuid());
            }
        }
        account.expunge("note", account.notes, guid);
        return account.updateCount;
    }

    public Resource getResourceByGuid(String token, GetResourceRequest request) {
        Resource resource = new Resource(find(account(token).resources, request.getGuid(), "Resource.guid"));
        if (!request.isWithData()) {
            resource.setData(null);
        }
        return resource;
    }

    /** Sending mail is left to the outbox: the note is looked up and the request kept. */
    public Object saveNoteContent(String token, SaveNoteContent request) {
        Account account = account(token);
        if (request.getNotes() == null || request.getNotes().isEmpty()) {
            throw NoteService.userException(ErrorCode.DATA_REQUIRED, "NoteEmailParameters.toAddresses");
        }
        if (request.getNote() != null && request.getNote().hasGuid()) {
            find(account.notes, request.getNote().getGuid(), "Note.guid");
        }
        account.outbox.add(request);
        return null;
    }

    /** No notebook of this service is shared, so every share key is unknown. */
    public AuthenticationResult authenticateToSharedNotebook(String shareKey, String token) {
        account(token);
        // The Evernote service returns an authentication result for a valid share key; here every
        // key gives NotFoundException once the caller's own token has been checked.
        throw new NotFoundException("SharedNotebook.shareKey", shareKey);
    }

    static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }
}
