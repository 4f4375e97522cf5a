/*
 * Runs an end-to-end check of the Android client's sync. It creates notebooks, tags, notes and
 * resources in the local database and, through NoteStoreClient, directly on the server, starts the
 * sync service, and compares both copies field by field. run() fixes the order of the steps,
 * because each step reads entities that earlier steps left in fields: testNotebook, testNote,
 * tagOnServer, mergeClientTag and mergeServerNotebook all carry over. Every comparison goes
 * through an assertMatch overload. These overloads add to the shared okCount and failCount and
 * print mismatches instead of throwing, so a run keeps going after a failure. expungeTestData
 * deletes what was created, syncs the deletions down, prints the tally, and clears all per-run
 * state in a finally block.
 */
package com.evernote.client.andrcli;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.api.type.ApplicationData;
import com.evernote.api.type.NotFoundException;
import com.evernote.api.type.Note;
import com.evernote.api.type.NoteAttributes;
import com.evernote.api.type.Notebook;
import com.evernote.api.type.Resource;
import com.evernote.api.type.ResourceAttributes;
import com.evernote.api.type.ResourceData;
import com.evernote.api.type.Tag;
import com.evernote.codec.ByteCodec;
import com.evernote.client.dao.BaseDataSource;
import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao.EntityValueException;
import com.evernote.client.dao.ResourceHashException;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.dao2.ClientNote;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.client.dao2.ClientResource;
import com.evernote.client.dao2.ClientTag;
import com.evernote.client.dao2.DirtyState;
import com.evernote.client.dao2.MediaStateException;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.dao2.NoteTagsDao;
import com.evernote.client.dao2.NotebookDao;
import com.evernote.client.dao2.ResourceDao;
import com.evernote.client.dao2.TagDao;
import com.evernote.client.network.DigestWriter;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.sync.service.SyncService;
import com.evernote.thrift.transport.TTransportException;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A (very) basic test of client sync data
 * 
 */
public final class ClientSyncTest {

    /**
     * Receives every progress, mismatch and summary line; all check helpers also take it as an
     * explicit stream argument.
     */
    private PrintStream printer;
    /**
     * Talks to the server directly, bypassing the local database. It is used to plant conflicting
     * server-side data and to read back what a sync uploaded.
     */
    private NoteStoreClient syncClient;
    private LoginInfo loginInfo;
    private Context context;
    /**
     * Gates only the " ... " progress lines and the per-check ok lines; mismatch and failure lines
     * print regardless.
     */
    private boolean verbose;

    /**
     * Set in run(); the store fields below all come from it, and getCount() is printed by
     * syncAndGetNote as the USN before and after each sync.
     */
    private AndroidClientDao dao;
    private NoteDao noteStore;
    private ResourceDao resourceStore;
    private NotebookDao notebookStore;
    private TagDao tagStore;
    /**
     * Answers which local note ids are linked to a given local tag id; the tag merge and rename
     * checks compare this set with the notes they created.
     */
    private NoteTagsDao tagNoteIndex;

    // Test data
    private long timestamp;
    /**
     * Running tallies for the whole run, bumped by assertMatch and by the inline guid/usn checks.
     * They are reported at the end of expungeTestData and then reset by cleanup().
     */
    private int okCount = 0;
    private int failCount = 0;
    private ClientNotebook testNotebook;
    private ClientTag parentTag;
    private ClientTag childTag;
    private ClientNote testNote;
    
    /**
     * Kept after creation so that later resource checks can recompute the MD5 of the original body
     * and compare its length.
     */
    private byte[] resourceBytes;
    private ResourceData resourceData;
    /**
     * Holds full key/value pairs and follows every client and server edit. expectedAppData holds
     * only the key names, and is what the checks expect on notes read back from the server, while
     * getNoteApplicationData is compared with the full map.
     */
    private ApplicationData noteAppData;
    private ApplicationData expectedAppData;
    private Note resourceNote;

    // Tag cases: merge new tag
    private String mergeTagName;
    /**
     * The client-created tag that the merge test expects to take on tagOnServer's guid; the rename
     * test later reloads it to see the server rename.
     */
    private ClientTag mergeClientTag;
    private ClientNote mergeTagClientNote;
    /**
     * Created in the merge test and renamed in the rename test, so its guid and name change
     * meaning between the two tests; it is expunged at the end.
     */
    private Tag tagOnServer;
    private Note mergeServerNote;
    
    // Tag cases: rename a new tag
    private String renameTagName;
    private ClientTag renameClientTag;
    private ClientNote renameClientNote;
    
    // Test: switch tags on server between existing entities on client:
    private Tag switchServerTag01;
    private Tag switchServerTag02;
    private ClientNote switchTagClientNote01;
    private ClientNote switchTagClientNote02;
    
    // Notebook fields
    private String mergeNotebookName;
    private String mergeStackName;
    /**
     * The local notebook the merge test expects to share mergeServerNotebook's guid; the notebook
     * rename test reloads it to see the server's rename.
     */
    private ClientNotebook mergeClientNotebook;
    private ClientNote mergeClientNote;
    /**
     * Created in the merge test and renamed by testNotebookRenameConflict, which reads its guid
     * from this field.
     */
    private Notebook mergeServerNotebook;
    private Note mergeNotebookServerNote;
    private String renameNotebookName;
    private ClientNotebook renameClientNotebook;
    private Notebook switchServerNotebook01;
    private Notebook switchServerNotebook02;
    private ClientNote switchNotebookClientNote01;
    private ClientNote switchNotebookClientNote02;

    /**
     * Stores the collaborators only when printer, loginInfo and session are all non-null. context
     * is stored as given, and runSync needs it later to start the sync service.
     */
    public ClientSyncTest(final PrintStream printer, final Context context,
            final NoteStoreClient session, final LoginInfo loginInfo,
            final boolean verbose) {
        if (printer != null && loginInfo != null && session != null) {
            this.printer = printer;
            syncClient = session;
            this.loginInfo = loginInfo;
            this.context = context;
            this.verbose = verbose;
        } else {
            printer.printf("Missing loginInfo(%s) or session(%s)\n", loginInfo,
                    session);
        }
    }

    /**
     * Drives the whole scenario in a fixed order. The later steps use guids, local ids and USNs
     * set by the earlier ones, so steps cannot be skipped or reordered without breaking later
     * lookups.
     */
    public void run() throws EntityValueException, ResourceHashException,
            EntityFailureException, IOException,
            NoSuchAlgorithmException, SQLException,
            TTransportException {
        // The factory builds the data source for this login; only AndroidClientDao exposes the
        // per-entity DAOs used here, so any other kind ends the run before anything is created.
        final BaseDataSource accountDao = DaoFactory.createDao(loginInfo);
        if (!(accountDao instanceof AndroidClientDao)) {
            printer.printf("Require AndroidClientDao for test\n");
            return;
        }

        dao = (AndroidClientDao) accountDao;
        noteStore = dao.getAndroidNoteDao();
        resourceStore = dao.getResourceDao();
        notebookStore = dao.getNotebookDao();
        tagStore = dao.getTagDao();
        tagNoteIndex = dao.getNoteTagsDao();

        // Truncates to whole seconds, e.g. 1234567 ms becomes 1234000. This one value is both the
        // unique suffix in every entity name and the base of every date the checks expect back, so
        // it must come back from the round trip unchanged.
        timestamp = System.currentTimeMillis() / 1000L * 1000L;
        // Created in dependency order: the note needs the notebook's local id and the child tag's
        // local id, and the resource needs the note's local id.
        createTestNotebook();
        createTestTags();
        createTestNote();
        createTestResource();
        // The first sync uploads all four entities; reloading the note here picks up the guid and
        // USN the upload assigned.
        testNote = syncAndGetNote(testNote.getLocalId());
        verifyNotebookSync();
        // The server copy returned here supplies the baseline USN for updateClientNote and the
        // resource list for verifyInitialResources.
        Note serverNote = verifyInitialNotes();
        verifyInitialTags();
        verifyInitialResources(serverNote);
        // updateClientNote returns the server's freshly fetched copy, and updateServerNote edits
        // that copy. Its title and attributes already carry the "-cu" changes, so the suffixes
        // accumulate.
        serverNote = updateClientNote(serverNote.getUpdateSequenceNum());
        updateServerNote(serverNote);
        updateClientNoteContent();
        updateServerNoteContent();
        updateClientNotebook();
        
        // More advanced tests
        testResourceLifecycle();
        testTagMergeConflict();
        testTagRenameConflict();
        testTagSwitch();
        testNotebookMergeConflict();
        testNotebookRenameConflict();
        testNotebookSwitch();
        // Must come last: it expunges every entity the earlier steps created, then clears the
        // fields they were kept in.
        expungeTestData();
    }

    /**
     * Create a client-side notebook, sync it up
     * 
     * @throws MediaStateException
     */
    private void createTestNotebook() throws MediaStateException {
        // Name and stack embed the timestamp so checkNotebook can rebuild the expected strings;
        // the offline flag is only checked on ClientNotebook copies.
        testNotebook = new ClientNotebook();
        testNotebook.setName("testnb-" + timestamp);
        testNotebook.setStack("teststack-" + timestamp);
        testNotebook.setOffline(true);

        printer.println("Creating test notebook in client database...");
        // Insertion fills in the local id on the passed object, which the next line reads back.
        notebookStore.insertNewNotebook(testNotebook);
        long id = testNotebook.getLocalId();
        printer.printf("Created notebook(%d) in client database\n", id);

        // Reloaded from the store so the check sees what was persisted rather than the in-memory
        // object.
        testNotebook = notebookStore.getById(id);
        checkNotebook(printer, testNotebook, timestamp, "");
    }

    /**
     * Check the client side notebook for correctness. Verify it was set match
     * the expected parameters and should be synced. Sync and then check again.
     * 
     * @throws MediaStateException
     */
    private void verifyNotebookSync() throws MediaStateException {
        printer.printf("Querying client notebook to verify sync state\n");
        long nbId = testNotebook.getLocalId();
        // Reloaded after the first sync. A non-empty guid and a USN of at least 1 are what show
        // that the notebook reached the server.
        testNotebook = notebookStore.getById(nbId);
        if (verbose) {
            printer.printf(" ... notebook has guid(%s) usn(%d)\n",
                    testNotebook.getGuid(), testNotebook.getUpdateSequenceNum());
        }
        if (TextUtils.isEmpty(testNotebook.getGuid())) {
            printer.printf("FAILED! Notebook GUID is empty\n");
            failCount++;
        } else {
            okCount++;
        }
        if (testNotebook.getUpdateSequenceNum() <= 0) {
            printer.printf("FAILED! Notebook USN is < 1\n");
            failCount++;
        } else {
            okCount++;
        }

        printer.printf("Querying notebook on server to verify data\n");
        // The server copy is a plain Notebook, so checkNotebook compares only name and stack and
        // skips the offline flag.
        Notebook tmpNotebook = syncClient.getNotebookByGuid(testNotebook
                .getGuid());
        checkNotebook(printer, tmpNotebook, timestamp, "");
    }

