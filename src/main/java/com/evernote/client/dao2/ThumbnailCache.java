/*
 * Fetches a note's thumbnail image from the note store, writes it as a file named thumbnail inside
 * the note's directory, and records its pixel size in the thumbnails table with an
 * insert-or-update. saveThumbnail drives the flow: it resolves the file path, downloads the bytes,
 * writes them, reads only the image bounds, then calls upsertThumbnail. upsertThumbnail looks for
 * an existing row by note_id before choosing between insert and update. The account info looked up
 * in the constructor supplies the note store URL for every download, and getSyncDao hands this
 * cache to a NoteContentIterator.
 */
package com.evernote.client.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evernote.client.network.TaggedLogger;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.session.SessionManager;
import com.evernote.client.dao.EntityFailureException;
import com.evernote.client.dao.SyncSourceProvider;
import com.evernote.client.sync.engine.SyncState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads note thumbnails into the note directory and records their
 * dimensions in the thumbnails table.
 */
public class ThumbnailCache implements SyncSourceProvider {
  protected final AndroidClientDao session;
  protected final AccountInfo serverInfo;
  final static TaggedLogger LOG = new TaggedLogger(ThumbnailCache.class);

  protected final boolean enabled = true;

  public ThumbnailCache(AndroidClientDao session) {
    this.session = session;
    // Looked up once from the session's username and service host. downloadThumbnail reads its
    // note store URL, so the account has to be found here for downloads to work.
    serverInfo = AccountStore.getInstance().getAccount(session.getSession().getUsername(), session.getSession().getServiceHost());
  }

  public final AndroidClientDao getSession() {
    return session;
  }

  @Override
  public final SyncState getSyncDao() throws MediaStateException {
    return createNoteContentIterator();
  }

  private NoteContentIterator createNoteContentIterator() throws MediaStateException {
    return new NoteContentIterator(this);
  }

  /**
   * Any failure, including a missing note directory or one that can't be created, is logged with
   * the exception class and swallowed, so the caller never sees it.
   */
  public final void deleteThumbnail(long noteId) {
    try {
      final File thumbFile = getThumbnailFile(noteId);
      if (thumbFile.exists()) {
        thumbFile.delete();
      }
    } // End try

    catch (Exception e) {
      LOG.error("Error deleting thumbnail for note=" + noteId + e.getClass());
    } // End catch
  }

  /**
   * The download always asks for size 300; the size argument is only passed on to upsertThumbnail.
   * Any checked or unchecked exception, including IOException and EntityFailureException, is
   * rethrown unchanged through sneakyThrow.
   */
  public final void saveThumbnail(NoteStoreClient client, SQLiteDatabase dao, long id, int size, String guid) throws IOException, EntityFailureException {
    boolean localClient = false;
    try {
      final LoginInfo info = session.getSession();
      // When the caller supplies no client, a note store is taken from the session manager for
      // this login. Only that locally obtained client gets refreshSession in the finally block.
      if (client == null) {
        client = SessionManager.getInstance().getSession(info).getNoteStore();
        localClient = true;
      }

      FileOutputStream fos = null;
      File thumbFile;
      try {
        thumbFile = getThumbnailFile(id);
        if (thumbFile == null) {
          throw new EntityFailureException(
                  "Couldn't get directory for Note.id", "" + id);
        }
        // The old file is removed before downloading, so a null download leaves the note with no
        // thumbnail file.
        if (thumbFile.exists()) {
          thumbFile.delete();
        }

        final byte[] bytes = downloadThumbnail(serverInfo, client, guid);
        if (bytes == null) {
          LOG.error("Thumbnail data from server is null");
          return;
        }

        try {
          fos = new FileOutputStream(thumbFile);
          fos.write(bytes);
          fos.flush();
        } // End try

        finally {
          if (fos != null) {
            fos.close();
          }
        }

        // inJustDecodeBounds makes the decoder read only the image size, so outWidth and outHeight
        // are filled without allocating a bitmap.
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);

        upsertThumbnail(dao, id, size, opts.outWidth, opts.outHeight);
      } // End try

      finally {
        if (localClient && client != null) {
          client.refreshSession();
        }
      }
    } // End try

