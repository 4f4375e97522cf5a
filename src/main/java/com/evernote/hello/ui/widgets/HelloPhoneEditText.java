/*
 * Phone-number input field. Each constructor gets a libphonenumber as-you-type formatter for the
 * default locale's country, read once. It then attaches a PhoneNumberFormattingWatcher through the
 * superclass, because this class's own addTextChangedListener only stores a watcher in a field.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class HelloPhoneEditText extends EditText {

    private static final String TAG = HelloPhoneEditText.class.getSimpleName();

    /**
     * Holds one external watcher at most; each addTextChangedListener call replaces the previous
     * one.
     */
    TextWatcher textWatcher = null;

    private PhoneNumberUtil phoneNumberUtil = null;
    /**
     * Bound to the country read at construction; a later locale change does not update it.
     */
    AsYouTypeFormatter formatter = null;

    public HelloPhoneEditText(Context context) {
        super(context);
        init();
    }

    public HelloPhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HelloPhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        phoneNumberUtil = PhoneNumberUtil.getInstance();
        String countryCode = Locale.getDefault().getCountry();
        formatter = phoneNumberUtil.getAsYouTypeFormatter(countryCode);
        // super is called directly, because the override below would only store this watcher and
        // it would never receive text changes.
        super.addTextChangedListener(new PhoneNumberFormattingWatcher(this));
    }

    // Stores the watcher instead of registering it; the formatting watcher forwards to it
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        textWatcher = watcher;
    }
}