    /**
     * After the initial sync on client & server, update the client side
     * notebook. Verify that local, modified changes sync up to the server.
     * 
     * @throws MediaStateException
     * @throws EntityFailureException
     * @throws SQLException
     */
    private void updateClientNotebook() throws MediaStateException, EntityFailureException, SQLException {
        printer.println("Updating notebook in client database");
        // Mutates testNotebook in place, so both name and stack end in "-cu" before the update is
        // stored.
        appendSuffixToNotebook(testNotebook, "-cu");
        notebookStore.updateNotebook(testNotebook);
        testNotebook = notebookStore.getById(testNotebook.getLocalId());
        checkNotebook(printer, testNotebook, timestamp, "-cu");

        // Verify the update happened correctly, for debug purposes:
        testNote = syncAndGetNote(testNote.getLocalId());

        printer.printf("Getting notebook from server to verify updated data\n");
        Notebook tmpNotebook = syncClient.getNotebookByGuid(testNotebook
                .getGuid());
        checkNotebook(printer, tmpNotebook, timestamp, "-cu");
    }

    /**
     * Get the test notebook from the client, compare it to the arguments
     */
    private void checkNotebook(final PrintStream stream,
            final Notebook notebook, final long timestamp, final String suffix) {
        // Expected strings are rebuilt from the timestamp and suffix; e.g. timestamp 1234000 with
        // suffix "-cu" expects "testnb-1234000-cu" and "teststack-1234000-cu".
        assertMatch(stream, "name", "testnb-" + timestamp + suffix, notebook.getName());
        assertMatch(stream, "stack", "teststack-" + timestamp + suffix,
                notebook.getStack());
        // Only the client type carries the offline flag, so server copies skip this check.
        if (notebook instanceof ClientNotebook) {
            assertMatch(stream, "offline", true, ((ClientNotebook) notebook).isOffline());
        }
    }
    
    /**
     * Appends to both fields; applying it twice stacks the suffixes, e.g. "-cu" then "-x" gives
     * "testnb-1234000-cu-x".
     */
    private static void appendSuffixToNotebook(Notebook nb, String suffix) {
        nb.setName(nb.getName() + suffix);
        nb.setStack(nb.getStack() + suffix);
    }

    /**
     * Create parent/child tags according to the test parameters, save them to
     * the client/sync store.
     * 
     * @throws MediaStateException
     * @throws SQLException
     */
    private void createTestTags() throws MediaStateException, SQLException {
        parentTag = new ClientTag();
        parentTag.setName("parenttag" + timestamp);

        childTag = new ClientTag();
        childTag.setName("childtag" + timestamp);

        printer.println("Creating parent/child tags in client database...");
        // The parent is created first because the child's parent id is the parent's local id,
        // which exists only after creation.
        tagStore.createTag(parentTag);
        childTag.setParentId(parentTag.getLocalId());
        tagStore.createTag(childTag);

        // Both tags are reloaded so the check sees stored values, including the child's parent id.
        parentTag = tagStore.findById(parentTag.getLocalId());
        childTag = tagStore.findById(childTag.getLocalId());

        printer.printf(
                "Parent tag created with ID(%d), child with ID(%d)\n",
                parentTag.getLocalId(), childTag.getLocalId());
        // Guids are not checked yet because nothing has been synced.
        checkTags(printer, parentTag, childTag, false, timestamp);
    }

    /**
     * After the first sync on client & server, validate the ClientTag data
     * 
     * @throws MediaStateException
     */
    private void verifyInitialTags() throws MediaStateException {
        printer.printf("Verifying initial tags on client and server\n");

        // Check the client state after the first sync
        if (verbose) {
            printer.printf(" ... verifying initial client state for tags\n");
        }
        // After the first sync both tags must have guids, and the child's parent guid must equal
        // the parent's guid, so validateGuids is true here.
        parentTag = tagStore.findById(parentTag.getLocalId());
        childTag = tagStore.findById(childTag.getLocalId());
        checkTags(printer, parentTag, childTag, true, timestamp);
    }

    /**
     * Test the scenario of merging a tag with the same name, but no GUID on the
     * client, with one on the server.
     * 
     * Score:
     * <ul>
     * <li>(+) Merged Tag - unique
     * <li>(+) Server winning parent tag
     * <li>(+) Link notes correctly
     * <li>(+) Match guids
     * </ul>
     * 
     * @throws EntityFailureException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws SQLException
     * @throws TTransportException
     */
    private void testTagMergeConflict() throws EntityFailureException, TTransportException,
            IOException, NoSuchAlgorithmException, SQLException {
        // Add a tag & note on the client, with no guid. This should need tag
        // merge resolution on the next sync.
        printer.printf("Testing tag name conflict resolution: new on client, merge\n");
        // This tag has no guid and is parented locally under parentTag; the server tag created
        // below gets the same name but a different parent.
        mergeTagName = "tcMergeNewTag" + timestamp;
        mergeClientTag = new ClientTag();
        mergeClientTag.setName(mergeTagName);
        mergeClientTag.setParentId(parentTag.getLocalId());
        tagStore.createTag(mergeClientTag);
        if (verbose) {
            printer.printf(" ... client tag: id(%d) name(%s)\n",
                    mergeClientTag.getLocalId(), mergeClientTag.getName());
        }

        // The parent ID should be set
        assertMatch(printer, "Client parent ID set", parentTag.getLocalId(), mergeClientTag.getParentId());

        // Create a client-side note with this tag:
        mergeTagClientNote = new ClientNote();
        mergeTagClientNote.setTitle("Client-side note, tag tcMergeNewTag " + timestamp);
        mergeTagClientNote.setNotebookId(testNotebook.getLocalId());
        // The note is linked to the tag by local id only; the sync has to carry this link over to
        // the merged tag.
        mergeTagClientNote.addTagId(mergeClientTag.getLocalId());
        noteStore.createEmptyNote(mergeTagClientNote);

        if (verbose) {
            printer.printf(" ... client note id(%d) has tags(%s)\n",
                    mergeTagClientNote.getLocalId(), mergeTagClientNote.getTagIds());
        }

        // Create a server-side tag/note with a conflicting name
        tagOnServer = new Tag();
        // Same name as the client tag, but parented under childTag. The check can therefore tell
        // whose parent survives the merge.
        tagOnServer.setName(mergeTagName);
        tagOnServer.setParentGuid(childTag.getGuid());
        // createTag returns the server's copy with guid and USN assigned, which replaces the local
        // request object.
        tagOnServer = syncClient.createTag(tagOnServer);
        if (verbose) {
            printer.printf(" ... server tag: USN(%d) GUID(%s) NAME(%s)\n",
                    tagOnServer.getUpdateSequenceNum(), tagOnServer.getGuid(), tagOnServer.getName());
        }

        // Now, create a server-side note with this tag:
        mergeServerNote = new Note();
        mergeServerNote.setTitle("Server note with server tcMergeNewTag tag");
        mergeServerNote.setNotebookGuid(testNotebook.getGuid());
        // An empty body is wrapped into a minimal ENML document so the note has valid content.
        mergeServerNote.setContent(wrapInEnml(
                ""));
        mergeServerNote.addTagGuid(tagOnServer.getGuid());

        mergeServerNote = syncClient.createNote(mergeServerNote);
        if (verbose) {
            printer.printf(" ... server note: GUID(%s) has tags(%s)\n",
                    mergeServerNote.getGuid(), mergeServerNote.getTagGuids());
        }

        // Now, force a sync, as if from Evernote.com
        syncAndGetNote(-1L);

        // Verify what happened to the notes
        mergeTagClientNote = noteStore.getNoteById(mergeTagClientNote.getLocalId());
        mergeClientTag = tagStore.findById(mergeClientTag.getLocalId());

        // This should have merged
        assertMatch(printer, "tags should merge", tagOnServer.getGuid(),
                tagStore.findById(mergeClientTag.getLocalId()).getGuid());

        // Server tag wins conflict!
        assertMatch(printer, "tag conflict: server parent wins",
                tagOnServer.getParentGuid(), mergeClientTag.getParentGuid());

        // Both should be linked to the same tag:
        Set<Long> tagNotes = tagNoteIndex.getNoteIds(mergeClientTag.getLocalId());
        Set<Long> desiredNotes = new HashSet<Long>();
        desiredNotes.add(mergeTagClientNote.getLocalId());
        // The server note's local id is found by its server guid, since it only arrived in the
        // database during the sync.
        desiredNotes.add(noteStore.getNoteIdByGuid(mergeServerNote.getGuid()));
        assertMatch(printer, "notes associated with tag", desiredNotes, tagNotes);
        
        // Lastly, check to see that the new Guid has been set properly.
        // It should match the newly minted guid
        assertMatch(printer, "guids of server/client tag after merge",
                tagOnServer.getGuid(), mergeClientTag.getGuid());
    }

    /**
     * Test the scenario of renaming a tag with the same name, but no GUID on
     * the client, with one on the server.
     * 
     * Score:
     * <ul>
     * <li>(+) Renamed tag - with extra '1' added
     * <li>(+) Link notes correctly
     * </ul>
     * 
     * @throws EntityFailureException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws SQLException
     */
    private void testTagRenameConflict() throws EntityFailureException, IOException,
            NoSuchAlgorithmException, SQLException {
        // Add a tag & note on the client, with no guid. This should need tag
        // rename resolution on the next sync.
        printer.printf("Testing tag name conflict resolution: new on client by name but not guid\n");
        // Another guid-less local tag; the server tag already merged with mergeClientTag is then
        // renamed to this same name to force a clash.
        renameTagName = "tcRenameNewTag" + timestamp;
        renameClientTag = new ClientTag();
        renameClientTag.setName(renameTagName);
        renameClientTag.setParentId(parentTag.getLocalId());
        tagStore.createTag(renameClientTag);
        if (verbose) {
            printer.printf(" ... client tag: id(%d) name(%s)\n",
                    renameClientTag.getLocalId(), renameClientTag.getName());
        }

        // Rename the server-side tag to the conflicting name
        tagOnServer.setName(renameTagName);
        syncClient.updateTag(tagOnServer);
        // Re-fetched so tagOnServer holds the server's current copy, including its new USN, for
        // later use and for the final expunge.
        tagOnServer = syncClient.getTag(tagOnServer.getGuid());

        // Now, create a client-side note with this tag:
        renameClientNote = new ClientNote();
        renameClientNote.setTitle("Client-side note, tag tcRenameNewTag " + timestamp);
        renameClientNote.setNotebookId(testNotebook.getLocalId());
        renameClientNote.addTagId(renameClientTag.getLocalId());
        noteStore.createEmptyNote(renameClientNote);

        if (verbose) {
            printer.printf(" ... client note id(%d) has tags(%s)\n",
                    renameClientNote.getLocalId(), renameClientNote.getTagIds());
        }

        // Now, force a sync, as if from Evernote.com
        syncAndGetNote(-1L);

        // Get the post-sync versions
        renameClientTag = tagStore.findById(renameClientTag.getLocalId());
        renameClientNote = noteStore.getNoteById(renameClientNote.getLocalId());

        // Validate renamed tag was changed, and that server-wins
        assertMatch(printer, "New client tag renamed", renameTagName + "(1)",
                renameClientTag.getName());
        // mergeClientTag shares tagOnServer's guid, so the server's rename should appear on this
        // local row.
        mergeClientTag = tagStore.findById(mergeClientTag.getLocalId());
        assertMatch(printer, "Previous tag has new name", renameTagName,
                mergeClientTag.getName());

        // The renamed tag should be linked to the client note:
        Set<Long> tagNotes = tagNoteIndex.getNoteIds(renameClientTag.getLocalId());
        Set<Long> desiredNotes = new HashSet<Long>();
        desiredNotes.add(renameClientNote.getLocalId());
        assertMatch(printer, "notes associated with tag", desiredNotes, tagNotes);
    }

