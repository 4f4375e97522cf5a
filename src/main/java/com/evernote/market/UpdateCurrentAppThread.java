package com.evernote.market;

import android.content.Context;

final class UpdateCurrentAppThread extends Thread
{
  final Context context;

  UpdateCurrentAppThread(Context context)
  {
    this.context = context;
  }

  @Override
  public final void run()
  {
    MarketUtils.downloadDirectly(this.context, MarketUtils.getCurrentApp());
  }
}
