/*
 * Exposes NoteStore operations to callers without the auth token: each wrapper reads the current
 * token from the session at call time, passes it with the call to the Thrift NoteStore and returns
 * the result unchanged. Thumbnails, resources and ENML text are fetched instead over plain HTTP
 * GET from URLs the session builds. These downloads send the same token as an auth cookie and
 * stream the body into a stream or writer that the caller owns. Download errors surface as
 * TTransportException, rethrown undeclared through sneakyThrow, so these void methods can throw
 * checked exceptions that their signatures do not list.
 */
package com.evernote.client.session;

import com.evernote.api.type.ApplicationData;
import com.evernote.api.type.GetResourceRequest;
import com.evernote.api.type.NotFoundException;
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
import com.evernote.api.type.User;
import com.evernote.client.api.http.EvernoteTransport;
import com.evernote.service.notestore.NoteStore;
import com.evernote.thrift.EvernoteServiceException;
import com.evernote.thrift.transport.TTransportException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * <p/>
 * Wraps a session and its NoteStore, passing the session's auth token to each call.
 */
public class NoteStoreClient {

    private static final logging.core.Logger log = logging.core.LoggerFactory.getLogger(NoteStoreClient.class);

    private final NoteStore noteStore;

    /**
     * Supplies the auth token, HTTP client, user agent and download URLs, and is read anew on
     * every call, so a token changed in the session reaches every later call.
     */
    private final AbstractSession session;


    NoteStoreClient(AbstractSession session, NoteStore noteStore) {
        this.session = session;
        this.noteStore = noteStore;
    }


    /**
     * Only two session kinds are handled: an EvernoteSession gives its own user, and a
     * SharedSession gives the user of the full session behind it; any other subclass throws
     * IllegalStateException.
     */
    public final User getUser() {
        final User user;
        if (session instanceof EvernoteSession) {
            final EvernoteSession sess = (EvernoteSession) session;
            user = sess.getUser();
        } else if (session instanceof SharedSession) {
            final SharedSession sess = (SharedSession) session;
            user = sess.getFullSession().getUser();
        } else {
            throw new IllegalStateException(
                    "Unknown session type: " + session.getClass().getName());
        }
        return user;
    }


    public final SyncChunk getSyncChunk(final int afterUSN,
                                        final int maxEntries,
                                        final boolean fullSyncOnly) {
        return noteStore.getSyncChunk(getAuthToken(), afterUSN, maxEntries,
                fullSyncOnly);
    }


    public final SyncChunk getFilteredSyncChunk(final int after,
                                                final int maxEntries,
                                                final SyncChunkFilter filter) {

        return noteStore.getFilteredSyncChunk(getAuthToken(), after, maxEntries,
                filter);
    }


    public final SyncState getSyncState() {
        return noteStore.getSyncState(getAuthToken());
    }


    public final SyncState getSyncStateFor(final SyncStateRequest request) {
        return noteStore.getSyncStateFor(getAuthToken(), request);
    }


    public final Note updateNote(final Note note)
            throws EvernoteServiceException {
        return noteStore.updateNote(getAuthToken(), note);
    }


    public final Notebook createNotebook(final Notebook notebook)
            throws NotFoundException {
        return noteStore.createNotebook(getAuthToken(), notebook);
    }


    public final Tag createTag(final Tag tag) {
        return noteStore.createTag(getAuthToken(), tag);
    }


    public final int updateTag(final Tag tag) {
        return noteStore.updateTag(getAuthToken(), tag);
    }


    public final int expungeNotebook(final String notebookGuid) {
        return noteStore.expungeNotebook(getAuthToken(), notebookGuid);
    }


    public final int expungeTag(final String tagGuid) {
        return noteStore.expungeTag(getAuthToken(), tagGuid);
    }


    public final int updateNotebook(final Notebook notebook)
            throws NotFoundException {
        return noteStore.updateNotebook(getAuthToken(), notebook);
    }