    /**
     * Test the case of two tags, on the client, getting switched on the server.
     * 
     * @throws EntityFailureException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws SQLException
     */
    private void testTagSwitch() throws EntityFailureException,
            IOException, NoSuchAlgorithmException, SQLException {
        printer.printf("Testing tag name conflict resolution: switch tag names\n");
        // Both tags are created only on the server, so their local copies come from the sync
        // below.
        switchServerTag01 = new Tag();
        String switchTagName01 = "tcSwitchTag01_" + timestamp;
        switchServerTag01.setName(switchTagName01);
        switchServerTag01 = syncClient.createTag(switchServerTag01);
        
        switchServerTag02 = new Tag();
        String switchTagName02 = "tcSwitchTag02_" + timestamp;
        switchServerTag02.setName(switchTagName02);
        switchServerTag02 = syncClient.createTag(switchServerTag02);
        
        // Have the client sync down these tags
        syncAndGetNote(-1L);
        ClientTag clientTag01 = tagStore.findByName(switchTagName01);
        ClientTag clientTag02 = tagStore.findByName(switchTagName02);
        assertMatch(printer, "Client tag name01", switchTagName01, clientTag01.getName());
        assertMatch(printer, "Client tag name02", switchTagName02, clientTag02.getName());
        
        // Add client-side notes for each of these:
        switchTagClientNote01 = new ClientNote();
        switchTagClientNote01.setTitle("Client-side note, tag " + switchTagName01);
        switchTagClientNote01.setNotebookId(testNotebook.getLocalId());
        switchTagClientNote01.addTagId(clientTag01.getLocalId());
        noteStore.createEmptyNote(switchTagClientNote01);
        
        switchTagClientNote02 = new ClientNote();
        switchTagClientNote02.setTitle("Client-side note, tag " + switchTagName02);
        switchTagClientNote02.setNotebookId(testNotebook.getLocalId());
        switchTagClientNote02.addTagId(clientTag02.getLocalId());
        noteStore.createEmptyNote(switchTagClientNote02);
        
        // Verify pre-sync state
        if (verbose) {
            printer.printf(" ... client note id(%d) has tags(%s)\n",
                    switchTagClientNote01.getLocalId(), switchTagClientNote01.getTagIds());
            printer.printf(" ... client note id(%d) has tags(%s)\n",
                    switchTagClientNote02.getLocalId(), switchTagClientNote02.getTagIds());
        }
        
        // Now, rename the server tags, with 1 being renamed to other, then other
        // to 1 ("switch")
        switchServerTag01.setName("tmp_" + switchTagName01);
        syncClient.updateTag(switchServerTag01);
        switchServerTag02.setName(switchTagName01);
        syncClient.updateTag(switchServerTag02);
        switchServerTag01.setName(switchTagName02);
        syncClient.updateTag(switchServerTag01);
        
        // Sync changes down from the server, check for correctness
        syncAndGetNote(-1L);
        // Loaded by the same local ids as before, so the names should have swapped on the same
        // rows rather than rows being swapped.
        ClientTag updatedTag01 = tagStore.findById(clientTag01.getLocalId());
        ClientTag updatedTag02 = tagStore.findById(clientTag02.getLocalId());
        switchTagClientNote01 = noteStore.getNoteById(switchTagClientNote01.getLocalId());
        switchTagClientNote02 = noteStore.getNoteById(switchTagClientNote02.getLocalId());
        
        if (verbose) {
            printer.printf(" ... after rename, tag01(%s) tag02(%s)\n",
                updatedTag01.getName(), updatedTag02.getName());
            printer.printf(" ... after rename, client note01 id(%d) has tags(%s)\n",
                    switchTagClientNote01.getLocalId(), switchTagClientNote01.getTagIds());
            printer.printf(" ... after rename, client note02 id(%d) has tags(%s)\n",
                    switchTagClientNote02.getLocalId(), switchTagClientNote02.getTagIds());
        }
        
        assertMatch(printer, "Tag01 after rename", switchTagName02, updatedTag01.getName());
        assertMatch(printer, "Tag02 after rename", switchTagName01, updatedTag02.getName());
        // Each note must still have exactly one tag, and it must be the same local row it started
        // with.
        assertMatch(printer, "Tag01 #associated notes", 1, switchTagClientNote01.getTagCount());
        // The iterator yields raw objects here, so the element is cast to Long before comparing
        // with the local id.
        assertMatch(printer, "Tag01 associated note",
                ((Long) switchTagClientNote01.getTagIterator().next()).longValue(),
                updatedTag01.getLocalId());
        assertMatch(printer, "Tag02 #associated notes", 1, switchTagClientNote02.getTagCount());
        assertMatch(printer, "Tag02 associated note",
                ((Long) switchTagClientNote02.getTagIterator().next()).longValue(),
                updatedTag02.getLocalId());
        
    }

    /**
     * Test the scenario of merging a notebook with the same name, but no GUID
     * on the client, with one on the server.
     * 
     * @throws EntityFailureException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws SQLException
     * @throws TTransportException
     */
    private void testNotebookMergeConflict() throws EntityFailureException, TTransportException,
            IOException, NoSuchAlgorithmException, SQLException {
        printer.printf("Testing notebook name conflict resolution: new on client, merge\n");
        
        // Notebook and stack names carry the timestamp so they cannot collide with earlier runs.
        mergeNotebookName = "ncMergeNewNotebook" + timestamp;
        mergeStackName = "ncMergeNewStack" + timestamp;
        mergeClientNotebook = new ClientNotebook();
        mergeClientNotebook.setName(mergeNotebookName);
        mergeClientNotebook.setStack(mergeStackName);
        notebookStore.insertNewNotebook(mergeClientNotebook);
        if (verbose) {
            printer.printf(" ... client Notebook: id(%d) name(%s)\n",
                    mergeClientNotebook.getLocalId(), mergeClientNotebook.getName());
        }
        
        // The note lives in the guid-less local notebook; after the merge it should report the
        // server notebook's guid.
        mergeClientNote = new ClientNote();
        mergeClientNote.setTitle("Client-side note, Notebook ncMergeNewNotebook " + timestamp);
        mergeClientNote.setNotebookId(mergeClientNotebook.getLocalId());
        noteStore.createEmptyNote(mergeClientNote);
        if (verbose) {
            printer.printf(" ... client note id(%d) in notebook(%d)\n",
                    mergeClientNote.getLocalId(), mergeClientNote.getNotebookId());
        }
        
        // Create a server-side notebook, note with notebook
        mergeServerNotebook = new Notebook();
        mergeServerNotebook.setName(mergeNotebookName);
        // The server stack gets "_server" appended so the check can tell which stack survives the
        // merge.
        mergeServerNotebook.setStack(mergeStackName + "_server");
        mergeServerNotebook = syncClient.createNotebook(mergeServerNotebook);
        if (verbose) {
            printer.printf(" ... server Notebook: USN(%d) GUID(%s) NAME(%s)\n",
                    mergeServerNotebook.getUpdateSequenceNum(), mergeServerNotebook.getGuid(), mergeServerNotebook.getName());
        }
        
        // Now, create a server-side note with this notebook
        mergeNotebookServerNote = new Note();
        mergeNotebookServerNote.setTitle("Server note in ncMergeNewNotebook Notebook");
        mergeNotebookServerNote.setNotebookGuid(mergeServerNotebook.getGuid());
        mergeNotebookServerNote.setContent(wrapInEnml(
        ""));
        mergeNotebookServerNote = syncClient.createNote(mergeNotebookServerNote);
        if (verbose) {
            printer.printf(" ... server note: GUID(%s), notebook(%s)\n",
                    mergeNotebookServerNote.getGuid(), mergeNotebookServerNote.getNotebookGuid());
        }
        
        // Sync from the server to the client
        syncAndGetNote(-1L);
        
        // Verify changes to client
        mergeClientNote = noteStore.getNoteById(mergeClientNote.getLocalId());
        mergeClientNotebook = notebookStore.getById(mergeClientNotebook.getLocalId());
        
        // The local row must now carry the server notebook's guid; the next check expects the
        // server's stack to win.
        assertMatch(printer, "Notebooks should merge", mergeServerNotebook.getGuid(),
                notebookStore.getById(mergeClientNotebook.getLocalId()).getGuid());
        assertMatch(printer, "Notebook conflict: server stack wins",
                mergeServerNotebook.getStack(), mergeClientNotebook.getStack());
        assertMatch(printer, "Client note in merged notebook", mergeServerNotebook.getGuid(),
                mergeClientNote.getNotebookGuid());
        // The server note object is the one returned by createNote before the sync, so this check
        // reads the guid the server assigned at creation.
        assertMatch(printer, "Server note in merged notebook", mergeServerNotebook.getGuid(),
                mergeNotebookServerNote.getNotebookGuid());
        assertMatch(printer, "guids of server/client Notebook after merge", mergeServerNotebook.getGuid(),
                mergeClientNotebook.getGuid());
    }

