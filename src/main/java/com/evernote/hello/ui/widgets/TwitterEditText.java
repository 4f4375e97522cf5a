package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

public class TwitterEditText extends EditText {

  public TwitterEditText(Context context) {
    super(context);
    initListeners();
  }

  public TwitterEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    initListeners();
  }

  public TwitterEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initListeners();
  }

  TextView.OnEditorActionListener editorActionListener = null;

  private void initListeners() {
    // The internal listener is registered on the superclass; external listeners are kept
    // separately in editorActionListener.
    super.setOnEditorActionListener(internalEditorActionListener);

    addTextChangedListener(new MentionTextWatcher(this));
  }

  @Override
  public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
    // Only the external listener is replaced; the internal forwarder stays registered. Passing
    // null clears the external one.
    editorActionListener = l;
  }

  private final TextView.OnEditorActionListener internalEditorActionListener = new EditorActionForwarder(this);

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
    // When focus is lost, drop a lone @ left in the field.
    if (!focused) {
      clearIfMentionOnly();
    }
  }

  @Override
  protected void onSelectionChanged(int selStart, int selEnd) {
    super.onSelectionChanged(selStart, selEnd);
    Editable text = getText();
    // If the selection becomes 0,0 and the first character is an @, move the cursor after it
    if (selStart == 0 && selEnd == 0 && hasAtSignAt(text, 0)) {
      setSelection(1);
    }
  }

  /*package*/ final void clearIfMentionOnly() {
    Editable text = getEditableText();
    // Only a field holding exactly "@" is cleared; "@a" is kept.
    if (text != null && text.length() == 1 && hasAtSignAt(text, 0)) {
      setText(null);
    }
  }

  /**
   * Returns false when index is at or past the end, instead of throwing.
   */
  static boolean hasAtSignAt(Editable text, int index) {
    return text.length() > index && text.charAt(index) == '@';
  }
}
