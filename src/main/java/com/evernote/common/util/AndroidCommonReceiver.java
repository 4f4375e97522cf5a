/*
 * Broadcast receiver that acts only on intents whose EXTRA_CALLING_APP_ID ordinal maps to the
 * current market app. An install broadcast maps EXTRA_APP_ID to a MarketApp and installs it, and
 * an upgrade broadcast updates the current app. Intents without extras or without the calling id
 * are logged as errors, and an IllegalArgumentException raised while handling the ids is logged
 * and swallowed.
 */
package com.evernote.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evernote.market.MarketApp;
import com.evernote.market.MarketUtils;

public class AndroidCommonReceiver extends BroadcastReceiver {
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    String debugMsg = "onReceive() action=" + action;

    
    Bundle extras = intent.getExtras();
    if(extras != null && extras.containsKey("EXTRA_CALLING_APP_ID")) {
      try { 
        MarketApp app = MarketApp.fromOrdinal(extras.getInt("EXTRA_CALLING_APP_ID"));
        // make sure this broadcast is from the calling application.
        if(app == MarketUtils.getCurrentApp() && action != null) {
          if(action.equals("com.evernote.common.ACTION_INSTALL_BROADCAST")) {
            if(extras.containsKey("EXTRA_APP_ID")) {
              app = MarketApp.fromOrdinal(extras.getInt("EXTRA_APP_ID"));
              if(app != null && action.equals("com.evernote.common.ACTION_INSTALL_BROADCAST")) {
                MarketUtils.installApp(context, app);
              }
            }
          } else if(action.equals("com.evernote.common.ACTION_UPGRADE_BROADCAST")) {
            MarketUtils.updateCurrentApp(context);
          }
        }
      } catch(IllegalArgumentException e1) {
        Log.e("AndroidCommonReceiver", "error parsing app id", e1);
      }  
    } else {
      Log.e("AndroidCommonReceiver", "no extras!");
    }
  }

}