    /**
     * Test the scenario of renaming a Notebook with the same name, but no GUID
     * on the client, with one on the server.
     * 
     * @throws MediaStateException
     * @throws EntityFailureException
     * @throws NotFoundException
     */
    private void testNotebookRenameConflict() throws MediaStateException,
            EntityFailureException, NotFoundException {
        printer.printf("Testing Notebook name conflict resolution: new on client by name but not guid\n");
        
        // A second guid-less local notebook; the server notebook merged in the previous test is
        // then renamed to this name to cause a clash.
        renameNotebookName = "ncRenameNewNotebook" + timestamp;
        renameClientNotebook = new ClientNotebook();
        renameClientNotebook.setName(renameNotebookName);
        notebookStore.insertNewNotebook(renameClientNotebook);
        if (verbose) {
            printer.printf(" ... client Notebook: id(%d) name(%s)\n",
                    renameClientNotebook.getLocalId(), renameClientNotebook.getName());
        }
        
        // Rename the notebook on the server to the conflicting name
        mergeServerNotebook.setName(renameNotebookName);
        syncClient.updateNotebook(mergeServerNotebook);
        // Re-fetched so the field holds the server's updated copy for the final expunge.
        mergeServerNotebook = syncClient.getNotebookByGuid(mergeServerNotebook.getGuid());
        
        // Now sync down from the server
        syncAndGetNote(-1L);
        renameClientNotebook = notebookStore.getById(renameClientNotebook.getLocalId());
        // Expected to be renamed with "(1)" appended, e.g. "ncRenameNewNotebook1234000(1)", while
        // the synced notebook keeps the plain name.
        assertMatch(printer, "New client Notebook renamed", renameNotebookName + "(1)",
                renameClientNotebook.getName());
        mergeClientNotebook = notebookStore.getById(mergeClientNotebook.getLocalId());
        assertMatch(printer, "Previous notebook has new name", renameNotebookName,
                mergeClientNotebook.getName());
    }
    
    /**
     * Test the case of two notebooks on the client getting switched on the server.
     * 
     * @throws EntityFailureException 
     * @throws IOException 
     * @throws NoSuchAlgorithmException 
     * @throws SQLException 
     * @throws NotFoundException 
     */
    private void testNotebookSwitch() throws EntityFailureException, NotFoundException, IOException, NoSuchAlgorithmException, SQLException {
        printer.printf("Testing Notebook name conflict resolution: switch Notebook names\n");
        // Both notebooks are created only on the server; their local copies are found by name
        // after the sync.
        switchServerNotebook01 = new Notebook();
        String switchNBName01 = "ncSwitchNotebook01_" + timestamp;
        switchServerNotebook01.setName(switchNBName01);
        switchServerNotebook01 = syncClient.createNotebook(switchServerNotebook01);
        
        switchServerNotebook02 = new Notebook();
        String switchNBName02 = "ncSwitchNotebook02_" + timestamp;
        switchServerNotebook02.setName(switchNBName02);
        switchServerNotebook02 = syncClient.createNotebook(switchServerNotebook02);
        
        if (verbose) {
            printer.printf(" ... server notebook 01 created, name(%s) guid(%s)\n",
                switchServerNotebook01.getName(), switchServerNotebook01.getGuid());
            printer.printf(" ... server notebook 02 created, name(%s) guid(%s)\n",
                    switchServerNotebook02.getName(), switchServerNotebook02.getGuid());
        }
        
        // Sync down from server, verify info
        syncAndGetNote(-1L);
        // Local lookups by name; their local ids are tracked through the name swap.
        ClientNotebook clientNotebook01 = notebookStore.getByName(switchNBName01);
        ClientNotebook clientNotebook02 = notebookStore.getByName(switchNBName02);
        if (verbose) {
            printer.printf(" ... after sync, query client notebook 01, name(%s) id(%d) guid(%s)\n",
                    clientNotebook01.getName(), clientNotebook01.getLocalId(), clientNotebook01.getGuid());
            printer.printf(" ... after sync, query client notebook 02, name(%s) id(%d) guid(%s)\n",
                    clientNotebook02.getName(), clientNotebook02.getLocalId(), clientNotebook02.getGuid());
        }
        assertMatch(printer, "Client Notebook name01", switchNBName01, clientNotebook01.getName());
        assertMatch(printer, "Client Notebook name02", switchNBName02, clientNotebook02.getName());
        
        // Add client-side notes for each of these:
        switchNotebookClientNote01 = new ClientNote();
        switchNotebookClientNote01.setTitle("Client-side note, Notebook " + switchNBName01);
        switchNotebookClientNote01.setNotebookId(clientNotebook01.getLocalId());
        noteStore.createEmptyNote(switchNotebookClientNote01);
        
        switchNotebookClientNote02 = new ClientNote();
        switchNotebookClientNote02.setTitle("Client-side note, Notebook " + switchNBName02);
        switchNotebookClientNote02.setNotebookId(clientNotebook02.getLocalId());
        noteStore.createEmptyNote(switchNotebookClientNote02);
        
        // Verify pre-sync state
        if (verbose) {
            printer.printf(" ... client note id(%d) has notebook(%d)\n",
                    switchNotebookClientNote01.getLocalId(), switchNotebookClientNote01.getNotebookId());
            printer.printf(" ... client note id(%d) has notebook(%s)\n",
                    switchNotebookClientNote02.getLocalId(), switchNotebookClientNote02.getNotebookId());
        }
        
        // Now, rename the server notebooks, with 1 being renamed to other, then other
        // to 1 ("switch")
        if (verbose) {
            printer.printf(" ... renaming notebooks on server\n");
        }
        // The same three-step swap as the tag test: the temporary name frees name01 so the server
        // never holds two notebooks with the same name.
        switchServerNotebook01.setName("tmp_" + switchNBName01);
        syncClient.updateNotebook(switchServerNotebook01);
        switchServerNotebook02.setName(switchNBName01);
        syncClient.updateNotebook(switchServerNotebook02);
        switchServerNotebook01.setName(switchNBName02);
        syncClient.updateNotebook(switchServerNotebook01);
        
        // Sync changes down from the server, check that the client notebooks
        // took the switched names and the notes stayed in their notebooks
        syncAndGetNote(-1L);
        // Reloaded by their original local ids; the names are expected to have swapped while the
        // rows stay put.
        ClientNotebook updatedNotebook01 = notebookStore.getById(clientNotebook01.getLocalId());
        ClientNotebook updatedNotebook02 = notebookStore.getById(clientNotebook02.getLocalId());
        switchNotebookClientNote01 = noteStore.getNoteById(switchNotebookClientNote01.getLocalId());
        switchNotebookClientNote02 = noteStore.getNoteById(switchNotebookClientNote02.getLocalId());
        
        if (verbose) {
            printer.printf(" ... after rename, client notebook01(%s) client notebook02(%s)\n",
                    updatedNotebook01.getName(), updatedNotebook02.getName());
            printer.printf(" ... after rename, client note01 id(%d) has notebook(%d)\n",
                    switchNotebookClientNote01.getLocalId(), switchNotebookClientNote01.getNotebookId());
            printer.printf(" ... after rename, client note02 id(%d) has notebook(%d)\n",
                    switchNotebookClientNote02.getLocalId(), switchNotebookClientNote02.getNotebookId());
        }
        
        assertMatch(printer, "Notebook01 after rename", switchNBName02, updatedNotebook01.getName());
        assertMatch(printer, "Notebook02 after rename", switchNBName01, updatedNotebook02.getName());
        // Each note must keep the local notebook id it was created with, showing that the rename
        // did not move notes.
        assertMatch(printer, "Note01 still belongs to notebook 01", switchNotebookClientNote01.getNotebookId(),
                updatedNotebook01.getLocalId());
        assertMatch(printer, "Note02 still belongs to notebook 02", switchNotebookClientNote02.getNotebookId(),
                updatedNotebook02.getLocalId());
    }

    /**
     * Get the tags for the test case from the server, verify they match
     * our expectations from the arguments.
     */
    private void checkTags(final PrintStream stream, final Tag parentTag, final Tag childTag,
        final boolean validateGuids, final long timestamp) {
        // Names are rebuilt from the timestamp, e.g. "parenttag1234000" and "childtag1234000".
        assertMatch(stream, "parent-tag-name", "parenttag" + timestamp, parentTag.getName());
        assertMatch(stream, "child-tag-name", "childtag" + timestamp, childTag.getName());
        if (validateGuids) {
            // With a missing guid, only an error line is printed and the parent/child guid
            // comparison is skipped; neither counter changes on this path.
            if (TextUtils.isEmpty(parentTag.getGuid())
                    || TextUtils.isEmpty(childTag.getGuid())) {
                stream.printf("=======>>> ERROR! Guids not set?!?\n");
            } else {
                assertMatch(stream, "parent/child-by-guid",
                        parentTag.getGuid(), childTag.getParentGuid());
            }
        }
        // Both callers pass ClientTag instances. The parent must have no parent id, and the
        // child's parent id must be the parent's local id.
        if (parentTag instanceof ClientTag) {
            // If ClientTag, verify parentID is set (or not)
            ClientTag clientParent = (ClientTag) parentTag;
            ClientTag clientChild = (ClientTag) childTag;
            assertMatch(stream, "parents-parent-unset", false, clientParent.hasParentId());
            assertMatch(stream, "child-parent-id",
                    clientParent.getLocalId(), clientChild.getParentId());
        }
    }
    
    private void createTestNote() throws EntityFailureException, IOException, NoSuchAlgorithmException, SQLException {
        // The note starts with two keys holding values; expectedAppData mirrors the same keys
        // without values, for comparison with server reads.
        noteAppData = new ApplicationData();
        noteAppData.putValue("key01", "value01.00");
        noteAppData.putValue("key02", "value02.00");
        
        expectedAppData = new ApplicationData();
        expectedAppData.addKey("key01");
        expectedAppData.addKey("key02");
        
        // Create a test note on the client
        testNote = new ClientNote();
        testNote.setTitle("CLI Test Note on " + timestamp);
        // Created date and every attribute date below are offsets from the timestamp. Later edits
        // shift them by a known amount, and checkNote recomputes them.
        testNote.setCreated(timestamp);
        // Marked DirtyState.DIRTY, the same marking updateClientNoteContent applies after writing
        // content directly.
        testNote.setReference(DirtyState.DIRTY);
        testNote.setNotebookId(testNotebook.getLocalId());

        // Dates use distinct offsets of 1000 to 4000 so a swapped field shows as a mismatch.
        // Coordinates are whole numbers, so adding whole offsets keeps the exact double
        // comparisons in checkNote valid.
        NoteAttributes geolocation = new NoteAttributes();
        geolocation.setSubjectDate(timestamp + 1000L);
        geolocation.setLatitude(50.0d);
        geolocation.setLongitude(70.0d);
        geolocation.setAltitude(90.0d);
        geolocation.setAuthor("Howdy Doody");
        geolocation.setSourceUrl("http://www.evernote.com");
        geolocation.setSourceApplication("Source Application");
        geolocation.setReminderOrder(timestamp + 2000L);
        geolocation.setReminderDoneTime(timestamp + 3000L);
        geolocation.setReminderTime(timestamp + 4000L);
        geolocation.setPlaceName("Mountain View, CA");
        geolocation.setApplicationData(noteAppData);

        testNote.setAttributes(geolocation);

        // Exactly one tag, the child tag; checkNote requires the tag set to have size 1 and to
        // hold this id.
        testNote.addTagId(childTag.getLocalId());
        printer.println("Creating test note in client database...");
        noteStore.createEmptyNote(testNote);
        printer.printf("Created note(%d) in client database\n",
                testNote.getLocalId());

        // Reloaded to check what was stored. An empty suffix and zero offsets mean unchanged
        // values; baseUsn -1 and hash null skip the USN and content checks, and testGuid false
        // skips the guid check.
        testNote = noteStore.getNoteById(testNote.getLocalId());
        checkNote(printer, testNote, timestamp, testNotebook.getLocalId(),
                childTag.getLocalId(), "", 0, 0.0, false, -1, null, 0,
                noteAppData);
        
        // Check the note content file on the client side
        File noteFile = noteStore.getContentFile(testNote.getLocalId());
        assertMatch(printer, "Note file exists", true, noteFile.exists());
        assertMatch(printer, "Note file length", 122L, noteFile.length());
    }

