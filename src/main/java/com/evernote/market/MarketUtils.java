package com.evernote.market;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.common.R;
import com.evernote.common.util.AutoUpdateChecker;
import com.evernote.config.AppTarget;
import com.evernote.config.PropertyFile;
import com.evernote.config.PropertyKey;
import com.evernote.config.ReleaseProperties;

import java.util.List;

public final class MarketUtils
{
  public static void installApp(Context context, MarketApp app)
  {
    new InstallAppThread(app, context).start();
  }

  public static void updateCurrentApp(Context context)
  {
    Log.i("MarketUtils", "updateCurrentApp");
    String url = lookupProductUrl(context, PropertyKey.PRODUCT_URI);
    if (!TextUtils.isEmpty(url))
    {
      sendViewIntent(context, url);
      return;
    }
    new UpdateCurrentAppThread(context).start();
  }

  static void sendViewIntent(Context context, String url)
  {
    Log.i("MarketUtils", "sendViewIntent = " + url);
    try
    {
      // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url)).setFlags(268435456);
      context.startActivity(intent);
      return;
    }
    catch (Exception e)
    {
      Log.e("MarketUtils", "sendViewIntent failed for " + url, e);
      showToast(context.getApplicationContext(), context.getString(R.string.market_download_failed));
    }
  }

  static void downloadDirectly(Context context, MarketApp app)
  {
    Log.i("MarketUtils", "try to download app " + app + " using direct download mechanism");
    String lookupUrl = lookupAppUrlFrom(PropertyFile.BASE, app, PropertyKey.DIRECT_DOWNLOAD_LOOKUP_URL);
    if (!TextUtils.isEmpty(lookupUrl))
    {
      String errorMessage = null;
      try
      {
        AutoUpdateChecker checker = new AutoUpdateChecker(lookupUrl);
        if (!TextUtils.isEmpty(checker.getUpdateUrl()))
          sendViewIntent(context, checker.getUpdateUrl());
      }
      catch (Exception e)
      {
        Log.e("MarketUtils", "Failed - exception while reading the direct download lookup file", e);
        errorMessage = context.getString(R.string.market_download_failed);
      }
      if (errorMessage != null)
        showToast(context.getApplicationContext(), errorMessage);
      return;
    }
    Log.w("MarketUtils", "Failed - didn't find an direct download lookup url in properties");
    showToast(context.getApplicationContext(), context.getString(R.string.market_download_failed));
  }

  private static void showToast(Context context, String message)
  {
    new Handler(context.getMainLooper()).post(new ToastRunnable(context, message));
  }

  static String lookupAppUrl(Context context, MarketApp app, PropertyKey key)
  {
    String url = lookupAppUrlFrom(PropertyFile.RELEASE, app, key);
    if (TextUtils.isEmpty(url))
    {
      if (isPlayStoreInstalled(context))
      {
        url = lookupAppUrlFrom(PropertyFile.PLAY, app, key);
        if (!TextUtils.isEmpty(url))
          return url;
      }
      url = lookupAppUrlFrom(PropertyFile.BASE, app, key);
      if (TextUtils.isEmpty(url))
        url = null;
    }
    return url;
  }

  private static String lookupProductUrl(Context context, PropertyKey key)
  {
    String url = lookupProductUrlFrom(PropertyFile.RELEASE, key);
    if (TextUtils.isEmpty(url))
    {
      if (isPlayStoreInstalled(context))
      {
        url = lookupProductUrlFrom(PropertyFile.PLAY, key);
        if (!TextUtils.isEmpty(url))
          return url;
      }
      url = lookupProductUrlFrom(PropertyFile.BASE, key);
      if (TextUtils.isEmpty(url))
        url = null;
    }
    return url;
  }

  public static MarketApp getCurrentApp()
  {
    AppTarget appTarget = ReleaseProperties.getInstance().getAppTarget();
    if (appTarget != null)
    {
      for (MarketApp app : MarketApp.values())
      {
        if (app.getAppCode() == appTarget)
          return app;
      }
    }
    return null;
  }

