/*
 * String helpers for splitting and replacing, trimmed or normalized comparisons, splitting email
 * addresses and names, checking emails with Patterns.EMAIL_ADDRESS, formatting dates with the
 * device's settings, localized month names, matching the localized 'Evernote' name, hex encoding,
 * reading assets, parsing URLs, escaping LIKE patterns and case-insensitive hashing. Several
 * public methods are thin wrappers over private or sibling helpers: keepLetters feeds
 * containsNormalized, readStream feeds readAssetAsString, equalsTrimmedWithCase backs both trimmed
 * comparisons, and joinValidEmail feeds firstValidEmail.
 */
package com.evernote.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;

import com.evernote.hello.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class StringUtils {
  /**
   * U+00B7 serves as a second name separator in splitFullName and matchesEvernoteNameSplit.
   */
  private static final String MIDDLE_DOT = new String(Character.toChars(0x00b7));

  private static final String TAG = StringUtils.class.getSimpleName();

  /**
   * Splits on the literal separator, not a regex. Empty pieces are kept, so "a,,b" gives [a, "",
   * b] and a trailing separator adds a final empty string. A null text gives an empty list.
   */
  public static final List splitToList(String text, String separator) {
    LinkedList<String> list = new LinkedList<String>();
    if (text != null) {
      int begin = 0;

      while(true) {
        int end = text.indexOf(separator, begin);
        if (end == -1) {
          break;
        }

        String substring = text.substring(begin, end);
        substring.trim();
        list.add(substring);
        begin = end + separator.length();
      }

      list.add(text.substring(begin));
    }

    return list;
  }

  public static boolean isBlank(String text) {
    return text == null || text.trim().length() == 0;
  }

  /**
   * Replaces every non-overlapping occurrence of to, scanning left to right; for example ("a-b-c",
   * "-", "+") gives "a+b+c".
   */
  public static final String replaceAll(String from, String to, String ends) {
    StringBuffer str = new StringBuffer();
    for (; ; ) {
      int idx = from.indexOf(to);
      if (idx == -1) {
        str.append(from);
        break;
      }

      String replaceWith = from.substring(0, idx) + ends;
      str.append(replaceWith);

      from = from.substring(idx + to.length());
    }

    return str.toString();
  }

  public static boolean equalsTrimmed(String one, String two) {
    // Null on either side gives false, even when both are null.
    if (one == null || two == null) {
      return false;
    }

    return one.trim().equals(two.trim());
  }

  /**
   * Both arguments must be non-null because they are lowercased before keepLetters. After
   * lowercasing in Locale.US and keeping only ASCII letters, the longer string must contain the
   * shorter; for example "J. Smith" and "jsmith2" both become "jsmith" and match. If either string
   * has no letters, the result is false.
   */
  public static boolean containsNormalized(String one, String two) {
    one = keepLetters(one.toLowerCase(Locale.US).trim());
    two = keepLetters(two.toLowerCase(Locale.US).trim());

    int oneLength = (one != null ? one.length() : 0);
    int twoLength = (two != null ? two.length() : 0);

    if (oneLength > 0 && twoLength > 0) {
      if (oneLength == twoLength) {
        return one.equals(two);
      } else if (oneLength > twoLength) {
        return one.contains(two);
      } else {
        return two.contains(one);
      }
    }

    return false;
  }

  /**
   * month is a Calendar month constant; any other value returns null.
   */
  public static String getMonthShortName(int month, Context context) {
    String name = null;
    switch (month) {
      case Calendar.JANUARY: {
        name = context.getString(R.string.january_short);
        break;
      }

      case Calendar.FEBRUARY: {
        name = context.getString(R.string.february_short);
        break;
      }

      case Calendar.MARCH: {
        name = context.getString(R.string.march_short);
        break;
      }

      case Calendar.APRIL: {
        name = context.getString(R.string.april_short);
        break;
      }

      case Calendar.MAY: {
        name = context.getString(R.string.may_short);
        break;
      }

      case Calendar.JUNE: {
        name = context.getString(R.string.june_short);
        break;
      }

      case Calendar.JULY: {
        name = context.getString(R.string.july_short);
        break;
      }

      case Calendar.AUGUST: {
        name = context.getString(R.string.august_short);
        break;
      }

      case Calendar.SEPTEMBER: {
        name = context.getString(R.string.september_short);
        break;
      }

      case Calendar.OCTOBER: {
        name = context.getString(R.string.october_short);
        break;
      }

      case Calendar.NOVEMBER: {
        name = context.getString(R.string.november_short);
        break;
      }

      case Calendar.DECEMBER: {
        name = context.getString(R.string.december_short);
        break;
      }
    }

    return name;
  }

  /**
   * Only ASCII letters are kept, so punctuation and accented or non-Latin letters are dropped as
   * well.
   */
  private static String keepLetters(String text) {
    if (text != null) {
      int size = text.length();
      StringBuilder result = new StringBuilder(size);

      for (int i = 0; i < size; i++) {
        char c = text.charAt(i);

				/* kill digits and spaces */
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
          result.append(c);
        }
      }

      return result.toString();
    }

    return null;
  }

  /**
   * Returns null if string can't be split into local + domain parts
   */
  public static String[] splitEmailAddress(String email) {
    if (isBlank(email)) {
      return null;
    }

    String[] parts = new String[2];

    email = email.trim();
    int atIndex = email.indexOf("@");
    if (atIndex > 0) {
      parts[0] = email.substring(0, atIndex);
      parts[1] = email.substring(atIndex);
      return parts;
    }

    return null;
  }

  /**
   * Returns null if string can't be split into first name and last name
   */
  public static String[] splitFullName(String fullName) {
    if (isBlank(fullName)) {
      return null;
    }

    String[] parts = new String[2];

    fullName = fullName.trim();
    // Splits at the first space, or failing that the first middle dot, so "Mary Ann Lee" gives
    // [Mary, Ann Lee]. A middle dot at the end gives an empty second part.
    int spaceIndex = fullName.indexOf(" ");

    if (spaceIndex == -1) {
      spaceIndex = fullName.indexOf(MIDDLE_DOT);
    }

    if (spaceIndex > 0) {
      parts[0] = fullName.substring(0, spaceIndex);

      if (spaceIndex + 1 < fullName.length()) {
        parts[1] = fullName.substring(spaceIndex + 1);
      } else {
        parts[1] = "";
      }

      return parts;
    }

    return null;
  }

  /**
   * Returns the email address built from firstName and lastName if it is valid, otherwise
   * otherEmail if that is a valid email address, otherwise null
   */
  public static String firstValidEmail(String firstName, String lastName, String otherEmail) {
    // A valid joined address wins; otherEmail is used only when joining fails.
    String joinEmail = joinValidEmail(firstName, lastName);
    if (joinEmail == null && !TextUtils.isEmpty(
        otherEmail) && Patterns.EMAIL_ADDRESS.matcher(otherEmail).matches()) {
      joinEmail = otherEmail;
    }

    return joinEmail;
  }

  public static String joinValidEmail(String firstName, String lastName) {
    String email = null;

    if (!StringUtils.isBlank(firstName) && !StringUtils.isBlank(lastName)) {
      if (!Patterns.EMAIL_ADDRESS.matcher(firstName).matches()) {
        email = firstName + lastName;
      } else {
        email = firstName;
      }
    } else if (!StringUtils.isBlank(firstName)) {
      email = firstName;
    } else if (!StringUtils.isBlank(lastName)) {
      email = lastName;
    } else {
      return null;
    }

    return (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches() ? null : email);
  }

  public static String formatDate(Context context, long time) {
    // Uses the medium date format from the user's settings.
    final java.text.DateFormat fmt = DateFormat.getMediumDateFormat(context);

    return fmt.format(new Date(time));
  }

  /*
   * Formats time from long using the user's time format.
   */
  public static String formatTime(Context context, long time) {
    final java.text.DateFormat fmt = DateFormat.getTimeFormat(context);

    return fmt.format(new Date(time));
  }

  public static boolean phoneNumbersEqual(String one, String two) {
    if (one == null && two == null) {
      return true;
    }

    if (one == null || two == null) {
      return false;
    }

    // Only digits are compared, so "(12) 34-5" equals "12345". Two nulls count as equal.
    one = one.replaceAll("[^0-9]", "");
    two = two.replaceAll("[^0-9]", "");

    return one.equals(two);
  }

  /**
   * Return true if name is localized name for 'Evernote' keyword
   */
  public static boolean isEvernoteName(Context context, String name) {
    String localName = context.getString(R.string.evernote);

    // Exact, case-sensitive comparison with the localized R.string.evernote.
    return name != null && name.equals(localName);
  }

  /**
   * Returns true if first and second, joined by a space or a middle dot in either order, equal the
   * localized name for keyword 'Evernote'. Returns false if either string is empty.
   */
  public static boolean matchesEvernoteName(Context context, String first, String second) {
    return matchesEvernoteNameSplit(context, first, second, true);
  }

  private static boolean matchesEvernoteNameSplit(
      Context context, String first, String second, boolean trySwap) {
    String head = first;
    String tail = second;

    // Runs at most twice, first in the given order and then once swapped; for "B" and "A" it tries
    // "B A", "B·A", "A B" and "A·B".
    while ((!TextUtils.isEmpty(head) && !TextUtils.isEmpty(tail))) {
      if ((head + " " + tail).equals(context.getString(R.string.evernote))) {
        return true;
      }

      if ((head + MIDDLE_DOT + tail).equals(context.getString(R.string.evernote))) {
        return true;
      }

      if (!trySwap) {
        break;
      }

      trySwap = false;
      String swap = head;
      head = tail;
      tail = swap;
    }

    return false;
  }

  public static String toHex(byte[] buffer) {
    StringBuilder hex = new StringBuilder();

    // Emits two lowercase hex digits per byte, high nibble first; for example -1 gives "ff" and 10
    // gives "0a". Masking with 0x0F discards the sign bits that >>> carries over from the negative
    // byte.
    for (byte b : buffer) {
      int digits = 0;
      int n = (b >>> 4) & 0x0F;
      boolean done = false;
      while (!done) {
        char ch;
        if (n >= 0 && n <= 9) {
          ch = (char) ('0' + n);
        } else {
          ch = (char) ('a' + (n - 10));
        }
        hex.append(ch);
        n = b & 0xF;
        digits++;
        if (digits > 1) {
          done = true;
        }
      }
    }
    return hex.toString();
  }

  /**
   * Reads the stream as UTF-8 in 4K-char chunks until end of stream. On IOException it logs the
   * error and returns whatever was read so far.
   */
  private static String readStream(InputStream is) {
    final int bufferSize = 1024 * 4;
    final Reader in;
    final char[] buffer = new char[bufferSize];
    final StringBuilder out = new StringBuilder();
    try {
      in = new InputStreamReader(is, "UTF-8");
      try {
        for (; ; ) {
          int rsz = in.read(buffer, 0, buffer.length);
          if (rsz < 0) {
            break;
          }

          out.append(buffer, 0, rsz);
        }
      } finally {
        in.close();
      }
    } catch (IOException e) {
      Log.e(TAG, "convertStreamToString error", e);
    }

    return out.toString();
  }

  /**
   * Returns null when the asset cannot be opened.
   */
  public static String readAssetAsString(Context context, String path) {
    String stringFromAsset = null;
    try {
      AssetManager assetManager = context.getAssets();
      InputStream is = assetManager.open(path);
      stringFromAsset = readStream(is);
    } catch (Exception e) {
      Log.e(TAG, "loadAssetToString error", e);
    }

    return stringFromAsset;
  }

  // Returns the full URL and the URL with its protocol part cut off, or null if not a web URL
  public static Pair parseWebUrl(String potentialUrl) {
    if (TextUtils.isEmpty(potentialUrl) || !Patterns.WEB_URL.matcher(potentialUrl).matches()) {
      return null;
    }

    String httpUrl;
    try {
      final URL url = new URL(potentialUrl);
      final String protocol = url.getProtocol();
      httpUrl = url.toString();
      if (!TextUtils.isEmpty(protocol) &&
          potentialUrl.length() >= protocol.length() + 3) {
        potentialUrl = potentialUrl.substring(protocol.length() + 3);
      }
    } catch (Exception e) {
      httpUrl = "http://" + potentialUrl;
    }

    return new Pair(httpUrl, potentialUrl);
  }

  /**
   * Escapes '!', '%' and '_' with '!', so a LIKE pattern ending in ESCAPE '!' matches them
   * literally. Example: "a_b" gives "a!_b".
   */
  public static String escapeLike(String text) {
    // '!' must be escaped first; otherwise the '!' added before '%' and '_' would be doubled.
    return text.replace("!", "!!").replace("%", "!%").replace("_", "!_");
  }

  /**
   * Continues hash over the characters of text, case folded, so strings equal under equalsIgnoreCase
   * give the same value. A null text leaves hash as it is.
   */
  public static int hashIgnoreCase(int hash, String text) {
    if (text != null) {
      for (int i = 0; i < text.length(); i++) {
        // Folding each char to upper and then lower case mirrors equalsIgnoreCase's per-character
        // comparison, using the same multiplier 31 as String.hashCode.
        hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(text.charAt(i)));
      }
    }
    return hash;
  }

  public static boolean equalsTrimmedCaseSensitive(String one, String two) {
    return equalsTrimmedWithCase(one, two, false);
  }

  public static boolean equalsTrimmedIgnoreCase(String one, String two) {
    return equalsTrimmedWithCase(one, two, true);
  }

  private static boolean equalsTrimmedWithCase(
      String one, String two, boolean ignoreCase
  ) {
    //noinspection StringEquality
    if (one == two) {
      return true;
    }
    // null equals only the exact empty string, so null against "  " falls through to the null
    // check and gives false.
    if (one == null && two.length() == 0) {
      return true;
    }
    if (two == null && one.length() == 0) {
      return true;
    }
    if (one == null || two == null) {
      return false;
    }
    // Comparing trimmed lengths first avoids the string comparison when the lengths differ.
    if (one.trim().length() == two.trim().length()) {
      return (ignoreCase) ?
          one.trim().equalsIgnoreCase(two.trim()) :
          one.trim().equals(two.trim());
    }
    return false;
  }

  public static String replaceFirst(
      String sourceString,
      String targetString,
      String replacementString) {
    // Each null argument throws with a message naming it.
    if (sourceString == null) {
      throw new NullPointerException("sourceString == null");
    }
    if (targetString == null) {
      throw new NullPointerException("targetString == null");
    }
    if (replacementString == null) {
      throw new NullPointerException("replacementString == null");
    }

    int startIndex = sourceString.indexOf(targetString, 0);
    if (startIndex != -1) {
      int targetStringSize = targetString.length();
      // An empty target matches at index 0, so the replacement is prepended: ("abc", "", "x")
      // gives "xabc".
      if (targetStringSize == 0) {
        int newSize =
            (sourceString.length() +
                replacementString.length());
        sourceString =
            new StringBuilder(newSize)
                .append(replacementString)
                .append(sourceString)
                .toString();
      } else {
        // Only the first occurrence is replaced, and the capacity is exactly the result's length:
        // ("a-b-c", "-", "+") gives "a+b-c".
        int newSize =
            (sourceString.length() +
                replacementString.length() -
                targetStringSize);
        sourceString =
            new StringBuilder(newSize)
                .append(sourceString, /*start*/0, startIndex)
                .append(replacementString)
                .append(sourceString, startIndex + targetStringSize,
                    sourceString.length())
                .toString();
      }
    }
    return sourceString;
  }
}
