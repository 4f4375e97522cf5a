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
		String remaining = text;
		
		ArrayList<String> result = new ArrayList<String>();
		
		if (remaining == null || TextUtils.isEmpty(remaining.trim()) || maxLength <= 0) {
			return new String[0];
		}

    boolean phoneNumber = Patterns.PHONE.matcher(remaining).matches();
    boolean email = Patterns.EMAIL_ADDRESS.matcher(remaining).matches();    

		while (remaining != null) {
			String segment = remaining;

			// After maxCount - 1 segments, the rest is kept whole even if it is longer than
			// maxLength. A maxCount of 0 or less sets no cap.
			if (remaining.length() > maxLength && !(result.size() == maxCount - 1)) {
				
				
				/* special case of emails */
				if (email && result.isEmpty() && (remaining.indexOf('@') > 0) 
						&& remaining.substring(0, remaining.indexOf('@')).length() <= maxLength) {
					segment = remaining.substring(0, remaining.indexOf('@'));
				}
				else {
					// With no word break, trimToMaxLength returns null and the code falls through
					// to a hard cut at maxLength.
					segment = trimToMaxLength(remaining, maxLength);
					if (segment == null) {
						if (remaining.length() > maxLength) {
							segment = remaining.substring(0, maxLength);
						}
		
						else {
							segment = remaining;
						}
					}
				}
			}
			else {
				segment = remaining;
			}

			if (!TextUtils.isEmpty(segment.trim())) {
				result.add(segment.trim());
			}
			if (remaining.length() > segment.length()) {
				remaining = remaining.substring(segment.length()).trim();

				// Drops the dash left after a break, so "555-1234" with maxLength 4 yields "555"
				// and "1234".
				if (phoneNumber && (!TextUtils.isEmpty(remaining)) && remaining.charAt(0) == '-') {
					remaining = remaining.substring(1);
				}
			}
			else {
				remaining = null;
			}
			
			
			if (TextUtils.isEmpty(remaining)) {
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
	private static int findLastNonAlnumIndex(String text) {
		if (text == null) {
			return -1;
		}

		for (int i = text.length() - 1; i >= 0; i--) {
			char ch = text.charAt(i);
			if (!Character.isLetterOrDigit(ch)) {
				return i;
			}
		}

		return -1;
	}

	private static String stripLastWord(String text) {
		if (text == null) {
			return null;
		}

		final int lastNonAlnumIndex = findLastNonAlnumIndex(text);

		if (lastNonAlnumIndex > 0) {
			return text.substring(0, lastNonAlnumIndex);
		}

		return null;
	}

	/**
	 * For example, "one two three" with maxLength 6 gives "one". Returns null once no break
	 * remains.
	 */
	private static String trimToMaxLength(String text, int maxLength) {
		do {
			text = stripLastWord(text);
		} while (text != null && text.length() > maxLength);

		return text;
	}
}
