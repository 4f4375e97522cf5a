package com.evernote.hello.ui;

import android.widget.TextView;

/**
 * Callback for a text field.
 */
public interface TextFieldSelectionListener {
  /**
   * Called with the field whose IME Done action was pressed.
   */
  void onTextFieldSelected(TextView selectedText);
}