    public final int expungeNote(final String noteGuid) {
        return noteStore.expungeNote(getAuthToken(), noteGuid);
    }


    public final Note createNote(final Note note)
            throws EvernoteServiceException {
        return noteStore.createNote(getAuthToken(), note);
    }


    /**
     * Every match, from the first.
     */
    public final NoteList findNotes(final NoteFilter noteFilter) {
        // An offset of 0 and a limit of Integer.MAX_VALUE request the whole result set in one
        // call, so a large account returns one large NoteList.
        return noteStore.findNotes(getAuthToken(), noteFilter, 0, Integer.MAX_VALUE);
    }


    public final NotesMetadataList findNotesMetadata(final NoteFilter noteFilter,
                                                     final NotesMetadataResultSpec resSpec) {
        return noteStore.findNotesMetadata(getAuthToken(), noteFilter, resSpec);
    }


    public final RelatedResult findRelated(final RelatedQuery query, final RelatedResultSpec resultSpec) {
        return noteStore.findRelated(getAuthToken(), query, resultSpec);
    }


    public final Resource getResourceByGuid(final GetResourceRequest request) {
        return noteStore.getResourceByGuid(getAuthToken(), request);
    }


    public final Notebook getDefaultNotebook() {
        return noteStore.getDefaultNotebook(getAuthToken());
    }


    public final Note getNoteWithOptions(final String noteguid,
                                         final boolean withContent,
                                         final boolean withRersourcesData,
                                         final boolean withResourcesRecognition,
                                         final boolean withResourcesAlternateData) {
        return noteStore.getNoteWithOptions(getAuthToken(), noteguid,
                withContent, withRersourcesData, withResourcesRecognition,
                withResourcesAlternateData);
    }


    public final ApplicationData getNoteApplicationData(final String guid) {
        return noteStore.getNoteApplicationData(getAuthToken(), guid);
    }


    public final Notebook getNotebookByGuid(final String guid) {
        return noteStore.getNotebookByGuid(getAuthToken(), guid);
    }


    public final String getNoteContentHash(final String noteGuid) {
        return noteStore.getNoteContentHash(getAuthToken(), noteGuid);
    }


    public final Tag getTag(final String guid) {
        return noteStore.getTag(getAuthToken(), guid);
    }


    public final List listNotebooks() {
        return noteStore.listNotebooks(getAuthToken());
    }


    public final List listTags() {
        return noteStore.listTags(getAuthToken());
    }


    /**
     * Bundles the four arguments into one SaveNoteContent request, with s becoming the request's
     * guid.
     */
    public final void saveNoteContent(final List notes,
                                      final List resources,
                                      final String s,
                                      final Note note) throws EvernoteServiceException {
        final SaveNoteContent request = new SaveNoteContent();
        request.setNotes(notes);
        request.setResources(resources);
        request.setGuid(s);
        request.setNote(note);
        noteStore.saveNoteContent(getAuthToken(), request);
    }


    public final String getNoteContent(final String noteGuid) {
        return noteStore.getNoteContent(getAuthToken(), noteGuid);
    }


    public final void deleteNote(final String guid) {
        noteStore.deleteNote(getAuthToken(), guid);
    }


