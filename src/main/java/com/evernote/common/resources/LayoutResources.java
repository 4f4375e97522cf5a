/*
 * Holds fixed integer resource IDs for three layouts as constants.
 */
package com.evernote.common.resources;

public final class LayoutResources {
  public static final int layoutSecondary = 2131099650;
  public static final int layoutTicker = 2131099649;
  public static final int layoutPrimary = 2131099648;
}
