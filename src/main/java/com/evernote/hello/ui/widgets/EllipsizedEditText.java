/*
 * Text field that, while unfocused with text too wide to fit, draws a shortened copy ending in
 * "... " instead of the normal text. Gaining focus turns ellipsizing off and moves the cursor to
 * the end. Losing focus turns it back on only when the text is wider than the content area. While
 * ellipsizing is on, text and size changes rebuild the shortened copy and scroll callbacks are
 * dropped.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

public class EllipsizedEditText extends EditText {

  /**
   * Starts true, so the text is shortened before the field is ever focused.
   */
  private boolean ellipsizing = true;
  private String ellipsizedText;

  public EllipsizedEditText(Context context) {
    super(context);
    init();
  }

  public EllipsizedEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public EllipsizedEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {

  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    if (ellipsizing) {
      ellipsizedText = getEllipsizedText(text.toString());
    }
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
    // If the text fits, ellipsizing keeps its value, normally false after a focus, and normal
    // drawing is used.
    if (!focused) {
      String text = getText().toString();
      int width = (int) getPaint().measureText(text);
      if (width > getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) {
        ellipsizedText = getEllipsizedText(getText().toString());
        ellipsizing = true;
      }
      scrollTo(0, 0);
    } else {
      ellipsizing = false;
      setSelection(length());
    }
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    if (!ellipsizing) {
      super.onScrollChanged(l, t, oldl, oldt);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (ellipsizing) {
      ellipsizedText = getEllipsizedText(getText().toString());
    }
  }

  private String getEllipsizedText(String text) {
    if (text == null) {
      text =  "";
    } else {
      Paint paint = getPaint();
      int textLength = text.length();
      // Space left after reserving the width of "... "; if that is negative the result is empty.
      int maxWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() -
          (int)paint.measureText("... ");
      if (maxWidth < 0) {
        text = "";
      } else {
        int textWidth = (int) paint.measureText(text);
        // Shortened only when the text is at least as wide as the content area; otherwise it is
        // returned as is, without the suffix.
        if (textWidth >= getMeasuredWidth() - getPaddingLeft() - getPaddingRight() &&
            textLength != 0) {
          // First guess scales the length by the width ratio: 30 chars measuring 300 px with 180
          // px allowed gives 18. The loops below then shrink or grow the prefix one character at a
          // time to the longest that fits.
          int newLength = (int) (((double)maxWidth / (double)textWidth) * textLength);
          if (newLength == 0) {
            newLength++;
          }
          String newText = text.substring(0, newLength);
          if (paint.measureText(newText) > maxWidth) {
            while (paint.measureText(newText) > maxWidth && newLength > 0) {
              newLength--;
              newText = text.substring(0, newLength);
            }
          } else {
            while (newLength < textLength &&
                paint.measureText(text.substring(0, newLength + 1)) <= maxWidth) {
              newLength++;
              newText = text.substring(0, newLength);
            }
          }
          text = newText + "... ";
        }
      }
    }

    return text;
  }

  @Override
  public void onDraw(Canvas canvas) {
    // Bypasses TextView drawing: the background is drawn by hand, the colour is reset to the
    // default text colour and any scroll is undone.
    if (ellipsizing && length() > 0) {
      Drawable drawable = getBackground();
      if (drawable != null) {
        drawable.draw(canvas);
      }
      getPaint().setColor(getTextColors().getDefaultColor());
      if (getScrollX() != 0) {
        scrollTo(0, 0);
      }
      // Drawn at the left padding, with the baseline taken as top padding plus text size.
      canvas.drawText(ellipsizedText, getPaddingLeft(), getPaddingTop() +
          (int) getPaint().getTextSize(), getPaint());
    } else {
      super.onDraw(canvas);
    }
  }
}
