/*
 * Email field that proposes a completion and draws the missing tail in grey after the typed text.
 * A text watcher drives findAddress, which runs each lookup on one background thread and cancels
 * the previous one. suggestDomain completes the part after the last '@' from the domains array,
 * and setSuggestion keeps only the tail beyond the typed text. A tap accepts a visible suggestion,
 * and the executor is shut down on detach and recreated on reattach.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.evernote.hello.R;
import com.evernote.sdk.util.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class EmailSuggestionViewV2 extends EditText {
  public static final String TAG = EmailSuggestionViewV2.class.getSimpleName();

  private Paint suggestionPaint;

  boolean suggestionVisible;
  String suggestion;

  /**
   * One thread, so lookups run one at a time in submission order.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();
  Future pendingLookup;

  private String[] domains;

  boolean searchInAddressbook = true;

  private TextWatcher textWatcher = new EmailSuggestionWatcher(this);

  public EmailSuggestionViewV2(Context context) {
    super(context);
    init();
  }

  public EmailSuggestionViewV2(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public EmailSuggestionViewV2(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A shut-down executor rejects new tasks, so the one stopped in onDetachedFromWindow is
    // replaced.
    if (executor.isShutdown()) {
      executor = Executors.newSingleThreadExecutor();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // shutdownNow interrupts a running lookup; the future is dropped so findAddress does not
    // cancel a stale task.
    executor.shutdownNow();
    pendingLookup = null;
    super.onDetachedFromWindow();
  }

  private void init() {
    addTextChangedListener(textWatcher);

    domains = getResources().getStringArray(R.array.domains);
  }

  final void findAddress(String identifier) {
    // Check if the view is focused
    if (StringUtils.isBlank(identifier) || !hasFocus()) {
      // Only the flag is cleared: a lookup already running is not cancelled and no redraw is
      // requested.
      suggestionVisible = false;
    } else {
      // Find suggestion if any
      if (pendingLookup != null) {
        pendingLookup.cancel(true);
      }

      pendingLookup = executor.submit(new EmailLookupTask(this, identifier));
    }
  }

  final String suggestDomain(String identifier) {
    int atSign;
    String suggestion = null;
    if ((atSign = identifier.lastIndexOf("@")) > 0 && identifier.length() > atSign + 1) {
      String domain = identifier.substring(atSign + 1);
      for (String suggestedDomain : domains) {
        if (suggestedDomain.startsWith(domain)) {
          suggestion = identifier.substring(0, atSign + 1) + suggestedDomain;
          break;
        }
      }
    }
    return suggestion;
  }

  final void setSuggestion(String suggestedIdentifier) {
    // Check if suggestion was found
    if (suggestedIdentifier != null) {
      int oldLength = length();
      if (suggestedIdentifier.length() > oldLength) {
        this.suggestion = suggestedIdentifier.substring(oldLength);
        // postInvalidate below schedules the redraw and may be called from any thread.
        suggestionVisible = true;
        // Draw suggestion
        postInvalidate();
        return;
      }
    }

    suggestionVisible = false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean result = super.onTouchEvent(event);
    // Checked after EditText has handled the touch, on finger lift only.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      if (suggestionVisible && length() > 0) {
        autoCompleteText();
      }
    }

    return result;
  }

  public void setSearchInAddressbook(boolean search) {
    searchInAddressbook = search;
  }

  public String getIntrisicText() {
    return getText().toString();
  }

  /**
   * Accept suggestion.
   */
  public boolean autoCompleteText() {
    boolean result = false;

    suggestionVisible = false;

    // Check if suggestion was defined
    if (suggestion != null) {
      result = true;
      // setText fires the text watcher again with the completed text.
      setText(getText() + suggestion);
    } else {
      // Without a suggestion the text is set to itself, and the cursor still moves to the end.
      setText(getText());
    }

    suggestion = null;

    // Put cursor to the end of edittext
    setSelection(length());

    return result;
  }

  /**
   * Methods overrides
   */

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (suggestionPaint == null) {
      // Copied from the text paint on first draw, so size and typeface match the typed text and
      // only the colour differs.
      suggestionPaint = new Paint(getPaint());
      suggestionPaint.setColor(getResources().getColor(R.color.light_grey));
    }

    // Draw suggestion if needed
    if (suggestionVisible && suggestion != null) {
      // The tail starts where the typed text ends, at its measured width plus the left padding, on
      // the same baseline.
      int left = (int) (getPaint().measureText(getText().toString()) + getPaddingLeft());

      // Draw suggestion
      canvas.drawText(suggestion, left, getBaseline(), suggestionPaint);
    }
  }
}
