package com.evernote.market;

public final class StringUtils
{
  static final String[] byteUnits = { "bytes", "KB", "MB", "GB", "TB" };

  public static boolean isBlank(String value)
  {
    return (value == null) || (value.trim().length() == 0);
  }
}
