/*
 * Starts a check for a newer name-pattern configuration when the recorded last update is more than
 * 24 hours old, running a VersionCheckTask on the app executor with the stored version and a
 * ConfVersionSaver. That task fetches the remote version with downloadString, fetches the archive
 * with ensureDirectory and downloadFile, and lets the saver record the new version only after
 * extraction succeeds. Network and stream failures are turned into ConfException codes.
 */
package com.evernote.sdk.update;

import android.content.Context;

import com.evernote.hello.PeopleApp;
import com.evernote.sdk.SettingsStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ConfUpdater 
{
    private static final String TAG = ConfUpdater.class.getSimpleName();
    /**
     * Evaluates in int arithmetic to 86,400,000 ms, well under the int limit.
     */
    private static final long CHECK_UPDATE_TIMEOUT = 60 * 60 * 1000 * 24; //24hr
    
    public static void checkForUpdate(Context context)
    {
    	long lastUpdateTime = SettingsStore.getLastConfUpdate(context);
    	long now = System.currentTimeMillis();
    	// The time is recorded only when a newer version is saved, so a failed or up-to-date check
    	// leaves it unchanged and the next call checks again.
    	if(lastUpdateTime < now - CHECK_UPDATE_TIMEOUT)
    	{
    		new ConfUpdater().scheduleUpdate(SettingsStore.getConfNameVersion(context), new ConfVersionSaver(context));
    	}
    }
    
    private void scheduleUpdate(int currentVersion, UpdateListener resultListener)
    {
    	PeopleApp.getExecutor().execute(new VersionCheckTask(this, currentVersion, resultListener));
    }
    
    static void ensureDirectory(String dirPath)
    {
    	File dataDir = new File(dirPath);
    	if (!dataDir.isDirectory())
		{
			// The result of mkdirs is ignored; a directory that cannot be created surfaces when
			// downloadFile opens the file, as FILE_NOT_FOUND.
			dataDir.mkdirs();
		}
    }
    
    static void downloadFile(String sUrl, String localPath) throws ConfException 
    {
            try 
            {
                    URL url = new URL(sUrl);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setRequestMethod("GET");
                    c.setDoOutput(false);
                    c.connect();

                    File file = new File(localPath);
                    FileOutputStream f = new FileOutputStream(file);

                    InputStream in = c.getInputStream();

                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    // With a non-empty buffer, read returns at least one byte or -1 at end of
                    // stream, so the loop stops only at the end.
                    while ((len1 = in.read(buffer)) > 0) 
                    {
                            f.write(buffer, 0, len1);
                    }
                    f.close();
            } 
            catch (MalformedURLException e) 
            {
            	throw new ConfException(ConfException.BAD_URI);
            } 
            catch (FileNotFoundException e)
            {
            	throw new ConfException(ConfException.FILE_NOT_FOUND);
            }
            catch (IOException e) 
            {
            	throw new ConfException(ConfException.REQUEST_ERROR);
            }
    }
    
    static String downloadString(String sUrl) throws ConfException
    {
            InputStream inputStream = null;
            try
            {
            	URL url = new URL(sUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                // Any status but 200 is rejected; the ConfException thrown here is not an
                // IOException, so it passes the catch below unchanged.
                if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                	inputStream = urlConnection.getInputStream();
                }
                else
                {
                	throw new ConfException(ConfException.BAD_RESPONSE);
                }
            } 
            catch (IOException e)
            {
            	throw new ConfException(ConfException.CONNECTION_PROBLEMS);
            }

            try 
            {
               // Read failures after a successful connection also map to CONNECTION_PROBLEMS, and
               // the finally block closes the stream either way.
               return readStream(inputStream);
            } 
            catch (IOException e) 
            {
            	throw new ConfException(ConfException.CONNECTION_PROBLEMS);
            }
            finally
            {
            	if(inputStream != null)
            	{
            		try
            		{
            			inputStream.close();
            		}
            		catch(IOException ex)
            		{
            			
            		}
            	}
            }
    }
    
    private static String readStream(InputStream is) throws IOException
    {
          BufferedReader in=new BufferedReader(new InputStreamReader(is), 4096);
          String readed;
          StringBuilder data = new StringBuilder();
          // Line breaks are dropped, so a body of "3\n" yields "3", which parses cleanly as an
          // int; bytes are decoded with the platform default charset.
          while ((readed = in.readLine()) != null) 
          {
        	  data.append(readed);
          }
          try
          {
         	  in.close();
          }
          catch(IOException ex)
     	  {
         	  /* Ignore */
      	  }
          return data.toString();
    }
}