  static String lookupAppUrlFrom(PropertyFile file, MarketApp app, PropertyKey key)
  {
    return ReleaseProperties.getInstance().getPropertyFromSet(file, app.getAppCode(), key);
  }

  private static String lookupProductUrlFrom(PropertyFile file, PropertyKey key)
  {
    return ReleaseProperties.getInstance().findAppTargetProperty(file, key);
  }

  private static boolean isPlayStoreInstalled(Context context)
  {
    return isPackageInstalled(context, "com.android.vending");
  }

  public static boolean isAppInstalled(Context context, MarketApp app)
  {
    boolean installed = false;
    if (app == MarketApp.EVERNOTE)
    {
      if ((isPackageInstalled(context, app.getPackageName())) || (isPackageInstalled(context, MarketApp.EVERNOTE_WORLD.getPackageName())))
        installed = true;
    }
    else if (app == MarketApp.SKITCH)
    {
      if ((isPackageInstalled(context, app.getPackageName())) || (isPackageInstalled(context, MarketApp.SKITCHDEV.getPackageName())) || (isPackageInstalled(context, MarketApp.SKITCHBETA.getPackageName())))
        installed = true;
    }
    else
      installed = isPackageInstalled(context, app.getPackageName());
    return installed;
  }

  private static boolean isPackageInstalled(Context context, String packageName)
  {
    PackageManager packageManager = context.getPackageManager();
    try
    {
      packageManager.getPackageInfo(packageName, 0);
      String installedMessage = "isPackageInstalled() - " + packageName + " is installed";
      return true;
    }
    catch (android.content.pm.PackageManager.NameNotFoundException e)
    {
      String notInstalledMessage = "isPackageInstalled() - " + packageName + " is not installed";
    }
    return false;
  }

  public static boolean isInChina(Context context)
  {
    boolean hasCountryIso = false;
    TelephonyManager telephonyManager;
    try
    {
      telephonyManager = (TelephonyManager)context.getSystemService("phone");
    }
    catch (Exception e)
    {
      Log.e("MarketUtils", "error getting TelephonyManager", e);
      telephonyManager = null;
    }
    if (telephonyManager != null)
    {
      String networkCountryIso = telephonyManager.getNetworkCountryIso();
      String networkMessage = "isInChina() - network country iso: " + networkCountryIso;
      if (!TextUtils.isEmpty(networkCountryIso))
      {
        if (networkCountryIso.equalsIgnoreCase("CN"))
          return true;
        hasCountryIso = true;
      }
      String simCountryIso = telephonyManager.getSimCountryIso();
      String simMessage = "isInChina() - sim country iso: " + simCountryIso;
      if (!TextUtils.isEmpty(simCountryIso))
      {
        if (simCountryIso.equalsIgnoreCase("CN"))
          return true;
        hasCountryIso = true;
      }
    }
    // the location is only consulted when no country ISO was available
    if (!hasCountryIso)
    {
      try
      {
        LocationManager locationManager;
        try
        {
          locationManager = (LocationManager)context.getSystemService("location");
        }
        catch (Exception e)
        {
          Log.e("MarketUtils", "error getting LocationManager", e);
          locationManager = null;
        }
        if (locationManager == null)
        {
          Log.e("MarketUtils", "isInChina() - couldn't get LocationManager");
          return false;
        }
        String bestProvider = locationManager.getBestProvider(new Criteria(), true);
        if (bestProvider == null)
        {
          Log.e("MarketUtils", "isInChina() - bestProvider returned null");
          return false;
        }
        Location lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
        if (lastKnownLocation == null)
        {
          Log.e("MarketUtils", "isInChina() - lastKnownLocation returned null");
          return false;
        }
        List<Address> addresses = new Geocoder(context).getFromLocation(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), 1);
        if ((addresses != null) && (addresses.size() > 0))
        {
          String countryCode = addresses.get(0).getCountryCode();
          String locationMessage = "isInChina() - location country code: " + countryCode;
          if ("CN".equalsIgnoreCase(countryCode))
            return true;
        }
      }
      catch (Exception e)
      {
        Log.e("MarketUtils", "isInChina() - Error getting location", e);
      }
    }
    return false;
  }
}
