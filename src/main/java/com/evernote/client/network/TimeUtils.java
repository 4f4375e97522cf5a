package com.evernote.client.network;

/**
 * A set of utility methods that apply to time-based calculations.
 *
 */
public final class TimeUtils {

  /**
   * Returns the number of milliseconds in a day.
   */
    public static final long dayMillis() {
        // 1440 minutes × 60 × 1000 = 86,400,000, which fits in an int.
        return dayMillisInt();
    }

    private static int dayMillisInt() {
        return minutesToMillis(MINDAY);
    }

  /**
   * @param minutes a number of minutes
   * @return the equivalent number of milliseconds
   */
  public static final int minutesToMillis(int minutes) {
    // The product is computed in int, so any minutes value above 35,791 overflows.
    return secondsToMillis(minutes*60);
  }

  /**
   * @param seconds a number of seconds
   * @return the equivalent number of milliseconds
   */
  private static int secondsToMillis(int seconds) {
    return seconds*MILLISINSEC;
  }

  ///////////////////////////////////////////////////////////////////////////
  //
  // PRIVATE CONSTANTS
  //
  ///////////////////////////////////////////////////////////////////////////
  private static final int MILLISINSEC = 1000;
  private static final int MINDAY = 60*24;

}