    /**
     * Check the client side note for correctness. Verify it was set match all
     * expected parameters. Sync and then check again.
     * 
     * @return The note as fetched from the server
     * @throws MediaStateException
     * @throws EntityFailureException
     */
    private Note verifyInitialNotes() throws MediaStateException, EntityFailureException {
        printer.printf("Verifying initial notes on client and server\n");
        
        // Test note on the client side:
        if (verbose) {
            printer.printf(" ... verifying initial client state for notes\n");
        }
        // After the first sync, baseUsn 1 requires a USN of at least 1 and testGuid requires a
        // non-empty guid.
        testNote = noteStore.getNoteById(testNote.getLocalId());
        checkNote(printer, testNote, timestamp, testNotebook.getLocalId(),
                childTag.getLocalId(), "", 0, 0.0, true, 1, null, 0,
                noteAppData);
        
        // The client's USN becomes the lower bound for the server copy's USN.
        int clientUSN = testNote.getUpdateSequenceNum();
        if (verbose) {
            printer.printf(" ... verifying initial server state for notes\n");
        }
        
        // Fetched by the guid the sync assigned, using the four false flags.
        Note tmpNote = syncClient.getNoteWithOptions(testNote.getGuid(),
                false, false, false, false);
        // The server copy is checked against expectedAppData, i.e. key names only. The notebook
        // and tag id arguments are used only when the object is a ClientNote.
        checkNote(printer, tmpNote, timestamp, testNotebook.getLocalId(),
                childTag.getLocalId(), "", 0, 0.0, true, clientUSN, null, 0,
                expectedAppData);

        return tmpNote;
    }
    
    /**
     * Edits accumulate. "-cu" with 1000 and 5.0, then "-su" with 2000 and 15.0, gives titles
     * ending "-cu-su", dates offset by 3000 and latitude 50.0 + 20.0 = 70.0, exactly what later
     * checks expect.
     */
    private static void modifyNote(Note n, String suffix, long dateOffset, double geoOffset) {
        n.setTitle(n.getTitle() + suffix);
        n.setCreated(n.getCreated() + dateOffset);
        
        NoteAttributes geo = n.getAttributes();
        geo.setSubjectDate(geo.getSubjectDate() + dateOffset);
        geo.setLatitude(geo.getLatitude() + geoOffset);
        geo.setLongitude(geo.getLongitude() + geoOffset);
        geo.setAltitude(geo.getAltitude() + geoOffset);
        geo.setAuthor(geo.getAuthor() + suffix);
        geo.setSourceUrl(geo.getSourceUrl() + suffix);
        geo.setSourceApplication(geo.getSourceApplication() + suffix);
        geo.setReminderOrder(geo.getReminderOrder() + dateOffset);
        geo.setReminderDoneTime(geo.getReminderDoneTime() + dateOffset);
        geo.setReminderTime(geo.getReminderTime() + dateOffset);
        geo.setPlaceName(geo.getPlaceName() + suffix);
    }
    
    /**
     * After the initial sync on client & server, update the client side note.
     * Verify that local modified changes from the client sync up to the server.
     */
    private Note updateClientNote(int baseUSN) throws MediaStateException, EntityFailureException {
        printer.println("Update client note test");
        modifyNote(testNote, "-cu", 1000L, 5.0);
        // Changes key02, adds key03 and drops key01. expectedAppData mirrors this by key names,
        // leaving key02 and key03 in both.
        noteAppData.putValue("key02", "value02.01");
        noteAppData.putValue("key03", "value03.00");
        noteAppData.getMap().remove("key01");
        expectedAppData.addKey("key03");
        expectedAppData.getKeysOnly().remove("key01");
        // Re-attached so the stored attributes carry the edited map.
        testNote.getAttributes().setApplicationData(noteAppData);
        noteStore.updateNote(testNote);
        testNote = noteStore.getNoteById(testNote.getLocalId());
        // Checked before syncing; the local note still has the USN from the first sync, so baseUSN
        // is the lower bound.
        checkNote(printer, testNote, timestamp, testNotebook.getLocalId(),
                childTag.getLocalId(), "-cu", 1000L, 5.0, true, baseUSN, null, 0,
                noteAppData);

        testNote = syncAndGetNote(testNote.getLocalId());

        printer.printf("Getting note from server to verify updated data\n");
        // Read back with all four flags true after the upload. A USN of at least baseUSN + 1 shows
        // the upload created a new server revision.
        Note tmpNote = syncClient.getNoteWithOptions(testNote.getGuid(),
                true, true, true, true);
        checkNote(printer, tmpNote, timestamp, testNotebook.getLocalId(),
                childTag.getLocalId(), "-cu", 1000L, 5.0, true, baseUSN + 1, null, 0,
                expectedAppData);
        
        // Get the note application data from the server
        ApplicationData serverAppData = syncClient.getNoteApplicationData(tmpNote.getGuid());
        assertMatch(printer, "server note app data", noteAppData, serverAppData);

        return tmpNote;
    }
    
    /**
     * After the first sync on client & server and the note update from this
     * client, update the note on the server and sync the change back to this
     * client.
     * 
     * @return The updated note from the server
     * @throws MediaStateException
     * @throws EntityFailureException
     * @throws TTransportException
     */
    private Note updateServerNote(Note n)
        throws MediaStateException, EntityFailureException, TTransportException {
        printer.println("Update server note test");
        
        // n already carries the "-cu" edits, so these make the server copy "-cu-su" with date
        // offset 3000 and geo offset 20.0.
        modifyNote(n, "-su", 2000L, 15.0);
        // Changes key02 again, adds key04 and drops key03, leaving key02 and key04 in both the
        // full map and the keys-only copy.
        noteAppData.putValue("key02", "value02.02");
        noteAppData.putValue("key04", "value04.00");
        noteAppData.getMap().remove("key03");
        expectedAppData.addKey("key04");
        expectedAppData.getKeysOnly().remove("key03");
        n.getAttributes().setApplicationData(noteAppData);
                
        // USN before the server update; the updated copy must be at least one higher.
        int baseUSN = n.getUpdateSequenceNum();
        Note tmpNote = syncClient.updateNote(n);
        checkNote(printer, tmpNote, timestamp, testNotebook.getLocalId(),
                childTag.getLocalId(), "-cu-su", 3000L, 20.0, true, baseUSN+1, null, 0,
                expectedAppData);
        
        // The server's new USN becomes the lower bound the synced client copy must reach.
        baseUSN = tmpNote.getUpdateSequenceNum();
        printer.printf("Sync of server-change to local database\n");
        
        // Now, sync changed from the server back to this client
        testNote = syncAndGetNote(testNote.getLocalId());
        checkNote(printer, testNote, timestamp, testNotebook.getLocalId(),
                childTag.getLocalId(), "-cu-su", 3000L, 20.0, true, baseUSN, null, 0,
                noteAppData);
        
        return tmpNote;
    }

    /**
     * Take a, as yet, unformatted note body and turn it into ENML.
     */
    private static String wrapInEnml(String body) {
        // The body is HTML-encoded, so text such as "a<b" becomes "a&lt;b" and cannot break the
        // XML; an empty body gives an empty en-note element.
        return String
                .format(
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>%s</en-note>",
                        TextUtils.htmlEncode(body));
    }

    /**
     * After the second sync on the client, dig into the client-side to set the
     * note content. Verify that local changes on the client are synced.
     * 
     * @throws EntityFailureException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    private void updateClientNoteContent() throws EntityFailureException,
            IOException, NoSuchAlgorithmException {
        printer.println("Updating client note content test");
                
        // Get the note content, and check it
        File noteFile = noteStore.getContentFile(testNote.getLocalId());
        assertMatch(printer, "Exists Note content", true, noteFile.exists());
        String contentString = wrapInEnml("Test text on client");
        // The writer writes to the note's content file while computing a hash and byte count. It
        // is closed in finally, and the hash and count are read only after the close.
        DigestWriter writer = noteStore.openContentWriter(testNote.getLocalId());
        try {
            writer.write(contentString);
        } finally {
            writer.close();
        }

        // Update and check metadata - modify it, then write back to the store.
        modifyNote(testNote, "-wc", 0l, 0d);
        // Hash and length come from the writer, so the note's metadata describes exactly the bytes
        // just written.
        testNote.setContentHash(writer.getHashBytes());
        testNote.setContentLength((int) writer.getCount());
        testNote.setReference(DirtyState.DIRTY);
        noteStore.updateNote(testNote);

        // The string's character count is compared with the file's byte length; the ENML here is
        // plain ASCII text.
        assertMatch(printer, "Client file grew",
                contentString.length(), noteFile.length());

        // Get the server copy of the note, then sync the client change.
        printer.printf("Sync client-changed note content\n");
        // The server copy is read before the sync, so its USN is the lower bound the synced note
        // must meet.
        Note tmpNote = syncClient.getNoteWithOptions(testNote.getGuid(),
                false, false, false, false);

        // Now, sync with the server - ready for the next step
        testNote = syncAndGetNote(testNote.getLocalId());

        // After the upload the local note must carry the writer's hash and byte count as its
        // content hash and length.
        checkNote(printer, testNote, timestamp, testNotebook.getLocalId(),
                childTag.getLocalId(), "-cu-su-wc", 3000L,
                20.0, true, tmpNote.getUpdateSequenceNum(), writer.getHashBytes(), (int) writer
                        .getCount(), noteAppData);
    }

    /**
     * After the client sync to server, modify the note content there and
     * validate it matches the server-side content.
     * 
     * @throws MediaStateException
     * @throws EntityFailureException
     * @throws TTransportException
     */
    private void updateServerNoteContent() throws MediaStateException,
            EntityFailureException, TTransportException {
        printer.println("Updating server note content test");
                
        // Modify the client note, re-upload to the server
        String contentString = wrapInEnml("Test text on client overwritten by server!");
        // The local ClientNote is sent straight to the server as a Note with new content, making
        // the server hold content the client has not seen.
        testNote.setContent(contentString);
        Note tmpNote = syncClient.updateNote(testNote);
        // The server reports a content length equal to the string's length and returns a content
        // hash.
        assertMatch(printer, "Server content size", contentString.length(), tmpNote.getContentLength());
        assertMatch(printer, "Content hash exists", true, tmpNote.getContentHash() != null);
        
        if (verbose) {
            printer.printf(" ... sync server note content to client\n");
        }
        // Syncs the server's content down; the local note must then carry the server's hash,
        // length and USN.
        testNote = syncAndGetNote(testNote.getLocalId());
        
        int usn = tmpNote.getUpdateSequenceNum();
        checkNote(printer, testNote, timestamp, testNotebook.getLocalId(),
            childTag.getLocalId(), "-cu-su-wc", 3000L, 20.0, true,
            usn, tmpNote.getContentHash(), tmpNote.getContentLength(), noteAppData);
    }

