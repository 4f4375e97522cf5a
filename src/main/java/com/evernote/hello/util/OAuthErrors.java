/*
 * Maps OAuth failures to HTTP status codes by pulling the oauth_problem value out of an exception
 * message and looking it up in a fixed table. getErrorCode chains extraction and lookup, then
 * falls back to 401 when the message mentions unauthorized. isTimestampRefused reuses the same
 * extraction to test for one specific problem.
 */
package com.evernote.hello.util;

import android.text.TextUtils;
import android.util.Log;

import org.scribe.exceptions.OAuthException;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OAuthErrors {
    private static final String TAG = OAuthErrors.class.getSimpleName();

    /**
     * Read-only table from problem name to status: 400 for malformed requests, 401 for token,
     * nonce, signature, key and permission problems, and 503 for the two refusals.
     */
    private static final Map ERROR_CODES = buildErrorCodes();

    private static Map buildErrorCodes() {
        Map m = new HashMap();
        m.put("version_rejected", HttpURLConnection.HTTP_BAD_REQUEST);
        m.put("parameter_absent", HttpURLConnection.HTTP_BAD_REQUEST);
        m.put("parameter_rejected", HttpURLConnection.HTTP_BAD_REQUEST);
        m.put("timestamp_refused", HttpURLConnection.HTTP_BAD_REQUEST);
        m.put("signature_method_rejected", HttpURLConnection.HTTP_BAD_REQUEST);
        m.put("nonce_used", HttpURLConnection.HTTP_UNAUTHORIZED);
        m.put("token_used", HttpURLConnection.HTTP_UNAUTHORIZED);
        m.put("token_expired", HttpURLConnection.HTTP_UNAUTHORIZED);
        m.put("token_revoked", HttpURLConnection.HTTP_UNAUTHORIZED);
        m.put("token_rejected", HttpURLConnection.HTTP_UNAUTHORIZED);
        m.put("token_not_authorized", HttpURLConnection.HTTP_UNAUTHORIZED);
        m.put("signature_invalid", HttpURLConnection.HTTP_UNAUTHORIZED);
        m.put("consumer_key_unknown", HttpURLConnection.HTTP_UNAUTHORIZED);
        m.put("consumer_key_rejected", HttpURLConnection.HTTP_UNAUTHORIZED);
        m.put("additional_authorization_required", HttpURLConnection.HTTP_UNAUTHORIZED);
        m.put("permission_unknown", HttpURLConnection.HTTP_UNAUTHORIZED);
        m.put("permission_denied", HttpURLConnection.HTTP_UNAUTHORIZED);
        m.put("user_refused", HttpURLConnection.HTTP_UNAVAILABLE);
        m.put("consumer_key_refused", HttpURLConnection.HTTP_UNAVAILABLE);
        return Collections.unmodifiableMap(m);
    }

    /**
     * Extract oauth_problem from the exception message.
     *
     * @param rawMsg exception message
     * @return oauth_problem if any or null
     */
    private static String extractOAuthProblem(final String rawMsg) {
        String oauthProblem = null;

        try {
            if (!TextUtils.isEmpty(rawMsg)) {
                // Captures the word characters after oauth_problem=; for example
                // ...oauth_problem=token_expired&oauth_token=x yields token_expired, and the
                // greedy leading .* picks the last occurrence on a line.
                Pattern p = Pattern.compile(".*oauth_problem=(\\w*).*");
                Matcher m = p.matcher(rawMsg);

                // A bare oauth_problem= with nothing after it yields an empty string, which
                // lookupErrorCode treats as unknown.
                if (m.find()) {
                    oauthProblem = m.group(1);
                }
            }
        } catch (Exception e) {
            // Regex failures are logged and swallowed, so the caller just sees null.
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        }

        return oauthProblem;
    }

    private static int lookupErrorCode(final String oauthProblem) {
        Integer errorCode = null;

        if (!TextUtils.isEmpty(oauthProblem)) {

            errorCode = (Integer) ERROR_CODES.get(oauthProblem);
        }

        // -1 marks a null, empty or unlisted problem; token_expired, for instance, gives 401.
        return errorCode != null ? errorCode : -1;
    }

    public static int getErrorCode(OAuthException e) {
        int errorCode = lookupErrorCode(extractOAuthProblem(e.getMessage()));
        // The fallback fires only when no listed problem was found, and the contains check is
        // case-sensitive, so Unauthorized does not match.
        if (errorCode == -1 && !TextUtils.isEmpty(e.getMessage()) &&
                e.getMessage().contains("unauthorized")) {
            errorCode = HttpURLConnection.HTTP_UNAUTHORIZED;
        }

        return errorCode;
    }

    public static boolean isTimestampRefused(OAuthException e) {
        String oauthProblem = extractOAuthProblem(e.getMessage());
        return oauthProblem != null ? "timestamp_refused".equals(oauthProblem) : false;
    }
}
