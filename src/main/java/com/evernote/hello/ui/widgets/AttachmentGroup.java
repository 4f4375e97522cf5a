/*
 * Shows one child per adapter item, stacked vertically, without scrolling or recycling. setAdapter
 * registers an observer and creates or rebinds the children. onMeasure sizes the group to the
 * resolved screen width and the sum of the child heights, and onLayout stacks the children top to
 * bottom at full width. The screen width is read once, at construction.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class AttachmentGroup extends ViewGroup {

  private BaseAdapter adapter;
  private DataSetObserver observer;
  private int lastCount;
  private int lastWidth;
  private int lastHeight;
  private int screenWidth;

  public AttachmentGroup(Context context) {
    super(context);
    init();
  }

  public AttachmentGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public AttachmentGroup(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    calculateItemSize();
  }

  private void calculateItemSize() {
    screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
  }

  /**
   * The adapter must not be null, since it is dereferenced here and in updateViews. The old
   * observer is removed first so a replaced adapter no longer drives this group.
   */
  public void setAdapter(BaseAdapter adapter) {
    if (this.adapter != null) {
      this.adapter.unregisterDataSetObserver(observer);
    }
    this.adapter = adapter;
    observer = new AttachmentGroupObserver(this);
    this.adapter = adapter;
    this.adapter.registerDataSetObserver(observer);
    updateViews();
    requestLayout();
  }

  /**
   * Existing children are passed as convertView and the view getView returns for them is not
   * added, so the adapter must fill the given view in place. Children beyond the adapter's count
   * stay attached.
   */
  final void updateViews() {
    int nViews = getChildCount();
    int nAdapterViews = adapter.getCount();
    for (int i = 0; i < nAdapterViews; i++) {
      if (i < nViews) {
        adapter.getView(i, getChildAt(i), AttachmentGroup.this);
      } else {
        addView(adapter.getView(i, null, AttachmentGroup.this));
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (adapter == null) {
      setMeasuredDimension(0, 0);
    } else {
      int nAdapterViews = adapter.getCount();

      // Avoid useless measurement computing
      if (nAdapterViews == lastCount) {
        setMeasuredDimension(lastWidth, lastHeight);
      }
      lastCount = nAdapterViews;

      // Scale the group to max width
      int width = resolveSize(screenWidth, widthMeasureSpec);
      // Width from resolveSize with a 720 px screen: an AT_MOST 300 spec gives 300, an EXACTLY 500
      // spec gives 500, and UNSPECIFIED gives 720. Children are measured with the group's own
      // specs.
      measureChildren(widthMeasureSpec, heightMeasureSpec);

      // Scale the height
      int totalHeight = 0;
      // Only the first getCount children are summed, the same ones onLayout places.
      for (int i = 0; i < nAdapterViews; i++) {
        View child = getChildAt(i);
        totalHeight += child.getMeasuredHeight();
      }

      lastWidth = width;
      lastHeight = totalHeight;
      setMeasuredDimension(width, totalHeight);
    }

  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (adapter != null) {
      int nAdapterViews = adapter.getCount();
      int childTop = 0;
      int childBottom = 0;
      // Each child's top is the previous child's bottom, so heights 40 and 60 place the children
      // at 0–40 and 40–100.
      for (int i = 0; i < nAdapterViews; i++) {
        View child = getChildAt(i);
        childBottom += child.getMeasuredHeight();
        // Update bounds
        child.layout(0, childTop, getMeasuredWidth(), childBottom);
        childTop = childBottom;
      }
    }
  }
}
