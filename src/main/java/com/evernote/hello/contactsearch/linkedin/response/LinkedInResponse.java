/*
 * Models the XML error body that LinkedIn returns for a failed call. parse reads the root
 * element's children into status, timestamp, error code, message and request id. It then prefixes
 * the message with a localized string, or replaces a blank one with a localized fallback.
 * toException wraps that message for the callbacks.
 */
package com.evernote.hello.contactsearch.linkedin.response;

import android.content.Context;
import android.util.Log;

import com.evernote.hello.R;
import com.evernote.sdk.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LinkedInResponse {
	private static final String TAG = LinkedInResponse.class.getSimpleName();
	private Long status;
	private Long timestamp;
	private String errorCode;
	private String message;
	private String requestId;

	/**
	 * Before parse or setMessage runs, the message is null, so the Exception carries null.
	 */
	public final Exception toException() {
		Exception exception = new Exception(getMessage());
		return exception;
	}

	private void setStatus(Long status) {
		this.status = status;
	}

	private void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	private void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public final String getMessage() {
		return this.message;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	private void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public final void parse(Context context, InputStream inputStream)
			throws IOException, XmlPullParserException {
		XmlPullParser parser = XmlPullParserFactory.newInstance()
				.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		// Event types follow XmlPullParser: 0 is START_DOCUMENT, 2 is START_TAG and 3 is END_TAG.
		// This step moves to the root element, which require then demands.
		if (parser.getEventType() == 0) {
			parser.nextTag();
		}
		parser.require(2, null, null);
		// Each recognized child element must hold text only, since nextText is called for it; other
		// elements are skipped whole. The loop ends at the root's end tag.
		while (parser.nextTag() == 2) {
			String tagName = parser.getName();
			String text = isKnownTag(tagName) ? parser.nextText() : null;
			if (tagName.equals("status")) {
				// Non-numeric text throws NumberFormatException out of parse, while blank text
				// stores null.
				setStatus(StringUtils.isBlank(text) ? null : Long
						.valueOf(text));
			} else if (tagName.equals("timestamp")) {
				setTimestamp(StringUtils.isBlank(text) ? null : Long
						.valueOf(text));
			} else if (tagName.equals("error-code")) {
				setErrorCode(text);
			} else if (tagName.equals("message")) {
				setMessage(text);
			} else if (tagName.equals("request-id")) {
				setRequestId(text);
			} else {
				Log.w(TAG, "Can't recognized tag: " + tagName);
				skipElement(parser);
			}
		}
		// Example: a message of "Throttle limit" becomes the linkedin_prefix string, a space and
		// "Throttle limit"; a missing or blank message becomes the fallback string.
		if (StringUtils.isBlank(getMessage())) {
			setMessage(context.getString(R.string.linkedin_unrecognize_response_error_message));
		} else {
			setMessage(context.getString(R.string.linkedin_prefix) + " "
					+ getMessage());
		}
	}

	private static boolean isKnownTag(String tagName) {
		return tagName.equals("status") || tagName.equals("timestamp")
				|| tagName.equals("error-code") || tagName.equals("message")
				|| tagName.equals("request-id");
	}

	private static void skipElement(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(2, null, null);
		// Counts nesting from the current start tag. For <a><b/></a>, b's start raises depth to 2,
		// and the end tags of b and a bring it back to 0. That leaves the parser on a's end tag
		// for the next nextTag.
		for (int depth = 1; depth > 0;) {
			switch (parser.next()) {
			case 2:
				depth++;
				break;
			case 3:
				depth--;
			}
		}
	}
}
