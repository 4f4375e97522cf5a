package com.evernote.market;

import com.evernote.config.AppTarget;

public enum MarketApp
{
  EVERNOTE("com.evernote", AppTarget.EVERNOTE),
  EVERNOTE_WIDGET("com.evernote.widget", AppTarget.EVERNOTE_WIDGET),
  FOOD("com.evernote.food", AppTarget.FOOD),
  HELLO("com.evernote.hello", AppTarget.HELLO),
  SKITCH("com.evernote.skitch", AppTarget.SKITCH),
  SKITCHDEV("com.evernote.skitch.dev", AppTarget.SKITCHDEV),
  SKITCHBETA("com.evernote.skitch.beta", AppTarget.SKITCHBETA),
  EVERNOTE_WORLD("com.evernote.world", AppTarget.EVERNOTE_WORLD);

  private final String packageName;
  private final AppTarget appCode;

  private MarketApp(String packageName, AppTarget appCode)
  {
    this.packageName = packageName;
    this.appCode = appCode;
  }

  public final String getPackageName()
  {
    return this.packageName;
  }

  public final AppTarget getAppCode()
  {
    return this.appCode;
  }

  public static MarketApp fromOrdinal(int ordinal)
  {
    for (MarketApp app : values())
    {
      if (app.ordinal() == ordinal)
        return app;
    }
    throw new IllegalArgumentException("Unknown/bad app value: " + ordinal);
  }
}
