/*
 * Text watcher on HelloPhoneEditText that forwards every event to the edit text's own textWatcher
 * and then reformats the number. After each change it strips everything but digits and '+', feeds
 * the characters one by one into the edit text's formatter, and replaces the whole text with the
 * formatter's output. formattedText keeps the last output, so text that already shows it is not
 * reformatted.
 */
package com.evernote.hello.ui.widgets;

import android.text.Editable;
import android.text.TextWatcher;

final class PhoneNumberFormattingWatcher implements TextWatcher {
    final HelloPhoneEditText editText;
    boolean editing = false;
    /**
     * Last formatter output; it is compared with the text ignoring case and surrounding spaces.
     */
    String formattedText = "";

    PhoneNumberFormattingWatcher(HelloPhoneEditText helloPhoneEditText) {
        editText = helloPhoneEditText;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (editText.textWatcher != null) {
            editText.textWatcher.onTextChanged(charSequence, start, before, count);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        if (editText.textWatcher != null) {
            editText.textWatcher.beforeTextChanged(charSequence, start, count, after);
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        int length;
        int i = 0;
        if (editText.textWatcher != null) {
            editText.textWatcher.afterTextChanged(editable);
        }
        // guards against re-entry caused by editable.replace below
        if (!editing) {
            editing = true;
            if (editable.length() > 0) {
                if (!formattedText.trim().equalsIgnoreCase(editable.toString().trim())) {
                    // The formatter accumulates input, so it is cleared and fed the whole number
                    // again on every edit.
                    editText.formatter.clear();
                    // Example: (555) 12-3 becomes 555123 before formatting.
                    String replaceAll = editable.toString().replaceAll("[^\\+\\d]", "");
                    length = replaceAll.length();
                    if (length > 0) {
                        while (i < length - 1) {
                            editText.formatter.inputDigit(replaceAll.charAt(i));
                            i++;
                        }
                        // Only the return of the final inputDigit call is kept and used as the
                        // full formatted text.
                        formattedText = editText.formatter.inputDigit(replaceAll.charAt(length - 1));
                    } else {
                        // Text without any digit or '+' is kept exactly as typed.
                        formattedText = editable.toString();
                    }
                    editable.replace(0, editable.length(), formattedText);
                }
            } else {
                // Clearing the field resets formattedText, so the next input is formatted even if
                // it matches the old output.
                formattedText = "";
            }
            editing = false;
        }
    }
}
