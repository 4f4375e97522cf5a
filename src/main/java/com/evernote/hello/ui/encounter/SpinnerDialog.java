/*
 * Shows a list of DialogOption rows inside a HelloScrollView that cannot be scrolled by hand.
 * Options, margins and the scroll listener are read in onCreateView, so addItem and the setters
 * must be called before the view is created, and options added later do not appear. Each row's
 * click goes through a SpinnerDelegateClickListener that wraps the option's own listener. Clicks
 * on the main container go to SpinnerDialogClickListener, and onResume posts SpinnerScrollRunnable
 * to the scroll view.
 */
package com.evernote.hello.ui.encounter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.hello.R;
import com.evernote.hello.ui.BaseFragment;
import com.evernote.hello.ui.widgets.DimensionsListener;
import com.evernote.hello.ui.widgets.HelloScrollView;

import java.util.ArrayList;
import java.util.List;

public class SpinnerDialog extends BaseFragment
{

    public static final String TAG = SpinnerDialog.class.getSimpleName();
    private List items;
    private ViewGroup itemsContainer;
    private int leftMargin;
    private ViewGroup mainContainer;
    HelloScrollView scrollView;
    private DimensionsListener scrollListener;
    private int topMargin;

    public SpinnerDialog()
    {
        // scrollListener starts null and is passed to the scroll view as it is if it is never set.
        scrollListener = null;
        items = new ArrayList();
    }

    private void addItemViews(LayoutInflater inflater, ViewGroup container)
    {
        // Rows appear in the order in which the options were added.
        for(DialogOption option : (List<DialogOption>) items)
        {
            // Each row is inflated without attaching it, then added to the container explicitly.
            View view = inflater.inflate(R.layout.spinner_dialog_item, container, false);
            ((TextView)view.findViewById(R.id.spinner_dialog_item_title)).setText(option.getText());
            View.OnClickListener listener = option.getListener();
            view.setOnClickListener(new SpinnerDelegateClickListener(this, listener));
            container.addView(view);
        }
    }

    public final void addItem(DialogOption option)
    {
        items.add(option);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        scrollView = (HelloScrollView)inflater.inflate(R.layout.spinner_dialog, container, false);
        scrollView.setOnScrollListener(scrollListener);
        scrollView.setScrollableManually(false);
        mainContainer = (ViewGroup)scrollView.findViewById(R.id.main_container);
        mainContainer.setOnClickListener(new SpinnerDialogClickListener(this));
        // The width comes from the spinner_dialog_width dimension in pixels and replaces the
        // layout's width for the items container.
        int width = getResources().getDimensionPixelSize(R.dimen.spinner_dialog_width);
        itemsContainer = (ViewGroup)scrollView.findViewById(R.id.items_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)itemsContainer.getLayoutParams();
        params.width = width;
        params.setMargins(0, leftMargin, topMargin, 0);
        addItemViews(inflater, itemsContainer);
        return scrollView;
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Posting defers the runnable to the scroll view's UI queue, so it runs after onResume
        // returns.
        scrollView.post(new SpinnerScrollRunnable(this));
    }

    public final void setLeftMargin(int margin)
    {
        leftMargin = margin;
    }

    public final void setScrollListener(DimensionsListener listener)
    {
        scrollListener = listener;
    }

    public final void setTopMargin(int margin)
    {
        topMargin = margin;
    }

}
