/*
 * Text field with a clear button drawn as its right compound drawable. The button shows while the
 * field is focused and, after each edit, only when text is present; a touch on it empties the
 * field. Left and right padding are replaced at construction with a density-scaled value.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.evernote.hello.R;

public class ClearableEditText extends EditText {

  private Drawable clearDrawable;
  private boolean clearVisible;
  private int clearIconWidth;

  private int paddingLeft;
  private int paddingTop;
  private int paddingRight;
  private int paddingBottom;
  private int sidePadding;

  public ClearableEditText(Context context) {
    super(context);
    initClearDrawable();
  }

  public ClearableEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    initClearDrawable();
  }

  public void initClearDrawable() {
    clearDrawable = getResources().getDrawable(R.drawable.capture_btn_clear);
    clearIconWidth = clearDrawable.getIntrinsicWidth();

    final float density = getResources().getDisplayMetrics().density;

    // 7 dp in pixels: a density of 2.0 gives 14 px for left and right, while top and bottom keep
    // the padding from XML.
    sidePadding = (int)(7*density);

    paddingLeft = sidePadding;
    paddingTop = getPaddingTop();
    paddingRight = sidePadding;
    paddingBottom = getPaddingBottom();

    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
  }

  private void setClearDrawableVisible(boolean visible) {
    clearVisible = visible;
    if (visible) {
      setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
    } else {
      setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    if ((text.length() > 0) && hasFocus()) {
      setClearDrawableVisible(true);
    } else {
      setClearDrawableVisible(false);
    }
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
    // Shown on any focus gain, even with empty text; the next text change hides it if the field is
    // still empty.
    setClearDrawableVisible(focused);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean result = false;
    // Only x is tested. While the button shows, any touch in the rightmost clearIconWidth pixels
    // clears the text and is consumed without reaching EditText: with width 400 and icon 48, x
    // above 352 clears.
    if (clearVisible && ((int) event.getX() > getWidth() - clearIconWidth)) {
      setText(null);
      setClearDrawableVisible(false);
      result = true;
    } else {
      result = super.onTouchEvent(event);
    }
    return result;
  }
}
