/*
 * Queues several contacts with their people, message and avatar sources, then on run saves each
 * through EncounterService in queue order and syncs once at the end. addEncounter fills parallel
 * sparse arrays under one shared index, and updateProfile can stamp an address onto every queued
 * contact before the task runs. During execute, buildAvatars turns each entry's byte arrays, file
 * paths and URLs into a single list of image bytes. Success reports onSaved; any exception leaves
 * execute, and BaseTask turns it into onError.
 */
package com.evernote.sdk.executor;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.evernote.hello.contact.Contact;
import com.evernote.hello.contact.HelloContact;
import com.evernote.sdk.EncounterService;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.ui.helper.DownloadMode;
import com.evernote.sdk.ui.helper.ImageDownloader;
import com.evernote.sdk.util.BitmapUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatchSaveTask
  extends BaseTask
{
  private static final String TAG = BatchSaveTask.class.getSimpleName();
  
  private BatchListener listener;
  /**
   * Index of the most recently queued entry; -1 means nothing is queued, so execute runs over 0
   * through lastIndex.
   */
  private int lastIndex;
  /**
   * All the sparse arrays below share the keys 0 through lastIndex, one slot per queued encounter.
   */
  private SparseArray profiles = new SparseArray();
  private SparseArray peopleLists = new SparseArray(1);
  private SparseArray messages = new SparseArray(1);
  
  private SparseArray avatarBytes = new SparseArray(1);
  private SparseArray avatarPaths = new SparseArray(1);
  private SparseArray avatarUrls = new SparseArray(1);
  
  public BatchSaveTask(BatchListener listener)
  {
    this.listener = listener;
    this.lastIndex = -1;
  }
  
  public final void addEncounter(Contact profile, List people, String message, List bytes, List urls)
  {
    // HelloContact profiles are rejected before the index moves, so queued indexes stay
    // contiguous.
    if ((profile instanceof HelloContact)) {
      throw new UnsupportedOperationException("This task doesn't support ClientOwnerProfile objects");
    }
    this.lastIndex += 1;
    this.profiles.put(this.lastIndex, profile);
    if (this.peopleLists != null) {
      this.peopleLists.put(this.lastIndex, people);
    }
    if (this.messages != null) {
      this.messages.put(this.lastIndex, message);
    }
    if (this.avatarBytes != null) {
      this.avatarBytes.put(this.lastIndex, bytes);
    }
    if (this.avatarPaths != null) {
      this.avatarPaths.put(this.lastIndex, null);
    }
    if (this.avatarUrls != null) {
      this.avatarUrls.put(this.lastIndex, urls);
    }
    // Queuing a contact whose owner flag is false turns off the get-started tip setting right
    // away, before anything is saved.
    if (!profile.getOwner()) {
      SettingsStore.setShowGetStartedTip(false);
    }
  }
  
  /**
   * Applies the same looked-up address to every queued profile. Place is set only where the profile
   * has none.
   */
  public final void updateProfile(String city, String state, String country, String streetDisplay, String placeDisplay)
  {
    int i = this.profiles.size();
    for (int j = 0; j < i; j++)
    {
      Contact profile = (Contact)this.profiles.valueAt(j);
      profile.setCity(city);
      profile.setState(state);
      profile.setCountry(country);
      profile.setAddress(streetDisplay);
      if (TextUtils.isEmpty(profile.getPlace())) {
        profile.setPlace(placeDisplay);
      }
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
  
  /**
   * Builds one entry's avatar list in a fixed order: raw byte arrays first, then file contents,
   * then downloaded images re-encoded as PNG. Returns null, not an empty list, when all three
   * sources are null or empty.
   */
  private List buildAvatars(int index)
  {
    List bytes = (List)this.avatarBytes.get(index);
    List paths = (List)this.avatarPaths.get(index);
    List urls = (List)this.avatarUrls.get(index);
    
    List avatars = null;
    if ((bytes != null) && (!bytes.isEmpty()))
    {
      avatars = new ArrayList();
      Iterator iterator = bytes.iterator();
      while (iterator.hasNext())
      {
        byte[] buffer = (byte[])iterator.next();
        avatars.add(buffer);
      }
    }
    if ((paths != null) && (!paths.isEmpty()))
    {
      if (avatars == null) {
        avatars = new ArrayList();
      }
      Iterator iterator = paths.iterator();
      while (iterator.hasNext())
      {
        String path = (String)iterator.next();
        
        InputStream in = null;
        try
        {
          File file = new File(path);
          // The buffer is sized from the file length so readFully fills it exactly; for example, a
          // 2048-byte file yields a 2048-byte array. A file that fails to read is skipped and
          // later paths still run.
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
          // Close failures are swallowed so one bad stream does not stop the remaining paths.
          try
          {
            if (in != null) {
              in.close();
            }
          }
          catch (Exception e) {}
        }
      }
    }
    if ((urls != null) && (!urls.isEmpty()))
    {
      if (avatars == null) {
        avatars = new ArrayList();
      }
      Iterator iterator = urls.iterator();
      while (iterator.hasNext())
      {
        String url = (String)iterator.next();
        // Downloads run on the task's own thread; a URL that yields no bitmap adds nothing, so the
        // list can be shorter than the URL count.
        Bitmap b = ImageDownloader.downloadBitmap(url, DownloadMode.CORRECT);
        if (b != null)
        {
          byte[] png = BitmapUtils.toPngBytes(b);
          avatars.add(png);
        }
        else
        {
          
        }
      }
    }
    return avatars;
  }
  
  @Override
  protected final void execute()
  {
    Contact current = null;
    try
    {
      // With three queued entries, last is 3 and i takes 0, 1 and 2.
      int last = this.lastIndex + 1;
      for (int i = 0; i < last; i++)
      {
        current = (Contact)this.profiles.get(i);
        EncounterService.saveEncounter(current, (List)this.peopleLists.get(i), (String)this.messages.get(i), buildAvatars(i), false);
      }
      // syncLocal runs once, only after every save has returned without throwing.
      EncounterService.syncLocal();
    }
    catch (Exception e)
    {
      // Rethrowing lets BaseTask.run hand the failure to onError, so neither syncLocal nor onSaved
      // is reached; entries saved before the failure are not undone here.
      throw e;
    }
    if (this.listener != null) {
      this.listener.onSaved();
    }
  }
}
