/*
 * Fixed string resource IDs; AutoUpdateChecker reads the ticker and message strings.
 */
package com.evernote.common.resources;

public final class StringResources {
  public static final int tickerString = 2131165186;
  public static final int titleString = 2131165190;
  public static final int messageString = 2131165189;
}
