/*
 * Callable that computes an e-mail completion for the text typed in EmailSuggestionViewV2 and
 * pushes it into the view. When searchInAddressbook is set, it queries contact e-mails for the
 * first one starting with that text. Without a match it falls back to the view's suggestDomain.
 * Suggestions are written to the view only if the thread has not been interrupted, so cancelling
 * the task suppresses them. The found string is returned either way, or null when nothing matched.
 */
package com.evernote.hello.ui.widgets;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.ContactsContract;

import com.evernote.hello.PeopleApp;
import com.evernote.sdk.util.StringUtils;

import java.util.concurrent.Callable;

final class EmailLookupTask implements Callable {
    final String address;
    final EmailSuggestionViewV2 view;

    EmailLookupTask(EmailSuggestionViewV2 emailSuggestionViewV2, String str) {
        view = emailSuggestionViewV2;
        address = str;
    }

    @Override
    public final Object call() {
        return lookup();
    }

    /**
     * Looks for a contact e-mail starting with the typed text, otherwise for a domain suggestion.
     */
    private String lookup() {
        String email = null;
        // A null address searches with an empty prefix, so the pattern becomes just the wildcard
        // and matches any stored e-mail.
        String replace = address == null ? "" : address;
        if (view.searchInAddressbook) {
            // '!', '%' and '_' are escaped with '!' so LIKE treats them literally
            replace = StringUtils.escapeLike(replace);
            // For typed text a_b this builds data1 like 'a!_b%' ESCAPE '!', which is the escaped
            // prefix followed by a wildcard, quoted by sqlEscapeString.
            String selection = "data1 like " + DatabaseUtils.sqlEscapeString(replace + '%') + " ESCAPE '!'";
            String[] projection = new String[]{"_id", "data1"};
            if (!Thread.currentThread().isInterrupted()) {
                // Appending LIMIT 1 to the sort order returns only the alphabetically first match.
                Cursor cursor = PeopleApp.getAppContext().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection, null, "data1 LIMIT 1");
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            email = cursor.getString(cursor.getColumnIndex("data1"));
                            if (!Thread.currentThread().isInterrupted()) {
                                view.suggestionVisible = true;
                                view.setSuggestion(email);
                            }
                            // Closed before the early return; the catch below closes the cursor on
                            // any exception and then rethrows it.
                            if (cursor != null) {
                                cursor.close();
                            }
                            return email;
                        }
                    } catch (Throwable th) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        throw th;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Receives the raw address, not the escaped copy, so it may be null.
        String suggestDomain = view.suggestDomain(address);
        if (StringUtils.isBlank(suggestDomain)) {
            view.suggestionVisible = false;
            // email is still null here, since a contact match returns earlier.
            return email;
        }
        if (!Thread.currentThread().isInterrupted()) {
            view.suggestionVisible = true;
            view.setSuggestion(suggestDomain);
        }
        return suggestDomain;
    }
}
