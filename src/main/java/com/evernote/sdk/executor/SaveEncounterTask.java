/*
 * Saves one contact with its people, message and avatars when run, and reports the outcome to a
 * SaveListener. execute builds the avatar byte list from the given bitmaps encoded as PNG, or,
 * only when no bitmaps are given, from files read whole. HelloContact profiles then go through
 * createOwnerProfile and all other profiles through saveEncounter. A returned id of 0 or more
 * counts as saved, a negative id as not saved, and any exception reaches onError through BaseTask.
 */
package com.evernote.sdk.executor;

import android.graphics.Bitmap;

import com.evernote.hello.contact.Contact;
import com.evernote.hello.contact.HelloContact;
import com.evernote.sdk.EncounterService;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.util.BitmapUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SaveEncounterTask
  extends BaseTask
{
  private static final String TAG = SaveEncounterTask.class.getSimpleName();
  private Contact profile;
  private List people;
  private SaveListener listener;
  private String message;
  private List avatarPaths;
  private List bitmaps;
  
  public SaveEncounterTask(Contact profile, List people, String message, List bitmaps, List avatarPaths, SaveListener listener)
  {
    this.profile = profile;
    this.people = people;
    this.listener = listener;
    this.message = message;
    this.bitmaps = bitmaps;
    this.avatarPaths = avatarPaths;
    // The get-started tip setting is turned off as soon as the task is built for a non-owner
    // contact, before anything is saved.
    if (!profile.getOwner()) {
      SettingsStore.setShowGetStartedTip(false);
    }
  }
  
  @Override
  public final void cancel() {}
  
  @Override
  protected final void onError(Throwable t)
  {
    if (this.listener != null) {
      t.getMessage();
      this.listener.onError();
    }
  }
  
  @Override
  protected final void execute()
    throws IOException
  {
    List avatars = null;
    // Bitmaps take priority: if any are given, avatarPaths are ignored entirely.
    if ((this.bitmaps != null) && (!this.bitmaps.isEmpty()))
    {
      avatars = new ArrayList();
      Iterator iterator = this.bitmaps.iterator();
      while (iterator.hasNext())
      {
        Bitmap bmp = (Bitmap)iterator.next();
        avatars.add(BitmapUtils.toPngBytes(bmp));
      }
    }
    else if ((this.avatarPaths != null) && (!this.avatarPaths.isEmpty()))
    {
      avatars = new ArrayList();
      Iterator iterator = this.avatarPaths.iterator();
      while (iterator.hasNext())
      {
        String path = (String)iterator.next();
        
        InputStream in = null;
        try
        {
          File file = new File(path);
          // Each file is read fully into a buffer of its own length; a file that fails to open or
          // read is skipped.
          byte[] buffer = new byte[(int)file.length()];
          in = new FileInputStream(file);
          new DataInputStream(in).readFully(buffer);
          avatars.add(buffer);
        }
        catch (IOException e)
        {
          
        }
        finally
        {
          // A close failure here is not caught, so it leaves execute and ends in onError.
          if (in != null) {
            in.close();
          }
        }
      }
    }
    long encounterId;
    if ((this.profile instanceof HelloContact)) {
      encounterId = EncounterService.createOwnerProfile((HelloContact)this.profile, this.people, this.message, avatars);
    } else {
      encounterId = EncounterService.saveEncounter(this.profile, this.people, this.message, avatars);
    }
    if (this.listener != null) {
      // For example, an id of 0 leads to onSaved, while -1 leads to onNotSaved.
      if (encounterId > -1L) {
        this.listener.onSaved(encounterId);
      } else {
        this.listener.onNotSaved();
      }
    }
  }
}