    /**
     * Checks a note against values rebuilt from the timestamp plus cumulative suffix and offsets.
     * A null hash skips the content checks, null app data skips that check, a negative baseUsn
     * skips the USN check, and testGuid false skips the guid check.
     */
    private void checkNote(final PrintStream stream, final Note note,
            final long timestamp, final long notebookId, final long tagId,
            final String suffix, final long dateOffset,
            final double geoOffset, final boolean testGuid, final int baseUsn,
            final byte[] hash, final int size, final ApplicationData expectedAppData) {
        assertMatch(stream, "title", "CLI Test Note on " + timestamp
                + suffix, note.getTitle());
        assertMatch(stream, "created", timestamp + dateOffset, note.getCreated());
        assertMatch(stream, "active", true, note.isActive());
        assertMatch(stream, "is-set deleted", false, note.hasDeleted());
        
        // A null hash means content was not changed in this step, so hash and length are not
        // compared.
        if (hash != null) {
            assertMatch(stream, "content hash matches", true, Arrays.equals(hash, note.getContentHash()));
            assertMatch(stream, "content size matches", size, note.getContentLength());
        }
        
        // Check geo-data:
        NoteAttributes cliGeo = note.getAttributes();
        // Expected dates are base plus offset; e.g. timestamp 1234000 with offset 3000 expects
        // subject date 1234000 + 1000 + 3000 = 1238000.
        assertMatch(stream, "subject-date", 1000L + timestamp + dateOffset,
                cliGeo.getSubjectDate());
        assertMatch(stream, "latitude",
                50.0 + geoOffset, cliGeo.getLatitude());
        assertMatch(stream, "longitude",
                70.0 + geoOffset, cliGeo.getLongitude());
        assertMatch(stream, "altitude",
                90.0 + geoOffset, cliGeo.getAltitude());
        assertMatch(stream, "author", "Howdy Doody"
                + suffix, cliGeo.getAuthor());
        assertMatch(stream, "source-url",
                "http://www.evernote.com" + suffix, cliGeo.getSourceUrl());
        assertMatch(stream, "source-app", "Source Application"
                + suffix, cliGeo.getSourceApplication());
        assertMatch(stream, "reminder-order-prominance", 2000L
                + timestamp + dateOffset, cliGeo.getReminderOrder());
        assertMatch(stream, "reminder-done-time", 3000L + timestamp
                + dateOffset, cliGeo.getReminderDoneTime());
        assertMatch(stream, "reminder-time", 4000L + timestamp + dateOffset,
                cliGeo.getReminderTime());
        assertMatch(stream, "place-name",
                "Mountain View, CA" + suffix, cliGeo.getPlaceName());

        // Check note-info: tags & notebooks
        if (note instanceof ClientNote) {
            ClientNote clientNote = (ClientNote) note;
            assertMatch(stream, "notebook-id", notebookId,
                clientNote.getNotebookId());
            Set<Long> tagSet = clientNote.getTagIds();
            // The note must have exactly one tag, and the first id from the set must be the
            // expected tag.
            assertMatch(stream, "tag-list-size", 1, tagSet.size());
            assertMatch(stream, "tag-id", tagId, tagSet.iterator().next().longValue());
        }
        
        // App data
        if (expectedAppData != null) {
            assertMatch(stream, "note app-data", expectedAppData, note.getAttributes().getApplicationData());
        }

        // The USN check is a lower bound only: any value at least baseUsn passes, so later
        // revisions are accepted.
        if (baseUsn >= 0) {
            final int noteUSN = note.getUpdateSequenceNum();
            if (noteUSN < baseUsn) {
                stream.printf("=======>>> MISMATCH(usn): Note usn is < %d\n",
                        baseUsn);
                failCount++;
            } else {
                if (verbose) {
                    stream.printf(" ... ok(usn) = %d, >= %d\n", noteUSN,
                            baseUsn);
                }
                okCount++;
            }
        }
        if (testGuid) {
            if (TextUtils.isEmpty(note.getGuid())) {
                stream.printf("FAILED! Note GUID is empty\n");
                failCount++;
            } else {
                if (verbose) {
                    stream.printf(" ... ok(guid) = %s\n", note.getGuid());
                }
                okCount++;
            }
        }
    }
    

    /**
     * Create a test resource in the client database and verify its data is
     * correct.
     * 
     * @throws EntityValueException
     * @throws ResourceHashException
     * @throws EntityFailureException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws SQLException
     */
    private void createTestResource() throws EntityValueException, ResourceHashException,
            EntityFailureException, IOException,
            NoSuchAlgorithmException, SQLException {
        // A 1000-byte body filled with one constant value; the same bytes are reused by the
        // resource lifecycle test through resourceData.
        resourceBytes = filledBytes(1000, (byte) 237);
        // Body, MD5 hash and size are kept together so checkResource can recompute and compare the
        // hash.
        resourceData = createDataFromBytes(resourceBytes);
        final long noteId = testNote.getLocalId();

        // Now, fill in the resource object we're creating:
        ClientResource newClientResource = new ClientResource();
        // ClientData
        newClientResource.setData(resourceData);
        // NoteId
        newClientResource.setNoteId(testNote.getLocalId());
        // MimeType
        newClientResource.setMime("image/gif");
        // Size
        newClientResource.setWidth((short) 1500);
        newClientResource.setHeight((short) 2500);
        // Attributes
        ResourceAttributes atts = new ResourceAttributes();
        // Attribute values are fixed constants that checkResource expects back. The timestamp is
        // 10000 past the run's base, e.g. 1244000 for base 1234000.
        atts.setSourceUrl("http://stage.evernote.com");
        atts.setTimestamp(10000L + timestamp);
        atts.setLatitude(100d);
        atts.setLongitude(110d);
        atts.setAltitude(120d);
        atts.setCameraMake("Camera Make");
        atts.setCameraModel("Camera Model");
        atts.setFileName("DummyFilename.dat");
        atts.setAttachment(true);
        newClientResource.setAttributes(atts);

        printer.println("Creating test resource...");
        // Storing the resource with its body assigns the local id that the next lines use.
        resourceStore.createResourceWithBody(newClientResource);
        final long newId = newClientResource.getLocalId();
        printer.printf("Created resource(%d) in client database\n", newId);

        ClientResource insertedRes = resourceStore.getResourceById(newId);
        checkResource(printer, insertedRes, timestamp, resourceBytes,
                testNote.getLocalId());

        printer.printf("Querying client note(%d) to see newly created resource(%d)\n",
                noteId, insertedRes.getLocalId());
        
        // The reloaded note must list exactly one resource, and that resource must come back as a
        // ClientResource tied to this note.
        testNote = noteStore.getNoteById(noteId);
        if (testNote.getResourcesSize() != 1) {
            printer.printf("FAILED! Did not see new resource in queried note\n");
            failCount++;
        } else {
            Resource alleged = testNote.getResources().get(0);
            if (alleged instanceof ClientResource) {
                ClientResource clientRes = (ClientResource) alleged;
                checkResource(printer, clientRes, timestamp, resourceBytes,
                        testNote.getLocalId());
            } else {
                printer.printf("FAILED! Resource(%s) is not a ClientResource\n",
                        alleged.getClass().getName());
                failCount++;
            }
        }
    }
    
    /**
     * Verify the initial notebook resources after the first sync
     * 
     * @param n The note returned from sync
     */
    private void verifyInitialResources(Note n) {
        printer.printf("Verifying initial resources on client and server");
        if (verbose) {
            printer.printf(" ... verifying initial server state for resources\n");
        }
        // The server note must hold exactly this one resource. The note-id check is skipped
        // because server resources are plain Resources.
        if (n.getResourcesSize() == 1) {
            Resource serverRes = n.getResources().get(0);
            checkResource(printer, serverRes, timestamp, resourceBytes,
                    testNote.getLocalId());
        } else {
            ++failCount;
            printer.printf("FAILED! Expected 1 resource in server note, see %d\n",
                    n.getResourcesSize());
        }
    }

