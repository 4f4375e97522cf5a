package com.evernote.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.common.resources.IconResources;
import com.evernote.common.resources.StringResources;
import com.evernote.config.PropertyKey;
import com.evernote.config.ReleaseProperties;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

/**
 * Used to check with the server if we are using the latest version of the application
 */

public final class AutoUpdateChecker {

  private String platform = null;
  private String versionName = "0.0.0";
  private int versionCode = 0;
  private String updateUrl = null;

  /**
   * Reads the release information for the latest version of the client application
   * from the autoupdate url.
   * @param autoUpdateUrl The url to check for autoupdates
   * @throws Exception if the release information cannot be retrieved or parsed
   */
  public AutoUpdateChecker(String autoUpdateUrl) throws Exception {
    Log.i("AutoUpdate", "AutoUpdate=" + autoUpdateUrl);
    
    DefaultHttpClient client = new DefaultHttpClient();
    HttpGet getRequest = null;

    try {
      getRequest = new HttpGet(autoUpdateUrl);
      HttpResponse getResponse = client.execute(getRequest);
      if (getResponse.getStatusLine().getStatusCode() != 200) {
          throw new Exception("Failed to retrieve auto-update from: " + autoUpdateUrl + " HTTP Response code: " + getResponse.getStatusLine().getStatusCode());
      }
      
      AutoUpdateParserFactory parserFactory = new AutoUpdateParserFactory(this);
      XmlPullParser xmlPullParser = parserFactory.newParser();
      xmlPullParser.setInput( getResponse.getEntity().getContent(), "utf-8" );
      int eventType = xmlPullParser.getEventType();

      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
          case XmlPullParser.START_TAG:
              if (xmlPullParser.getName().toLowerCase().equals("release")) {
                platform = xmlPullParser.getAttributeValue( null, "platform");
                versionName = xmlPullParser.getAttributeValue( null, "versionName");
                versionCode = Integer.valueOf(xmlPullParser.getAttributeValue( null, "versionCode")); 
                updateUrl = xmlPullParser.getAttributeValue( null, "updateUrl");
              }
            break;
        }
        eventType = xmlPullParser.next();
      }
    }
    finally {
      try {
        getRequest.abort();
      } catch (Exception ex) {
        // ignore
      }
      client.getConnectionManager().shutdown();
    }
  }

  private int getVersionCode() {
      return versionCode;
  }

  public final String getUpdateUrl() {
      return updateUrl;
  }

  /**
   * Compares the current version code to the passed in one to determine if the current 
   * version is obsolete.
   * @param context The context of the application
   * @param newVersionCode The version code that this version is being compared to
   * @returns true if a newer version exists
   */
  private static boolean isNewerVersionAvailable(Context context, int newVersionCode) {
      try {
          String packageName = context.getPackageName();
        PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
        if(pi.versionCode < newVersionCode) {
          return true;
        }
      }
      catch(Exception ex) {
      }
      return false;
  }

  public static void startBackgroundCheck(Context context) {
    (new Thread(new AutoUpdateRunnable(context))).start();
  }

  static final String LOGTAG = "AutoUpdate";

  private static final String LAST_UPDATE_CHECK = "LastUpdateCheck";
  
  /**
   * Checks for a newer version and shows an update notification if one is available.
   * @param    context    The Context of the application
   * @param    requestCode     Icon resource id for the notification; the default icon is used if it is not positive.
   * @return true if the update notification was shown.
   */
  public static boolean checkAutoUpdate(Context context, int requestCode) {
    boolean ret = false;
    String updateUrl = ReleaseProperties.getInstance().getAppProperty(PropertyKey.AUTO_UPDATE_URL);
    if(!isAutoUpdateEnabled()){
        Log.i(LOGTAG, "checkAutoUpdate()::auto update not enabled");
    } else {
      Context appContext = context.getApplicationContext();
      SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);

      AutoUpdateChecker updateChecker = null;
      Log.i(LOGTAG, "checkAutoUpdate()::Looking for updates");
  
      boolean success = true;
      try {
        updateChecker = new AutoUpdateChecker(updateUrl);
        mPrefs.edit().putLong(LAST_UPDATE_CHECK, System.currentTimeMillis()).commit();
      }
      catch(Exception ex) {
        success = false;
        Log.e(LOGTAG, "AutoUpdate()::error=" + ex.toString());
      }

      if(success) {
    	  // If there is a newer version available display notification
    	  boolean newAvailable = false;
        try {
          Log.i(LOGTAG, "autoUpdateCheck()::UPDATE_XML=" + updateUrl);
          Log.i(LOGTAG, "autoUpdateCheck()::" + updateChecker.getVersionCode() + " - " + updateChecker.getUpdateUrl());
  
          newAvailable = isNewerVersionAvailable(context, updateChecker.getVersionCode());
        }
        catch(Exception ex) {
        }

      	// If new version is available, then show the notification bar
        Uri updateUri = null;
        if(newAvailable && updateChecker.getUpdateUrl() != null) {
          updateUri = Uri.parse(updateChecker.getUpdateUrl().toString());
        }
        
        if(updateUri != null) {
          success = true;
        } else {
          success = false;
        }

        Resources fonts = context.getResources();
    	  if(requestCode <= 0) {
    	    requestCode = IconResources.defaultIcon;
    	  }

        if(success) {
          String tickerText;
          
          String tmpStr = context.getResources().getString(context.getApplicationInfo().labelRes);
          if(!TextUtils.isEmpty(tmpStr)) {
            tickerText = String.format(fonts.getString(StringResources.tickerString), tmpStr);
          } else {
            tickerText = fonts.getString(StringResources.tickerString);
          }
  
          String contentText = fonts.getString(StringResources.messageString);
          
          Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
          notificationIntent.setData(updateUri);
  
          try {
            ActivityNavigator.showNotification(
                context.getApplicationContext(), 101, 
                tickerText, contentText, 
                NotificationTarget.ACTIVITY,
                notificationIntent,
                requestCode);
            ret = true;
          } catch (Exception ex) {
            Log.e(LOGTAG, "Notification error=" + ex.toString(), ex);
            mPrefs.edit().putLong(LAST_UPDATE_CHECK, 0).commit();
          }
        }
      }
    }
    
    return ret;
  }

  public static boolean isAutoUpdateEnabled(){
	  String updateUrl = ReleaseProperties.getInstance().getAppProperty(PropertyKey.AUTO_UPDATE_URL);
	  return !isHockeyApp() && !TextUtils.isEmpty(updateUrl) && !updateUrl.equals("none");
  }

  /**
   * Returns true if AutoUpdate is using HockeyApp sdk
   * @return
   */
  public static boolean isHockeyApp() {
    if("HockeyApp".equals(ReleaseProperties.getInstance().getAppProperty(PropertyKey.AUTO_UPDATE_URL))) {
      return true;
    }
    return false;
  }

  /**
   * Computes if an update check is due.
   * Logic: If the last update check is older than the update period (one day by default)
   * @param context
   * @return
   */
  public static boolean isUpdateCheckDue(Context context) {
    Context appContext = context.getApplicationContext();
    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    long lastUpdateCheck = mPrefs.getLong(LAST_UPDATE_CHECK, 0);

    long updateCheckPeriod = 86400000;

    String updatePeriodProperty = ReleaseProperties.getInstance().getAppProperty(PropertyKey.AUTO_UPDATE_PERIOD);
    if(!TextUtils.isEmpty(updatePeriodProperty)) {
      try {
        updateCheckPeriod = Long.parseLong(updatePeriodProperty);
      } catch (Exception e) {
        Log.e(LOGTAG, "couldn't parse updatePeriodProperty into long: " + updatePeriodProperty);
      }
    }


    if(System.currentTimeMillis() - lastUpdateCheck > updateCheckPeriod) {
    	return true;
    }

    return false;
  }
}
