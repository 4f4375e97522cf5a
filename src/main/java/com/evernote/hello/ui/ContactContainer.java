/*
 * Builds an editable list of contact fields inside a ViewGroup, adding one inflated TableRow plus
 * a divider per value, with each row tagged by its ContactFieldType. addField inserts rows in
 * ordinal order of the field type, reuses a row that already holds the same value, and moves the
 * IME done action to the last row. The scanning methods all walk the container's children and read
 * those row tags, so the tag is the state they share. saveState and restoreState round-trip the
 * values and the hasCjk flag through a Bundle.
 */
package com.evernote.hello.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.hello.R;
import com.evernote.sdk.util.AppUtils;
import com.evernote.sdk.util.FontCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContactContainer {
    /**
     * When null, addField never gives a row the done action or an EditorActionListener, so every
     * non-tagline row keeps IME_ACTION_NEXT.
     */
    TextFieldSelectionListener listener;
    Activity activity;
    private ViewGroup container;
    /**
     * Sticky: addField only ORs true into it, so once a last-first name was added it stays set
     * until restoreState reads a saved value.
     */
    private boolean hasCjk;
    /**
     * Stays null when the constructor gets no rootView; hideSuggestions checks for that.
     */
    private AddFieldChooser suggestionHelper;

    /**
     * Values are keyed by ContactFieldType.ordinal() and each entry is an ArrayList of trimmed
     * strings in row order, as built by collectValues.
     */
    @SuppressWarnings("rawtypes")
    public static Collection valuesFor(SparseArray values, ContactFieldType type) {
        return (Collection) values.get(type.ordinal());
    }

    /**
     * Returns null both when the type has no entry and when its list is empty.
     */
    public static String firstValue(SparseArray values, ContactFieldType type) {
        Collection c = valuesFor(values, type);
        return (c != null && !c.isEmpty()) ? (String) c.iterator().next() : null;
    }

    /**
     * The row template carries several EditTexts, and the field type picks which one is used;
     * every method that reads a row must call this with the row's own tag.
     */
    private static EditText getEditText(TableRow row, ContactFieldType fieldType) {
        EditText textEntry;
        switch (fieldType) {
        case EMAIL:
            textEntry = (EditText) row.findViewById(R.id.row_value_email);
            break;
        case TWITTER:
            textEntry = (EditText) row.findViewById(R.id.row_value_twitter);
            break;
        case PHONE:
            textEntry = (EditText) row.findViewById(R.id.row_value_phone);
            break;
        default:
            textEntry = (EditText) row.findViewById(R.id.row_value);
            break;
        }
        return textEntry;
    }

    /**
     * Whitespace-only text counts as empty, so "   " gives false.
     */
    private static boolean hasText(TextView tv) {
        return tv != null && tv.getText() != null && !TextUtils.isEmpty(tv.getText().toString().trim());
    }

    public ContactContainer(ViewGroup container, Activity activity,
            TextFieldSelectionListener listener, View rootView) {
        this.container = container;
        this.activity = activity;
        this.listener = listener;
        if (rootView != null) {
            setupSuggestions(rootView);
        }
    }

    private void setupSuggestions(View rootView) {
        suggestionHelper = new AddFieldChooser(this, rootView);
    }

    public final void focusField(ContactFieldType fieldType) {
        EditText editText = addField(fieldType, null, false);
        if (editText != null) {
            editText.requestFocus();
            AppUtils.showKeyboardDelayed(activity, editText);
        }
    }

    @SuppressWarnings("deprecation")
    public final EditText addField(ContactFieldType fieldType, String value, boolean isLastFirstName) {
        // OR rather than assignment, so a later non-CJK call cannot clear the flag.
        hasCjk |= isLastFirstName;
        if (fieldType == ContactFieldType.TWITTER) {
            value = withAtPrefix(value);
        }
        // Empty values are included so that a blank row of the same type also counts as a
        // duplicate.
        SparseArray curValues = collectValues(true);
        Collection c = valuesFor(curValues, fieldType);
        // Duplicate check: with value "bob" for TWITTER, the value is now "@bob", and if a row
        // already shows "@bob" that existing field is returned and no row is added; a null value
        // matches an existing empty row.
        if (c != null && (c.contains(value) || (value == null && c.contains("")))) {
            return findField(fieldType, value);
        }

        TableRow row = (TableRow) activity.getLayoutInflater().inflate(R.layout.capture_table_row_template, null);
        View relativeView = row.findViewById(R.id.label_layout);
        TextView labelText = (TextView) row.findViewById(R.id.label_text);
        labelText.setTypeface(FontCache.getRobotoRegular(activity));
        ImageView labelIcon = (ImageView) row.findViewById(R.id.label_icon);
        final EditText textEntry = getEditText(row, fieldType);
        textEntry.setVisibility(View.VISIBLE);
        textEntry.setTypeface(FontCache.getRobotoRegular(activity));

        View divider = activity.getLayoutInflater().inflate(R.layout.capture_item_line_template, null);
        // The divider is 2 pixels high and spans the container's width.
        divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 2));

        switch (fieldType) {
        case CONTACT_ORG:
            labelIcon.setImageResource(R.drawable.profile_icn_company);
            labelIcon.setVisibility(View.VISIBLE);
            textEntry.setHint(R.string.org_hint);
            textEntry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            break;
        case CONTACT_TITLE:
            labelIcon.setImageResource(R.drawable.profile_icn_work_title);
            labelIcon.setVisibility(View.VISIBLE);
            textEntry.setHint(R.string.work_title_hint);
            textEntry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            break;
        case NAME:
            labelText.setText(R.string.name_label);
            labelText.setVisibility(View.VISIBLE);
            if (isLastFirstName) {
                textEntry.setHint(R.string.last_first_name_hint);
            } else {
                textEntry.setHint(R.string.first_last_name_hint);
                }
            textEntry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            break;
        case PHONETIC_GIVEN_NAME:
            labelText.setText(R.string.phonetic_name_hint);
            labelText.setVisibility(View.VISIBLE);
            textEntry.setHint(R.string.phonetic_name_hint);
            textEntry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            break;
        case PHONETIC_FAMILY_NAME:
            labelText.setText(R.string.phonetic_last_name_hint);
            labelText.setVisibility(View.VISIBLE);
            textEntry.setHint(R.string.phonetic_last_name_hint);
            textEntry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            break;
        case TAGLINE:
            // INVISIBLE, not GONE, so the label area still takes its space in the row.
            relativeView.setVisibility(View.INVISIBLE);
            textEntry.setHint(R.string.tagline_hint);
            textEntry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            textEntry.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            textEntry.setSingleLine(false);
            textEntry.setLines(3);
            break;
        case TWITTER:
            labelIcon.setImageResource(R.drawable.profile_icn_twitter_idle_white);
            labelIcon.setVisibility(View.VISIBLE);
            textEntry.setHint(R.string.twitter_hint);
            textEntry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // Only the hint and icon change; the value is still given the '@' prefix like any
            // other TWITTER value.
            if (BootstrapHelper.isEvernoteChina()) {
                textEntry.setHint(R.string.weibo_hint);
                labelIcon.setImageResource(R.drawable.profile_icn_weibo_idle_white);
            }
            break;
        // PHONE sets no hint or input type here, so the phone EditText keeps the settings from the
        // row template.
        case PHONE:
            labelIcon.setImageResource(R.drawable.profile_icn_phone_idle_white);
            labelIcon.setVisibility(View.VISIBLE);
            break;
        case EMAIL:
            labelIcon.setImageResource(R.drawable.profile_icn_email_idle_white);
            labelIcon.setVisibility(View.VISIBLE);
            textEntry.setHint(R.string.email_hint);
            textEntry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // Replaced by EditorActionListener if this row becomes the last one below, and removed
            // by resetImeOptions once a later row is added.
            textEntry.setOnEditorActionListener(new AutoCompleteEditorListener(this));
            break;
        case URL:
            labelIcon.setImageResource(R.drawable.profile_icn_url);
            labelIcon.setVisibility(View.VISIBLE);
            textEntry.setHint(R.string.url_hint);
            textEntry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            break;
        default:
            break;
        }

        // A null value leaves the field blank, which is how focusField creates an empty row.
        if (value != null) {
            textEntry.setText(value);
        }
        // This tag is the only way the scanning methods recognize a field row; untagged rows are
        // skipped in collectValues, findField and resetImeOptions.
        row.setTag(fieldType);

        // -1 means no existing row has a later type, so the new row goes at the end.
        int idx = findInsertIndex(fieldType);

        // The last field gets the "done" action; all others move to the next field.
        if ((listener != null) && ((idx == -1) || (idx == container.getChildCount()))) {
            // Clears the done action and listener from every existing row first, so only the new
            // last row ends the form.
            resetImeOptions();
            // The multi-line tagline keeps its default IME options, so it never gets the done
            // action.
            if (fieldType != ContactFieldType.TAGLINE) {
                textEntry.setImeOptions(EditorInfo.IME_ACTION_DONE);
                textEntry.setOnEditorActionListener(new EditorActionListener(this, (byte) 0));
            }
        } else {
            if (fieldType != ContactFieldType.TAGLINE) {
                textEntry.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
        }
        if (idx != -1) {
            container.addView(row, idx);
            // The divider goes right after its row, so each row and its divider stay next to each
            // other.
            container.addView(divider, idx + 1);
        } else {
            container.addView(row);
            container.addView(divider);
        }
        return textEntry;
    }

    public final SparseArray getValues() {
        return collectValues(false);
    }

    public final void hideSuggestions() {
        if (suggestionHelper != null) {
            suggestionHelper.hideChooser();
        }
    }

    @SuppressLint("UseSparseArrays")
    private SparseArray collectValues(boolean includeEmpty) {
        // Keys are type ordinals; rows of the same type append to one list in container order.
        SparseArray values = new SparseArray();
        int cnt = container.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = container.getChildAt(i);
            if (child instanceof TableRow) {
                TableRow row = (TableRow) child;
                ContactFieldType fieldType = (ContactFieldType) row.getTag();
                if (fieldType != null) {
                    EditText textEntry = getEditText(row, fieldType);
                    String txt = textEntry.getText() != null ? textEntry.getText().toString().trim() : null;
                    if (fieldType == ContactFieldType.TWITTER) {
                        // Normalizes the same way addField does, so the two can compare values; a
                        // lone "@" becomes "" and is treated as empty.
                        txt = withAtPrefix(txt);
                    }
                    // With includeEmpty, blank rows add "" so duplicate checks and saveState can
                    // see them; without it only non-empty text is returned, and types with only
                    // blank rows have no entry.
                    if (includeEmpty) {
                        if (values.get(fieldType.ordinal()) == null) {
                            values.append(fieldType.ordinal(), new ArrayList<String>());
                        }
                        @SuppressWarnings("unchecked")
                        Collection<String> c = (Collection<String>) values.get(fieldType.ordinal());
                        c.add(txt);
                    } else if (!TextUtils.isEmpty(txt)) {
                        if (values.get(fieldType.ordinal()) == null) {
                            values.append(fieldType.ordinal(), new ArrayList<String>());
                        }
                        @SuppressWarnings("unchecked")
                        Collection<String> c = (Collection<String>) values.get(fieldType.ordinal());
                        c.add(txt);
                    }
                }
            }

        }

        return values;
    }

    /**
     * Returns the first row of this type whose raw text equals value exactly, with null matching
     * "", or null if no row matches.
     */
    private EditText findField(ContactFieldType fieldType, String value) {
        EditText textEntry = null;
        int cnt = container.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = container.getChildAt(i);
            if (child instanceof TableRow) {
                TableRow row = (TableRow) child;
                ContactFieldType rowType = (ContactFieldType) row.getTag();
                if (rowType != null && rowType == fieldType) {
                    textEntry = getEditText(row, fieldType);
                    // Traced for value null and text "": the first test is true, but equals("",
                    // "") makes the second false, so the field is kept and returned.
                    if ((value != null || textEntry.getText() != null)
                            && (textEntry.getText() == null || !TextUtils.equals(textEntry.getText().toString(),
                                    value != null ? value : "")))
                        textEntry = null;
                    if (textEntry != null) {
                        break;
                    }
                }
            }
        }
        return textEntry;
    }

    /**
     * Only the first row of the given type is checked; its result is returned even if a later row
     * of the same type holds text.
     */
    public final boolean hasValue(ContactFieldType fieldType) {
        int cnt = container.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = container.getChildAt(i);
            if (child instanceof TableRow) {
                TableRow row = (TableRow) child;
                ContactFieldType rowType = (ContactFieldType) row.getTag();
                if (rowType != null && rowType == fieldType) {
                    EditText textEntry = getEditText(row, fieldType);
                    return hasText(textEntry);
                }

            }

        }
        return false;
    }

    /**
     * Blank email rows are skipped. The first non-blank address that fails Patterns.EMAIL_ADDRESS
     * gets focus and makes this return false. It returns true when there are no email rows.
     */
    public final boolean validateEmail() {
        int cnt = container.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = container.getChildAt(i);
            if (child instanceof TableRow) {
                TableRow row = (TableRow) child;
                ContactFieldType rowType = (ContactFieldType) row.getTag();
                if (rowType != null && rowType == ContactFieldType.EMAIL) {
                    EditText textEntry = getEditText(row, rowType);
                    if (hasText(textEntry)) {
                        Pattern p = Patterns.EMAIL_ADDRESS;
                        Matcher m = p.matcher(textEntry.getText().toString().trim());
                        if (!m.matches()) {
                            textEntry.requestFocus(); 
                            return false;
                        }
                    }
                }

            }

        }
        return true;
    }

    public final void saveState(Bundle outState) {
        if (outState != null) {
            // Includes empty strings, so blank rows are saved and recreated on restore.
            SparseArray curValues = collectValues(true);
            for (int i = 0; i < curValues.size(); i++) {
                int ordinal = curValues.keyAt(i);
                @SuppressWarnings("unchecked")
                Collection<String> c = (Collection<String>) curValues.get(ordinal);
                if (c != null && !c.isEmpty()) {
                    // The key comes from bundleKey, which restoreState also uses, so both must
                    // build keys the same way.
                    outState.putStringArrayList(bundleKey(ContactFieldType.values()[ordinal]), new ArrayList<String>(c));
                } else {
                    outState.putStringArrayList(bundleKey(ContactFieldType.values()[ordinal]), new ArrayList<String>());
                }
            }
            outState.putBoolean("CONTACT_CONTAINER_BUNDLE_HAS_CJK", hasCjk);
        }
    }

    public final void restoreState(Bundle savedState) {
        if (savedState != null) {
            // The container is cleared first, or restored rows would be added next to the current
            // ones.
            clearFields();
            hasCjk = savedState.getBoolean("CONTACT_CONTAINER_BUNDLE_HAS_CJK");
            // Types are restored in enum order, and addField places each row by ordinal, so the
            // saved order within a type is kept.
            for (ContactFieldType fieldType : ContactFieldType.values()) {
                ArrayList<String> savedValues = savedState.getStringArrayList(bundleKey(fieldType));
                if (savedValues != null) {
                    for (String value : savedValues) {
                        // Goes through addField's duplicate check, so equal values saved for one
                        // type, such as two blank EMAIL rows, come back as one row.
                        addField(fieldType, value, fieldType == ContactFieldType.NAME && hasCjk);
                    }
                }

            }
        }
    }

    public final void clearFields() {
        // Removes dividers as well as rows.
        container.removeAllViews();
    }

    // Prefixes a handle with '@'; a lone '@' becomes empty.
    private static String withAtPrefix(String value) {
        String newValue = value;
        if (newValue != null) {
            if (newValue.length() == 1 && newValue.startsWith("@"))
                newValue = "";
            else if (newValue.length() > 0 && !newValue.startsWith("@")) {
                newValue = "@" + newValue;
            }
        }
        return newValue;
    }

    /**
     * Used for both saving and restoring, so any change to the key makes restoreState miss values
     * saved with the old key.
     */
    private static String bundleKey(ContactFieldType type) {
        return "CONATCT_CONTAINER_BUNDLE_" + type.name();
    }

    // Index of the first row whose field type comes after the given one, or -1.
    private int findInsertIndex(ContactFieldType field) {
        int result = -1;
        int cnt = container.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = container.getChildAt(i);
            if (child instanceof TableRow) {
                TableRow row = (TableRow) child;
                ContactFieldType rowType = (ContactFieldType) row.getTag();
                int weight = field.ordinal() - rowType.ordinal();
                if (weight < 0) {
                    result = i;
                    break;
                }
            }

        }
        return result;
    }

    /**
     * Sets every non-tagline row to IME_ACTION_NEXT and removes its editor action listener,
     * including an email row's AutoCompleteEditorListener; addField calls this before making a new
     * last row the done row.
     */
    private void resetImeOptions() {
        int cnt = container.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = container.getChildAt(i);
            if (child instanceof TableRow) {
                TableRow row = (TableRow) child;
                ContactFieldType fieldType = (ContactFieldType) row.getTag();
                if (fieldType != null && fieldType != ContactFieldType.TAGLINE) {
                    EditText textEntry = getEditText(row, fieldType);
                    textEntry.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    textEntry.setOnEditorActionListener(null);
                }
            }

        }

    }

}