    /**
     * Create two resources, add them to a note created on the server and sync
     * it to the client. Verify that the resources made the round trip.
     * 
     * Second, remove one of the two resources, add a third, and update the
     * note on the server. Validate that the modified note synced correctly.
     * 
     * @throws MediaStateException 
     * @throws EntityFailureException 
     * @throws TTransportException 
     */
    private void testResourceLifecycle() throws MediaStateException, EntityFailureException, TTransportException {
        printer.printf("Resource lifecycle test");
        // Two more bodies of 2000 and 1500 bytes, each filled with a different constant.
        final byte[] resDataBytes1 = this.filledBytes(2000, (byte) 173);
        final byte[] resDataBytes2 = this.filledBytes(1500, (byte) 190);
        final ResourceData resData1 = createDataFromBytes(resDataBytes1);
        final ResourceData resData2 = createDataFromBytes(resDataBytes2);
        
        // Create a dummy note on the server
        resourceNote = new Note();
        resourceNote.setTitle("Test note created with resources");
        resourceNote.setNotebookGuid(testNotebook.getGuid());
        resourceNote.setContent(wrapInEnml(
                       ""));
        
        // Add two test resources to the note
        Resource r1 = new Resource();
        r1.setData(this.resourceData);
        resourceNote.addResource(r1);
        
        Resource r2 = new Resource();
        r2.setData(resData1);
        resourceNote.addResource(r2);
        
        // Now, save to the remote server, get the note guid
        resourceNote = syncClient.createNote(resourceNote);
        if (verbose) {
            printer.printf("Note(%s) created on server with %d resources\n",
                    resourceNote.getGuid(), resourceNote.getResourcesSize());
            for (Resource r : resourceNote.getResources()) {
                printer.printf(" ... res(%s)\n", r.getGuid());
            }
        }
        assertMatch(printer, "#Resources", 2, resourceNote.getResourcesSize());
        // The two resources are taken in the order the server returned them.
        Resource res01 = resourceNote.getResources().get(0);
        Resource res02 = resourceNote.getResources().get(1);
        
        // Now, sync from the server and check that the note and its two
        // resources were sync'd down
        if (verbose) {
            printer.printf("Sync server note (with resources) to client\n");
        }
        syncAndGetNote(-1L);
        
        // Looked up by server guid; null means the sync did not bring the note down.
        ClientNote clientNote = noteStore.getNoteByGuid(resourceNote.getGuid());
        assertMatch(printer, "Client note exists", true, (clientNote != null));
        
        ClientResource clientRes01 = resourceStore.getResourceByGuid(res01.getGuid());
        ClientResource clientRes02 = resourceStore.getResourceByGuid(res02.getGuid());
        assertMatch(printer, "Client resources exist", true, clientRes01 != null && clientRes02 != null);
        
        // Now, drop the second resource from the note, add a third resource,
        // and update the note on the server:
        printer.printf("Remove resource and add another on server\n");
        // Clears the list, puts back res01 with its existing guid and adds a new res03 with no
        // guid, so the update drops res02.
        resourceNote.clearResources();
        resourceNote.addResource(res01); // Put back the first resource
        Resource res03 = new Resource();
        res03.setData(resData2);
        resourceNote.addResource(res03);
        
        // Now, send the changed note to the server, assert changes round trip:
        resourceNote = syncClient.updateNote(resourceNote);
        assertMatch(printer, "Server note 2 res", 2, resourceNote.getResourcesSize());
        
        // Stop if the server didn't apply our changes.
        Resource res04;
        // res04 is whichever returned resource is not res01, matched case-insensitively: the guid
        // the server gave res03.
        if (resourceNote.getResources().get(0).getGuid().equalsIgnoreCase(res01.getGuid())) {
            res04 = resourceNote.getResources().get(1);
        } else {
            res04 = resourceNote.getResources().get(0);
        }
        // If that guid is res02's, the server kept the removed resource. The rest of the test
        // cannot tell what happened, so it records a failure and returns.
        if (res04.getGuid().equalsIgnoreCase(res02.getGuid())) {
            printer.printf("ERROR!!! in test setup! Expected new resource in note\n");
            ++failCount;
            return;
        }
        
        // Now, sync down the changes from the previous test case, and test to assert
        // that the resource and the note were changed.
        printer.printf("Sync server note (add resource, remove another) to client\n");
        syncAndGetNote(-1L);
        
        // After the sync the dropped resource must be gone from the local database, i.e. the guid
        // lookup returns null.
        ClientResource removedRes = resourceStore.getResourceByGuid(res02.getGuid());
        assertMatch(printer, "Removed resource", true, removedRes == null);
        
        ClientResource clientRes03 = resourceStore.getResourceByGuid(res01.getGuid());
        ClientResource clientRes04 = resourceStore.getResourceByGuid(res04.getGuid());
        assertMatch(printer, "Client resources exist", true, clientRes03 != null && clientRes04 != null);
    }

    /**
     * Validate a resources' data matches the original data it was created with
     */
    private void checkResource(final PrintStream stream, final Resource r,
            final long timestamp, final byte[] originalBytes, final long noteId) {
        // Recomputes the MD5 of the original bytes; hashes are compared as hex strings so a
        // mismatch prints readably through the String overload.
        final byte[] dataHashBytes = ByteCodec.md5(originalBytes);

        // ClientData
        if (r.getData() == null) {
            stream.printf("FAILED! NULL data\n");
            failCount++;
        } else {
            assertMatch(
                    stream,
                    "data.hash",
                    ByteCodec.toHex(dataHashBytes),
                    ByteCodec.toHex(r.getData().getBodyHash()));
            assertMatch(stream, "data.size", originalBytes.length, r.getData().getSize());
        }

        // Metadata
        assertMatch(stream, "mime", "image/gif", r.getMime());
        assertMatch(stream, "width", 1500, r.getWidth());
        assertMatch(stream, "height", 2500, r.getHeight());

        // ResourceAttributes
        ResourceAttributes rAtts = r.getAttributes();
        assertMatch(stream, "source-url", "http://stage.evernote.com",
                rAtts.getSourceUrl());
        assertMatch(stream, "timestamp", 10000L + timestamp,
                rAtts.getTimestamp());
        assertMatch(stream, "latitude", 100d, rAtts.getLatitude());
        assertMatch(stream, "longitude", 110d, rAtts.getLongitude());
        assertMatch(stream, "altitude", 120d, rAtts.getAltitude());
        assertMatch(stream, "camera-make", "Camera Make", rAtts.getCameraMake());
        assertMatch(stream, "camera-model", "Camera Model", rAtts.getCameraModel());
        assertMatch(stream, "filename", "DummyFilename.dat", rAtts.getFileName());
        assertMatch(stream, "attachment", true, rAtts.isAttachment());

        // Only a local resource knows its note's local id.
        if (r instanceof ClientResource) {
            ClientResource clientRes = (ClientResource) r;
            assertMatch(stream, "note-id", noteId, clientRes.getNoteId());
        }
    }

    /**
     * Purge data from the cloud to leave our server in a clean state. These
     * entities are all data created by this test class.
     * 
     * @throws MediaStateException 
     * @throws EntityFailureException 
     */
    private void expungeTestData() throws MediaStateException, EntityFailureException {
        // The finally block always clears the test fields, even if an expunge or the sync throws.
        try {
            printer.printf("Expunging entities on server\n");
            // Tags go first, then notes, then notebooks. renameClientTag has a guid by now because
            // the rename test's sync uploaded it.
            syncClient.expungeTag(parentTag.getGuid());
            syncClient.expungeTag(childTag.getGuid());
            syncClient.expungeTag(tagOnServer.getGuid());
            syncClient.expungeTag(renameClientTag.getGuid());
            syncClient.expungeTag(switchServerTag01.getGuid());
            syncClient.expungeTag(switchServerTag02.getGuid());
            
            syncClient.expungeNote(testNote.getGuid());
            syncClient.expungeNote(resourceNote.getGuid());
            syncClient.expungeNote(mergeServerNote.getGuid());
            syncClient.expungeNote(mergeTagClientNote.getGuid());
            syncClient.expungeNote(renameClientNote.getGuid());
            syncClient.expungeNote(switchTagClientNote01.getGuid());
            syncClient.expungeNote(switchTagClientNote02.getGuid());
            syncClient.expungeNote(mergeNotebookServerNote.getGuid());
            syncClient.expungeNote(mergeClientNote.getGuid());
            syncClient.expungeNote(switchNotebookClientNote01.getGuid());
            syncClient.expungeNote(switchNotebookClientNote02.getGuid());
    
            // mergeClientNotebook is not listed separately; the merge test expected it to share
            // mergeServerNotebook's guid.
            syncClient.expungeNotebook(testNotebook.getGuid());
            syncClient.expungeNotebook(mergeServerNotebook.getGuid());
            syncClient.expungeNotebook(renameClientNotebook.getGuid());
            syncClient.expungeNotebook(switchServerNotebook01.getGuid());
            syncClient.expungeNotebook(switchServerNotebook02.getGuid());

            printer.printf("Sync of expunges to local database\n");
            
            // Syncs the expunges down so the local database can be checked for leftovers.
            syncAndGetNote(-1L);
    
            if (verbose) {
                printer.printf("Verifying our client database is clean of once-on-server entities\n");
            }
            // An id of -1 is the expected result for a guid with no local row.
            assertMatch(printer, "parentTag01", -1L, tagStore.getIdByGuid(parentTag.getGuid()));
            assertMatch(printer, "childTag01", -1L, tagStore.getIdByGuid(childTag.getGuid()));
            assertMatch(printer, "tcMergeNewTag_ServerTag", -1L, tagStore.getIdByGuid(tagOnServer.getGuid()));
            assertMatch(printer, "tcRenameNewTag_ClientTag", -1L, tagStore.getIdByGuid(renameClientTag.getGuid()));
            assertMatch(printer, "tcSwitchTag_ServerTag01", -1L, tagStore.getIdByGuid(switchServerTag01.getGuid()));
            assertMatch(printer, "tcSwitchTag_ServerTag02", -1L, tagStore.getIdByGuid(switchServerTag02.getGuid()));
            assertMatch(printer, "note01", -1L, noteStore.getNoteIdByGuid(testNote.getGuid()));
            assertMatch(printer, "note02", -1L, noteStore.getNoteIdByGuid(resourceNote.getGuid()));
            assertMatch(printer, "tcMergeNewTag_ServerNote", -1L, noteStore.getNoteIdByGuid(mergeServerNote.getGuid()));
            assertMatch(printer, "tcMergeNewTag_ClientNote", -1L, noteStore.getNoteIdByGuid(mergeTagClientNote.getGuid()));
            assertMatch(printer, "tcRenameNewTag_ClientNote", -1L, noteStore.getNoteIdByGuid(renameClientNote.getGuid()));
            assertMatch(printer, "tcSwitchTag_ClientNote01", -1L, noteStore.getNoteIdByGuid(switchTagClientNote01.getGuid()));
            assertMatch(printer, "tcSwitchTag_ClientNote02", -1L, noteStore.getNoteIdByGuid(switchTagClientNote02.getGuid()));
            assertMatch(printer, "ncMergeNewNotebook_ServerNote", -1L, noteStore.getNoteIdByGuid(mergeNotebookServerNote.getGuid()));
            assertMatch(printer, "ncMergeNewNotebook_ClientNote", -1L, noteStore.getNoteIdByGuid(mergeClientNote.getGuid()));
            assertMatch(printer, "ncSwitchNotebook_ClientNote01", -1L, noteStore.getNoteIdByGuid(switchNotebookClientNote01.getGuid()));
            assertMatch(printer, "ncSwitchNotebook_ClientNote02", -1L, noteStore.getNoteIdByGuid(switchNotebookClientNote02.getGuid()));
            assertMatch(printer, "nb01", -1L, notebookStore.getIdByGuid(testNotebook.getGuid()));
            assertMatch(printer, "ncMergeNewNotebook_ServerNotebook", -1L, notebookStore.getIdByGuid(mergeServerNotebook.getGuid()));
            assertMatch(printer, "ncRenameNewNotebook_ClientNotebook", -1L, notebookStore.getIdByGuid(renameClientNotebook.getGuid()));
            assertMatch(printer, "ncSwitchNotebook_ServerNotebook01", -1L, notebookStore.getIdByGuid(switchServerNotebook01.getGuid()));
            assertMatch(printer, "ncSwitchNotebook_ServerNotebook02", -1L, notebookStore.getIdByGuid(switchServerNotebook02.getGuid()));
            
            // Success requires no failures and at least one passed check; e.g. 120 ok and 0 failed
            // prints "success.", while 0 ok and 0 failed prints "FAILED!".
            printer.printf("\n\n%s  results:\n    Ok checks: %d\n    Mismatch : %d\n",
                    (failCount == 0 && okCount > 0 ? "success." : "FAILED!"), okCount,
                    failCount);
        
        } finally {
            cleanup();
        }
    }
    
