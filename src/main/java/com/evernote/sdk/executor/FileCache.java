/*
 * Lazily created singleton plus a static setup step for an on-disk cache directory. init sets
 * cacheDir to a filecache folder inside the Context's cache directory and creates it with any
 * missing parents, and getInstance builds the one instance on first call under the class lock.
 */
package com.evernote.sdk.executor;

import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileCache
{
  private static final String TAG = FileCache.class.getSimpleName();
  private static String cacheDir;
  private static FileCache instance;
  private Map memory;
  
  static
  {
    instance = null;
  }
  
  private FileCache()
  {
    this.memory = Collections.synchronizedMap(new LinkedHashMap());
  }
  
  public static synchronized FileCache getInstance()
  {
    if (instance == null) {
      instance = new FileCache();
    }
    return instance;
  }
  
  public static void init(Context context)
  {
    cacheDir = context.getCacheDir() + "/filecache";
    new File(cacheDir).mkdirs();
  }
}