    /**
     * Streams the body of an authenticated GET into outputStream, which is flushed but left open
     * for the caller. If executing the request fails, the GET is aborted: an
     * IllegalArgumentException keeps its cause inside the TTransportException, while an
     * IOException does not. Any status other than 200 drains the body and throws with the code in
     * the message, so a 404 yields "HTTP Response code: 404".
     */
    public final void downloadResource(final String url,
                                       final OutputStream outputStream) {
        try {
            final HttpClient mCustomHttpClient = session.getClientFactory()
                    .getHttpClient();
            log.debug("readHttpResource()::" + url
                    + "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            final HttpGet get = new HttpGet(url);

            // The token travels in an auth cookie here rather than as a Thrift argument, since
            // this is a plain HTTP download.
            get.addHeader("Cookie", "auth=" + getAuthToken());
            // The no-cache headers and the placeholder "x" validators ask for a fresh full
            // response; a 304 or any other non-200 status still fails the check below.
            get.addHeader("Cache-Control", "no-cache, no-store, max-age=0");
            get.addHeader("User-Agent",
                    session.getClientFactory().getUserAgent());
            get.addHeader("If-None-Match", "x");
            get.addHeader("If-Modified-Since", "x");

            final HttpResponse response;
            final HttpEntity entity;
            try {
                response = mCustomHttpClient.execute(get);
                entity = response.getEntity();
            } catch (IllegalArgumentException e) {
                log.debug("Arg exception trying to execute request for "
                        + url + " : " + e.getMessage());
                get.abort();
                throw new TTransportException(e);
            } catch (IOException e) {
                log.debug("IOException trying to execute request for "
                        + url + " : " + e.getMessage());
                get.abort();
                throw new TTransportException((byte) 0);
            }

            final int responseCode = response.getStatusLine().getStatusCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                if (entity != null) {
                    // The body is drained before the throw so that the client can release the
                    // connection.
                    entity.consumeContent();
                }
                throw new TTransportException(
                        "HTTP Response code: " + String.valueOf(responseCode));
            }

            InputStream inputStream = null;

            // Timing starts after the headers have arrived, so the logged milliseconds cover only
            // the reading of the body.
            final long startClock = System.currentTimeMillis();
            try {

                // Copies in chunks of at most 2048 bytes: a read of 0 writes nothing and loops
                // again, and -1 ends the copy, so a 5000-byte body might arrive as 2048, 2048, 904
                // and then -1.
                final byte[] buffer = new byte[2048];
                // This is the same entity captured above, which the finally block consumes.
                inputStream = response.getEntity().getContent();
                int read;

                do {
                    read = inputStream.read(buffer);
                    if (read < 0) {
                        break;
                    } else if (read != 0) {
                        outputStream.write(buffer, 0, read);
                    }
                } while (true);

                log.debug("HTTP Response in "
                        + (System.currentTimeMillis() - startClock) + "ms");

            } catch (IOException e) {
                log.debug("IOException getting entity for "
                        + url + " : " + e.getMessage() + "\n in "
                        + (System.currentTimeMillis() - startClock)
                        + "ms");
                get.abort();
                throw new TTransportException((byte) 0);
            } finally {
                // Runs on success and on failure alike: the output is flushed even after a partial
                // copy, close errors are swallowed, and consumption errors are only logged, so
                // they never replace an exception already in flight.
                outputStream.flush();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (Exception e1) {
                        log.error("consumption error"
                                + e1.toString(), e1);
                    }
                }
            }
        } catch (Throwable t) {
            // Rethrows every Throwable unchanged, including the checked TTransportException,
            // without declaring it.
            throw sneakyThrow(t);
        }
    }


    /**
     * Same flow as downloadResource, but the body is decoded as UTF-8 into chunks of up to 1024
     * chars for a Writer, which is flushed and left open. InputStreamReader buffers the bytes, so
     * a multi-byte character split across network reads is still decoded whole.
     */
    private void downloadText(final String url, final Writer outputWriter) {
        try {
            final HttpClient mCustomHttpClient = session.getClientFactory()
                    .getHttpClient();
            log.debug("readHttpResource()::" + url
                    + "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            final HttpGet get = new HttpGet(url);

            get.addHeader("Cookie", "auth=" + getAuthToken());
            get.addHeader("Cache-Control", "no-cache, no-store, max-age=0");
            get.addHeader("User-Agent",
                    session.getClientFactory().getUserAgent());
            get.addHeader("If-None-Match", "x");
            get.addHeader("If-Modified-Since", "x");

            final HttpResponse response;
            final HttpEntity entity;
            try {
                response = mCustomHttpClient.execute(get);
                entity = response.getEntity();
            } catch (IllegalArgumentException e) {
                log.debug("Arg exception trying to execute request for "
                        + url + " : " + e.getMessage());
                get.abort();
                throw new TTransportException(e);
            } catch (IOException e) {
                log.debug("IOException trying to execute request for "
                        + url + " : " + e.getMessage());
                get.abort();
                throw new TTransportException((byte) 0);
            }

            final int responseCode = response.getStatusLine().getStatusCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                if (entity != null) {
                    entity.consumeContent();
                }
                throw new TTransportException(
                        "HTTP Response code: " + String.valueOf(responseCode));
            }

            Reader inputReader = null;

            final long startClock = System.currentTimeMillis();
            try {

                final char[] buffer = new char[1024];
                inputReader = new InputStreamReader(response.getEntity().getContent(),
                        "UTF-8");
                int read;

                do {
                    read = inputReader.read(buffer);
                    if (read < 0) {
                        break;
                    } else if (read != 0) {
                        outputWriter.write(buffer, 0, read);
                    }
                } while (true);

                log.debug("HTTP Response in "
                        + (System.currentTimeMillis() - startClock) + "ms");

            } catch (IOException e) {
                log.debug("IOException getting entity for "
                        + url + " : " + e.getMessage() + "\n in "
                        + (System.currentTimeMillis() - startClock)
                        + "ms");
                get.abort();
                throw new TTransportException((byte) 0);
            } finally {
                outputWriter.flush();
                if (inputReader != null) {
                    try {
                        // Closing the reader also closes the entity's content stream it wraps.
                        inputReader.close();
                    } catch (Exception e) {
                    }
                }
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (Exception e1) {
                        log.error("consumption error"
                                + e1.toString(), e1);
                    }
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    /**
     * Fetches the note's ENML text from the session's note URL for the kind "enml"; despite its
     * name, the outputStream parameter is a Writer.
     */
    public final void downloadEnml(final String noteGuid,
                                   final Writer outputStream) {
        downloadText(session.getNoteUrl(noteGuid, "enml"), outputStream);
    }


    /**
     * Gathers the download in memory from the URL that session.getThumbnailUrl builds from the
     * guid and size; because failures throw, an empty array results only from an empty 200 body.
     */
    public final byte[] downloadResourceBytes(final String resourceGuid,
                                              final int size) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        downloadResource(session.getThumbnailUrl(resourceGuid, size), baos);
        return baos.toByteArray();

    }


    /** The note's thumbnail, as the service draws it at most size pixels across. */
    public final byte[] getThumbnail(final String noteGuid, final int size) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The path is appended directly to the web prefix, so the prefix must end in a slash:
        // prefix P, guid abc and size 150 give P + "thm/note/abc?size=150".
        downloadResource(session.getWebPrefixUrl() + "thm/note/" + noteGuid + "?size=" + size, baos);
        return baos.toByteArray();
    }


    /**
     * Streams the resource body from session.getResourceUrl into res, which the caller closes.
     */
    public final void downloadBinaryResource(final String resourceGuid,
                                             final OutputStream res) {
        downloadResource(session.getResourceUrl(resourceGuid), res);
    }


    /**
     * A null noteStore makes this a no-op. Otherwise its transport must be an EvernoteTransport, or
     * the cast throws ClassCastException.
     */
    public final void refreshSession() {
        if (noteStore != null) {
            ((EvernoteTransport) noteStore.getProtocol().getTransport()).reset();
        }
    }


    /**
     * Read fresh on every call and never cached in this class.
     */
    private String getAuthToken() {
        return session.getAuthToken();
    }


    /**
     * Package-private so that sessions in this package can reach the raw NoteStore, as
     * SharedSession does when authenticating to a shared notebook.
     */
    final NoteStore getNoteStore() {
        return noteStore;
    }


    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Type erasure makes the cast unchecked, so the original throwable propagates as it is;
        // the declared RuntimeException return only lets callers write "throw sneakyThrow(t)" to
        // end a code path.
        throw (T) thrown;
    }
}
