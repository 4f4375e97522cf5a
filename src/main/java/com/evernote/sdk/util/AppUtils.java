/*
 * Static Android helpers that check whether intents can be handled, query the device (phone,
 * network, location providers, locale, accounts), open settings screens, show or hide the soft
 * keyboard, and restart the app. Restarting is a two-step sequence: scheduleRestart registers an
 * alarm that relaunches an activity, then killApp ends the process, so the alarm has to be set
 * first. scheduleRestart and collectAccounts take their context from PeopleApp.getAppContext()
 * rather than from a parameter. showKeyboardDelayed hands its work to FocusRequester, which is
 * posted to the view.
 */
package com.evernote.sdk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Helper methods
 * 
 */
public class AppUtils {

  public static final String TAG = AppUtils.class.getName();

  /**
   * Returns true when at least one activity resolves the intent under MATCH_DEFAULT_ONLY, which
   * limits the match to activities that accept CATEGORY_DEFAULT, as an implicit startActivity call
   * requires.
   */
  public static boolean canHandleIntent(Context context, Intent intent) {
    final int flags = PackageManager.MATCH_DEFAULT_ONLY;
    final PackageManager packageManager = context.getPackageManager();
    return packageManager.queryIntentActivities(intent, flags).size() > 0;
  }

  public static boolean hasPhone(Context context) {
    final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Restarts the app with the given activity class
   */
  public static void reloadApp(Class activityClass) {
    // The alarm goes off 50 ms later, so it must be registered before killApp, which does not
    // return.
    AppUtils.scheduleRestart(activityClass, 50);
    AppUtils.killApp();
  }

  public static void killApp() {
    // The process kills itself by its own pid, and System.exit(0) follows.
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(0);
  }

  /**
   * Uses the application context, so no activity is needed. RTC fires at wall-clock time now +
   * delayMillis without waking the device. Request code 0 and flags 0 let a matching existing
   * PendingIntent be reused.
   */
  public static void scheduleRestart(Class activityClass, long delayMillis) {
    final Context appContext = PeopleApp.getAppContext();

    Intent intent = new Intent(appContext, activityClass);
    PendingIntent pendingIntent =
        PendingIntent.getActivity(appContext, 0, intent, 0);
    AlarmManager alarmManager =
        (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
    alarmManager.set(
        AlarmManager.RTC,
        System.currentTimeMillis() + delayMillis,
        pendingIntent);
  }

  public static boolean isOnMainThread() {
    // Compares thread ids of the calling thread and the main looper's thread.
    return (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId());
  }

  public static void assertMainThread() {
    if (!isOnMainThread()) {
      throw new RuntimeException("Only UI thread can call this method.");
    }
  }

  /**
   * The first character of the screen name (such as '@') is skipped. Returns null if no
   * activity can show the profile.
   */
  public static Intent createTwitterIntent(Context context, String screenName) {
    // The profile name is screenName.substring(1), so a null or one-character name gives null. So
    // does BootstrapHelper.isEvernoteChina().
    if (screenName == null || screenName.length() <= 1 || BootstrapHelper.isEvernoteChina()) {
      return null;
    }

    Intent intent = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    // Check if twitter is installed
    intent.setData(
        Uri.parse("https://mobile.twitter.com/intent/user?screen_name=" + screenName.substring(1)));
    boolean twitterIntentExists = false;
    // Each matching activity whose package starts with "com.twitter.android" pins the intent to
    // that package, so if several match, the last one wins.
    for (ResolveInfo info : context
        .getPackageManager()
        .queryIntentActivities(intent, 0x00010000)) {
      if (info.activityInfo.packageName != null &&
          info.activityInfo.packageName.startsWith("com.twitter.android")) {
        intent.setPackage(info.activityInfo.packageName);
        twitterIntentExists = true;
      }
    }

    // Twitter wasn't found. So launch browser :(
    if (!twitterIntentExists) {
      intent.setData(Uri.parse("https://mobile.twitter.com/" + screenName.substring(1)));
      if (!canHandleIntent(context, intent)) {
        intent = null;
      }
    }

    return intent;
  }

  public static boolean hasGoogleMaps() {
    try {
      // Probes for the Maps add-on class by reflection; any exception means the class is absent
      // and the method returns false.
      Class.forName("com.google.android.maps.MapActivity");
      return true;
    } catch (Exception e) {
    }

    return false;
  }

  public static void hideKeyboard(Context context, View view) {
    if (view != null) {
      final InputMethodManager inputMethodManager =
          (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  public static void showKeyboardDelayed(Context context, View view) {
    if (view != null) {
      // The 200 ms delay runs FocusRequester later on the view's handler; a null view is ignored.
      view.postDelayed(new FocusRequester(view, context), 200);
    }
  }

  public static boolean isNetworkConnected(Context context) {
    final ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm != null) {
      NetworkInfo info = cm.getActiveNetworkInfo();

      // A network that is still connecting counts as connected.
      return info != null && info.isConnectedOrConnecting();
    }

    return false;
  }

  public static boolean isLocationEnabled(Context context) {
    boolean isGpsEnabled = false;
    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // Despite the variable name, the result is true when either the network provider or the GPS
    // provider is enabled, and false when no LocationManager is available.
    if (lm != null) {
      isGpsEnabled = (
          lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
              lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    return isGpsEnabled;
  }

  public static void doNothing() {
    // DO NOTHING
  }

  public static void openWifiSettings(Activity activity) {
    try {
      Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // Falls back to the general settings screen when no activity handles the Wi-Fi settings
      // action; openSettings itself does not catch the exception.
      openSettings(activity);
    }
  }

  private static void openSettings(Activity activity) {
    Intent intent = new Intent(Settings.ACTION_SETTINGS);
    intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    activity.startActivity(intent);
  }

  public static void openLocationSettings(Activity activity) {
    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  public static boolean isCjkLocale() {
    String currentLanguage = Locale.getDefault().getLanguage();
    // Compares only the language code of the default locale (zh, ja or ko), so the region is
    // ignored.
    return (
        currentLanguage.equalsIgnoreCase(Locale.CHINESE.getLanguage()) ||
            currentLanguage.equalsIgnoreCase(Locale.JAPANESE.getLanguage()) ||
            currentLanguage.equalsIgnoreCase(Locale.KOREAN.getLanguage())
    );
  }

  public static float distanceMeters(
      double lat1, double lon1, double lat2, double lon2
  ) {
    // distanceBetween writes the distance in meters to element 0 and bearings to the later
    // elements, so the array needs room for them.
    final float[] results = new float[3];
    Location.distanceBetween(lat1, lon1, lat2, lon2, results);

    return results[0];
  }

  /**
   * @return the accounts of the supported account types, or null if there are no such accounts
   */
  public static Account[] getSupportedAccounts() {

    return collectAccounts();
  }

  /**
   * @return the accounts of the supported account types, or null if there are no such accounts
   */
  private static Account[] collectAccounts() {
    // Account types come from the supported_account_types string array. Each type is queried in
    // turn, so a type listed twice contributes its accounts twice.
    String[] accountTypes =
        PeopleApp.getAppContext().getResources().getStringArray(R.array.supported_account_types);
    List<Account> accList = new ArrayList<Account>();
    for (String type : accountTypes) {
      Account[] accounts =
          AccountManager.get(PeopleApp.getAppContext()).getAccountsByType(type);
      accList.addAll(Arrays.asList(accounts));
    }

    // just log all for debug purpose
    Account[] allAccounts =
        AccountManager.get(PeopleApp.getAppContext()).getAccounts();
    for (Account account : allAccounts) {
      Log.i(TAG, "getAllAccounts() name: " + account.name + "; type: " + account.type);
    }

    // No matching accounts yields null, not an empty array, so callers must check for null.
    if (!accList.isEmpty()) {
      return accList.toArray(new Account[accList.size()]);
    }
    return null;
  }
}
