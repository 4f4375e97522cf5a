package com.evernote.sdk.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;

/**
 * Text splitting utilities
 */
public class TextSplitter {
	public static final String TAG = TextSplitter.class.getSimpleName();

	/**
	 * Splits text into segments which do not exceed maxLength. If possible tries
	 * to not break with middle words.
	 * 
	 * @param text
	 *            Text to fit
	 * @param maxLength
	 *            Each segment of text should not exceed maxLength. Must be > 0.
	 * @param maxCount The maximum number of segments
	 * @return the segments, or an empty array if text is blank
	 */
	public static String[] split(String text, int maxLength, int maxCount) {
		String s = text;
		
		ArrayList<String> result = new ArrayList<String>();
		
		if (s == null || TextUtils.isEmpty(s.trim()) || maxLength <= 0) {
			return new String[0];
		}

    boolean phoneNumber = Patterns.PHONE.matcher(s).matches();
    boolean email = Patterns.EMAIL_ADDRESS.matcher(s).matches();    

		while (s != null) {
			String sp = s;

			// After maxCount - 1 segments, the rest is kept whole even if it is longer than
			// maxLength. A maxCount of 0 or less sets no cap.
			if (s.length() > maxLength && !(result.size() == maxCount - 1)) {
				
				
				/* special case of emails */
				if (email && result.isEmpty() && (s.indexOf('@') > 0) 
						&& s.substring(0, s.indexOf('@')).length() <= maxLength) {
					sp = s.substring(0, s.indexOf('@'));
				}
				else {
					// With no word break, trimToMaxLength returns null and the code falls through
					// to a hard cut at maxLength.
					sp = trimToMaxLength(s, maxLength);
					if (sp == null) {
						if (s.length() > maxLength) {
							sp = s.substring(0, maxLength);
						}
		
						else {
							sp = s;
						}
					}
				}
			}
			else {
				sp = s;
			}

			if (!TextUtils.isEmpty(sp.trim())) {
				result.add(sp.trim());
			}
			if (s.length() > sp.length()) {
				s = s.substring(sp.length()).trim();

				// Drops the dash left after a break, so "555-1234" with maxLength 4 yields "555"
				// and "1234".
				if (phoneNumber && (!TextUtils.isEmpty(s)) && s.charAt(0) == '-') {
					s = s.substring(1);
				}
			}
			else {
				s = null;
			}
			
			
			if (TextUtils.isEmpty(s)) {
				break;
			}
		}

		String[] results = result.toArray(new String[result.size()]);
		return results;
	}

	/*****************************************
	 * For splitter
	 * 
	 ****************************************/
	private static int findLastNonAlnumIndex(String s) {
		if (s == null) {
			return -1;
		}

		for (int i = s.length() - 1; i >= 0; i--) {
			char charAt = s.charAt(i);
			if (!Character.isLetterOrDigit(charAt)) {
				return i;
			}
		}

		return -1;
	}

	private static String stripLastWord(String s) {
		if (s == null) {
			return null;
		}

		final int lastNonAlnumIndex = findLastNonAlnumIndex(s);

		if (lastNonAlnumIndex > 0) {
			return s.substring(0, lastNonAlnumIndex);
		}

		return null;
	}

	/**
	 * For example, "one two three" with maxLength 6 gives "one". Returns null once no break
	 * remains.
	 */
	private static String trimToMaxLength(String s, int maxLength) {
		do {
			s = stripLastWord(s);
		} while (s != null && s.length() > maxLength);

		return s;
	}
}
