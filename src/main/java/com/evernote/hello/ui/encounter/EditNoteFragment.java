/*
 * Lets the user edit an encounter's note and reports a changed note to the host activity through
 * ValueCallback.onValue, together with the encounter id. The action bar's done item saves and
 * closes the editor, and back with unsaved edits opens a confirmation dialog instead. Change
 * detection compares the editor text with initialText, which callers supply through setInitialText
 * before the view is built. The text, the initial text and the id survive recreation through the
 * saved-state bundle.
 */
package com.evernote.hello.ui.encounter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.actionbar.ActionBar;
import com.evernote.hello.actionbar.ActionItem;
import com.evernote.hello.ui.ActionBarFragment;

public class EditNoteFragment extends ActionBarFragment
{

    private static final String TAG = EditNoteFragment.class.getSimpleName();
    EditText editText;
    /**
     * -1 means no encounter id was set or restored.
     */
    private long encounterId = -1L;
    private String initialText;
    private ValueCallback listener = null;

    public EditNoteFragment()
    {
    }

    private boolean isChangedText(String text)
    {
        // With no initial text, only non-whitespace input counts as a change: "  " is unchanged
        // and "a" is changed. With initial text, any difference counts, so "abc" against "abc " is
        // a change.
        return initialText == null ? text.trim().length() > 0 : !initialText.equals(text);
    }

    private void restoreState(Bundle savedState)
    {
        initialText = savedState.getString("BUNDLE_INITIAL_TEXT");
        // Must run after editText is found in inflateContentView, because it writes into that
        // view.
        editText.setText(savedState.getString("BUNDLE_CURRENT_TEXT"));
        encounterId = savedState.getLong("BUNDLE_ENCOUNTER_ID", -1L);
    }

    private void setupActionBar()
    {
        ActionBar actionBar = getActionBar();
        // 8 is View.GONE, so the more-menu button is hidden while editing.
        actionBar.setMoreMenuButtonVisibility(8);
        ActionItem doneItem = new ActionItem(activity.getString(R.string.action_bar_done), true);
        doneItem.setOnClickListener(new SaveNoteClickListener(this));
        actionBar.addItem(doneItem);
        actionBar.setOnIconClickListener(new EditNoteToggleClickListener(this));
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setupActionBar();
        return inflateContentView(inflater, container, savedInstanceState);
    }

    final boolean hasChanges()
    {
        return isChangedText(editText.getText().toString());
    }

    @Override
    public final boolean handleBackFallback()
    {
        // Returning false lets normal back handling proceed; returning true consumes back while
        // the dialog asks about saving.
        if(!hasChanges())
        {
            return false;
        } else
        {
            showSaveDialog();
            return true;
        }
    }

    @Override
    public final void onAttach(Activity hostActivity)
    {
        super.onAttach(hostActivity);
        // Saved notes go to the host activity; if it does not implement ValueCallback, saveNote
        // never reports anything.
        if(hostActivity instanceof ValueCallback)
        {
            listener = (ValueCallback)hostActivity;
            return;
        } else
        {
            (new StringBuilder()).append(hostActivity.getLocalClassName()).append(" doesn't implement ").append(ValueCallback.class.getSimpleName()).toString();
            return;
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        ((InputMethodManager)PeopleApp.getAppContext().getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // The listener is attached before focus is requested, so the focus change that
        // requestFocus triggers reaches it.
        editText.setOnFocusChangeListener(new EditNoteFocusListener(this));
        editText.requestFocus();
    }

    final void saveNote()
    {
        if(hasChanges())
        {
            String text = editText.getText().toString();
            // With initialText "old", the input "   " is reported as "" and clears the note; with
            // initialText "", the same input returns early and nothing is reported.
            if(TextUtils.isEmpty(text.trim()))
            {
                // Whitespace-only text is saved as an empty note, but only if that is a change
                text = "";
                if(!isChangedText(""))
                    return;
            }
            if(listener != null)
                listener.onValue(encounterId, text);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        // These keys match the ones read in restoreState.
        outState.putString("BUNDLE_INITIAL_TEXT", initialText);
        outState.putString("BUNDLE_CURRENT_TEXT", editText.getText().toString());
        outState.putLong("BUNDLE_ENCOUNTER_ID", encounterId);
    }

    public final void setEncounterId(long id)
    {
        encounterId = id;
    }

    public final void setInitialText(String text)
    {
        initialText = text;
    }

    final void showSaveDialog()
    {
        (new android.app.AlertDialog.Builder(activity)).setTitle(R.string.save_note_dialog_title).setMessage(R.string.save_note_dialog_text).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.ok, new EditNoteDismissListener(this)).setNegativeButton(R.string.cancel, new EditNoteCancelListener(this)).create().show();
    }

    private View inflateContentView(LayoutInflater inflater, ViewGroup viewgroup, Bundle savedInstanceState)
    {
        // The view is inflated without attaching it to the container; the fragment machinery adds
        // the returned root.
        viewgroup = (ViewGroup)inflater.inflate(R.layout.edit_note, viewgroup, false);
        viewgroup.findViewById(R.id.back).setOnTouchListener(new EditNoteTouchListener(this));
        editText = (EditText)viewgroup.findViewById(R.id.edit);
        // Saved state takes precedence over initialText, so edits made before recreation are kept
        // rather than reset.
        if(savedInstanceState != null)
            restoreState(savedInstanceState);
        else
            editText.setText(initialText);
        return viewgroup;
    }

}
