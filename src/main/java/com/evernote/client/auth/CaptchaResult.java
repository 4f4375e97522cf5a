/*
 * Holds a decoded captcha image next to the inherited success status.
 */
package com.evernote.client.auth;

import android.graphics.Bitmap;

public final class CaptchaResult extends StatusResponse {

	public Bitmap bitmap;
}