    catch (Throwable e) {
      throw sneakyThrow(e);
    } // End catch
  }

  /**
   * Returns null when the note dao has no directory for the id. A missing directory is created
   * first, and IllegalStateException is thrown if mkdirs fails.
   */
  private File getThumbnailFile(long id) {
    File dir = session.getAndroidNoteDao().getNoteDir(id);

    if (dir != null) {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new IllegalStateException(
                        "Unable to create note dir(" + dir.getPath() + ")");
            }
        }


        dir = new File(dir, "thumbnail");
    }

    return dir;
  }

  /**
   * Reads any existing row for the note first, so a second save for the same note updates that row
   * instead of inserting a duplicate against the unique note_id index.
   */
  private static ThumbnailInfo upsertThumbnail(SQLiteDatabase dao, long id, int usn, int width, int height) {
    boolean create = false;
    ThumbnailInfo output = findThumbnail(dao, id);
    if (output == null) {
      output = new ThumbnailInfo();
      output.setUsn(id);
      create = true;
    }
    output.setWidth(width);
    output.setHeight(height);
    output.setResourceId(usn);

    if (create) {
      insertThumbnail(dao, output);
    } // End if
    else {
      updateThumbnail(dao, output);
    } // End else

    return output;
  }

  private static ThumbnailInfo findThumbnail(SQLiteDatabase dao, long id) {
    ThumbnailInfo output = null;

    Cursor cr = null;
    try {
      // The unique index on note_id allows at most one matching row, so moving to the first row
      // reads the only one.
      cr = dao.query("thumbnails", null, "note_id=?", new String[]{Long.toString(id)}, null, null, null);
      if (cr != null && cr.moveToFirst()) {
        output = new ThumbnailInfo();
        readThumbnail(output, cr);
      }
    } // End try

    finally {
      if (cr != null) {
        cr.close();
      }
    }

    return output;
  }

  private static long insertThumbnail(SQLiteDatabase dao, ThumbnailInfo info) {
    ContentValues values = toContentValues(info);
    return dao.insert("thumbnails", null, values);
  }

  private static int updateThumbnail(SQLiteDatabase dao, ThumbnailInfo info) {
    // Updates target the row's _id, so the info has to come from findThumbnail, which reads _id
    // into it. A fresh ThumbnailInfo throws here.
    if (!info.hasNoteId()) {
      throw new IllegalArgumentException("id not set");
    }

    final ContentValues values = toContentValues(info);
    return dao.update("thumbnails", values, "_id=?", new String[]{Long.toString(info.getNoteId())});
  }

  private static void readThumbnail(ThumbnailInfo output, Cursor cr) {
    output.setNoteId(cr.getLong(cr.getColumnIndexOrThrow("_id")));
    output.setUsn(cr.getLong(cr.getColumnIndexOrThrow("note_id")));
    output.setType(cr.getString(cr.getColumnIndexOrThrow("mime")));
    output.setWidth(cr.getInt(cr.getColumnIndexOrThrow("width")));
    output.setHeight(cr.getInt(cr.getColumnIndexOrThrow("height")));
    output.setResourceId(cr.getLong(cr.getColumnIndexOrThrow("usn")));
  }

  /**
   * Only fields whose has* check passes are put, so an insert leaves absent columns to their table
   * defaults and an update leaves them unchanged. At most six values are put, matching the initial
   * capacity.
   */
  private static ContentValues toContentValues(ThumbnailInfo thumbnail) {
    final ContentValues values = new ContentValues(6);
    if (thumbnail.hasNoteId()) {
      values.put("_id", thumbnail.getNoteId());
    }
    if (thumbnail.hasUsn()) {
      values.put("note_id", thumbnail.getUsn());
    }
    if (thumbnail.hasType()) {
      values.put("mime", thumbnail.getType());
    }
    if (thumbnail.hasWidth()) {
      values.put("width", thumbnail.getWidth());
    }
    if (thumbnail.hasHeight()) {
      values.put("height", thumbnail.getHeight());
    }
    if (thumbnail.hasResourceId()) {
      values.put("usn", thumbnail.getResourceId());
    }
    return values;
  }

  private static byte[] downloadThumbnail(AccountInfo info, NoteStoreClient client, String guid) {
    ByteArrayOutputStream tmp = new ByteArrayOutputStream();
    // Requests the thumbnail through the note store URL with a fixed size parameter of 300, lets
    // the client write it into memory, and returns the collected bytes.
    final String uri = info.getNoteStoreUrl() + "/thm/note/" + guid + "?size=300";
    client.downloadResource(uri, tmp);
    return tmp.toByteArray();
  }

  /**
   * Removes only the table row for a note, by note_id. The thumbnail file itself is removed
   * separately by deleteThumbnail.
   */
  protected static void deleteThumbnailsForNote(SQLiteDatabase dao, long id) {
    dao.delete("thumbnails", "note_id=?", new String[]{Long.toString(id)});
  }

  // rethrows any exception unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased at runtime, so the original throwable is thrown as is.
    // The RuntimeException return type only lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }

}
