/*
 * Mirrors its checked state onto its contents. After inflation it collects every Checkable and
 * TextView descendant. setChecked and toggle then update each Checkable and switch each plain
 * TextView between Roboto bold when checked and Roboto regular otherwise. Views added after
 * inflation are not collected.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.sdk.util.FontCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckableLayout extends LinearLayout implements Checkable {

  private boolean checked;
  private List children;

  public CheckableLayout(Context context) {
    super(context);
    init();
  }

  public CheckableLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    checked = false;
    children = new ArrayList();
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public void setChecked(boolean checked) {
    this.checked = checked;
    Iterator iterator = children.iterator();
    while (iterator.hasNext()) {
      View child = (View) iterator.next();
      // Checkable is tested first, so a view that is both gets setChecked, not a font change.
      // Every other entry is a TextView, since collectCheckables admits only those two kinds, so
      // the cast holds.
      if (child instanceof Checkable) {
        ((Checkable) child).setChecked(checked);
      } else {
        if (checked) {
          ((TextView) child).setTypeface(FontCache.getRobotoBold(getContext()));
        } else {
          ((TextView) child).setTypeface(FontCache.getRobotoRegular(getContext()));
        }
      }
    }
  }

  @Override
  public void toggle() {
    checked = !checked;
    Iterator iterator = children.iterator();
    while (iterator.hasNext()) {
      View child = (View) iterator.next();
      // Each Checkable is toggled on its own instead of being set to the new value, so a child
      // already out of step with this layout stays out of step.
      if (child instanceof Checkable) {
        ((Checkable) child).toggle();
      } else {
        if (checked) {
          ((TextView) child).setTypeface(FontCache.getRobotoBold(getContext()));
        } else {
          ((TextView) child).setTypeface(FontCache.getRobotoRegular(getContext()));
        }
      }
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    final int childCount = getChildCount();
    for (int index = 0; index < childCount; ++index) {
      View child = getChildAt(index);

      collectCheckables(child);
    }
  }

  private void collectCheckables(View child) {
    // A view group that is itself Checkable is added and also searched below, so both it and its
    // descendants are updated.
    if (child instanceof Checkable) {
      children.add(child);
    } else if (child instanceof TextView) {
      children.add(child);
    }

    if (child instanceof ViewGroup) {
      ViewGroup parent = (ViewGroup) child;
      int childCount = parent.getChildCount();
      for (int i = 0; i < childCount; ++i) {
        View grandchild = parent.getChildAt(i);

        collectCheckables(grandchild);
      }
    }
  }
}
