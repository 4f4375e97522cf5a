package com.evernote.market;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.config.PropertyFile;
import com.evernote.config.PropertyKey;

final class InstallAppThread extends Thread
{
  final MarketApp app;
  final Context context;

  InstallAppThread(MarketApp app, Context context)
  {
    this.app = app;
    this.context = context;
  }

  @Override
  public final void run()
  {
    MarketApp target = this.app;
    Log.i("MarketUtils", "installApp app=" + target.toString());
    if (target == MarketApp.EVERNOTE)
    {
      if (MarketUtils.isAppInstalled(this.context, MarketApp.EVERNOTE_WORLD))
      {
        target = MarketApp.EVERNOTE_WORLD;
      }
      else if (!MarketUtils.isAppInstalled(this.context, MarketApp.EVERNOTE))
      {
        boolean inChina = MarketUtils.isInChina(this.context);
        Log.i("MarketUtils", "installApp app=" + target.toString() + " inChina=" + inChina);
        if (inChina)
        {
          String evernoteUrl = MarketUtils.lookupAppUrlFrom(PropertyFile.RELEASE, MarketApp.EVERNOTE, PropertyKey.PRODUCT_URI);
          if (!TextUtils.isEmpty(evernoteUrl))
          {
            String worldUrl = MarketUtils.lookupAppUrlFrom(PropertyFile.RELEASE, MarketApp.EVERNOTE_WORLD, PropertyKey.PRODUCT_URI);
            if (!TextUtils.isEmpty(worldUrl))
            {
              MarketUtils.sendViewIntent(this.context, worldUrl);
              return;
            }
            MarketUtils.sendViewIntent(this.context, evernoteUrl);
            return;
          }
          target = MarketApp.EVERNOTE_WORLD;
        }
      }
    }
    String url = MarketUtils.lookupAppUrl(this.context, target, PropertyKey.PRODUCT_URI);
    if (!TextUtils.isEmpty(url))
    {
      MarketUtils.sendViewIntent(this.context, url);
      return;
    }
    MarketUtils.downloadDirectly(this.context, target);
  }
}