    /**
     * Clean up the test state.
     */
    private void cleanup() {
        // Resets the counters and all per-run entities. The printer, server client, login and
        // context are kept, and run() reassigns the DAO fields itself.
        timestamp = 0;
        okCount = 0;
        failCount = 0;
        
        testNotebook = null;
        parentTag = null;
        childTag = null;
        testNote = null;
        resourceBytes = null;
        resourceData = null;
        noteAppData = null;
        expectedAppData = null;
        
        resourceNote = null;
        mergeTagName = null;
        mergeClientTag = null;
        mergeTagClientNote = null;
        tagOnServer = null;
        mergeServerNote = null;
        renameTagName = null;
        renameClientTag = null;
        renameClientNote = null;
        switchServerTag01 = null;
        switchServerTag02 = null;
        switchTagClientNote01 = null;
        switchTagClientNote02 = null;
        
        mergeNotebookName = null;
        mergeStackName = null;
        mergeClientNotebook = null;
        mergeClientNote = null;
        mergeServerNotebook = null;
        mergeNotebookServerNote = null;
        renameNotebookName = null;
        renameClientNotebook = null;
        switchServerNotebook01 = null;
        switchServerNotebook02 = null;
        switchNotebookClientNote01 = null;
        switchNotebookClientNote02 = null;
    }

    // ////////////////////////////////////////////////////////////
    // Misc test helpers

    /**
     * Generate an array to bytes of a given size and fill value
     */
    private static byte[] filledBytes(final int size, final byte fill) {
        // Every element is set to the same fill value; a size of 0 gives an empty array.
        final byte[] bytes = new byte[size];
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = fill;
        }
        return bytes;
    }

    /**
     * Build a ResourceData from the given bytes
     */
    private static ResourceData createDataFromBytes(final byte[] bytes) {
        // Body, MD5 hash and size are derived from the same array, e.g. 1000 bytes gives size 1000
        // and the MD5 of those bytes.
        final byte[] hash = ByteCodec.md5(bytes);
        final ResourceData resData = new ResourceData();
        resData.setBody(bytes);
        resData.setBodyHash(hash);
        resData.setSize(bytes.length);

        return resData;
    }

    /**
     * Start sync process and wait for it to finish. When done, return the
     * requested note, as queried from the client sync database.
     * 
     * @throws MediaStateException 
     * @throws EntityFailureException 
     */
    private ClientNote syncAndGetNote(long noteId) throws MediaStateException, EntityFailureException {
        // Sync everything back, get the results
        final String username = loginInfo.getUsername();
        final String serviceHost = loginInfo.getServiceHost();
        // The data source's count is shown as the USN before the sync; it is printed again
        // afterwards to show progress.
        int startUsn = dao.getCount();
        if (verbose) {
            printer.printf("Syncing with server from USN(%d)\n",
                    dao.getCount());
        }
        // If the sync did not start or finish in time, the method returns null without touching
        // either counter.
        if (!runSync(printer, username, serviceHost)) {
            printer.printf("Sync failed to run or complete in time\n");
            return null;
        }
        if (verbose) {
            printer.printf(" ... sync with server done at USN %d\n",
                    dao.getCount());
        } else {
            printer.printf(" ... sync from usn(%d) to usn(%d) completed\n", startUsn, dao.getCount());
        }

        ClientNote result = null;
        // Only a positive local id is fetched; the -1 callers just want the sync run.
        if (noteId > 0) {
            result = noteStore.getNoteById(noteId);
            if (verbose) {
                printer.printf(" ... note has guid(%s) usn(%d)\n",
                        result.getGuid(), result.getUpdateSequenceNum());
            }
        }
        return result;
    }

    /**
     * Trigger synchronization for a particular username.
     *
     * @param ps Used to optionally publish verbose logging
     * @param username The username to synchronize
     * @param serviceHost the service host for this account
     * @return false if the sync fails to start or complete in time
     */
    private boolean runSync(final PrintStream ps, final String username, final String serviceHost) {
        boolean ran = false;
        if (verbose) {
            ps.printf(" ... will sync for user(%s) host(%s)\n", username, serviceHost);
        }
        // Targets AndrCliSyncService with the sync action and three extras: the primary-sync flag,
        // the username and the service host.
        final Intent intent = new Intent(context, AndrCliSyncService.class);
        intent.setAction(Intent.ACTION_SYNC);
        intent.putExtra("com.evernote.extra.sync_primary", true);
        intent.putExtra("com.evernote.extra.username", username);
        intent.putExtra("com.evernote.extra.service_host", serviceHost);

        // Delay starting another sync if we must
        int waited;
        // Waits up to 10 one-second polls for a sync already in progress to finish before starting
        // a new one.
        for (waited = 0; waited < 10 && SyncService.isSyncing(); waited++) {
            if (verbose) {
                ps.println(" ... delay start, waiting for current sync to end");
            }
            try {
                // Sleep for 1s while the sync ends
                Thread.sleep(1000L);
            } catch (Exception e) {
                // Noop
            }
        }
        // After 10 polls it gives up and returns false, the value ran still holds.
        if (waited >= 10) {
            ps.printf("Sync still going, please try again later\n");
            return ran;
        }

        if (verbose) {
            ps.println(" ... sending sync-start intent");
        }
        // The sync count is taken before the start so the wait below can tell that a new sync has
        // run.
        final int firstSyncCount = SyncService.getSyncCount();
        context.startService(intent);

        // Wait for the sync to end, up to 2 minutes
        for (waited = 0; waited < 2 * 60
                && (SyncService.isSyncing() || firstSyncCount == SyncService.getSyncCount()); waited++) {
            if (verbose) {
                ps.println(" ... waiting for sync to end");
            }
            try {
                // Sleep for 1s while the sync ends
                Thread.sleep(1000L);
            } catch (Exception e) {
                // Noop
            }
        }

        if (waited >= 2 * 60) {
            ps.printf("Sync taking too long, returning\n");
        } else {
            if (verbose) {
                ps.println(" ... done syncing");
            }
            ran = true;
        }

        return ran;
    }

    // ////////////////////////////////////////////////////////////
    // Equality assertion helper methods
    private boolean assertMatch(final PrintStream stream, final String name,
            final String expected, final String seen) {
        // Two nulls count as a match; one null or unequal text is a mismatch.
        boolean ok = true;
        if (expected == null && seen == null) {
            if (verbose) {
                stream.printf("ok(%s) as both are null\n", name);
            }
            okCount++;
        } else if (expected == null || seen == null
                || !expected.equals(seen)) {
            stream.printf("=======>>> MISMATCH(%s): expect(%s) see(%s)\n",
                    name, expected, seen);
            failCount++;
            ok = false;
        } else {
            if (verbose) {
                stream.printf(" ... ok(%s) = %s\n", name, expected);
            }
            okCount++;
        }
        return ok;
    }
    
    /**
     * Exact comparison; each outcome bumps exactly one counter, and the return value tells callers
     * whether it matched.
     */
    private boolean assertMatch(final PrintStream stream, final String name,
            final long expected, final long seen) {
        boolean ok = false;
        if (expected != seen) {
            stream.printf("=======>>> MISMATCH(%s): expect(%d) see(%d)\n",
                    name, expected, seen);
            failCount++;
        } else {
            if (verbose) {
                stream.printf(" ... ok(%s) = %d\n", name, expected);
            }
            okCount++;
            ok = true;
        }
        return ok;
    }

    /**
     * Same as the long version, for int values such as sizes and counts.
     */
    private boolean assertMatch(final PrintStream stream, final String name,
            final int expected, final int seen) {
        boolean ok = false;
        if (expected != seen) {
            stream.printf("=======>>> MISMATCH(%s): expect(%d) see(%d)\n",
                    name, expected, seen);
            failCount++;
        } else {
            if (verbose) {
                stream.printf(" ... ok(%s) = %d\n", name, expected);
            }
            okCount++;
            ok = true;
        }
        return ok;
    }

    /**
     * Uses exact double equality. The coordinates and offsets in these tests are whole numbers, so
     * their sums are exact.
     */
    private boolean assertMatch(final PrintStream stream, final String name,
            final double expected, final double seen) {
        boolean ok = false;
        if (expected != seen) {
            stream.printf("=======>>> MISMATCH(%s): expect(%f) see(%f)\n",
                    name, expected, seen);
            failCount++;
        } else {
            if (verbose) {
                stream.printf(" ... ok(%s) = %f\n", name, expected);
            }
            okCount++;
            ok = true;
        }
        return ok;
    }

    /**
     * Used for flags and for derived yes/no checks such as null tests and Arrays.equals results.
     */
    private boolean assertMatch(final PrintStream stream, final String name,
            final boolean expected, final boolean seen) {
        boolean ok = false;
        if (expected != seen) {
            stream.printf("=======>>> MISMATCH(%s): expect(%b) see(%b)\n",
                    name, expected, seen);
            failCount++;
        } else {
            if (verbose) {
                stream.printf(" ... ok(%s) = %b\n", name, expected);
            }
            okCount++;
            ok = true;
        }
        return ok;
    }
    
    /**
     * Relies on ApplicationData.equals, and prints both sides with toString on a mismatch.
     */
    private boolean assertMatch(final PrintStream stream, final String name,
            final ApplicationData expected, final ApplicationData seen) {
        boolean ok = false;
        if (!expected.equals(seen)) {
            stream.printf("=======>>> MISMATCH(%s): expect(%s) see(%s)\n",
                    name, expected.toString(), seen.toString());
            failCount++;
        } else {
            if (verbose) {
                stream.printf(" ... ok(%s) = %s\n", name, expected.toString());
            }
            okCount++;
            ok = true;
        }
        return ok;
    }

    /**
     * Set.equals compares elements regardless of order or implementation, so a HashSet matches any
     * set holding the same ids.
     */
    private boolean assertMatch(final PrintStream stream, final String name,
            final Set expected, final Set seen) {
        boolean ok = false;
        if (!expected.equals(seen)) {
            stream.printf("=======>>> MISMATCH(%s): expect(%s) see(%s)\n",
                    name, expected.toString(), seen.toString());
            failCount++;
        } else {
            if (verbose) {
                stream.printf(" ... ok(%s) = %s\n", name, expected.toString());
            }
            okCount++;
            ok = true;
        }
        return ok;
    }
}
