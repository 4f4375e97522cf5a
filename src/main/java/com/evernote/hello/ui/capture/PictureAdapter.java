/*
 * Adapter that turns each stored photo path of a PictureViewFragment into a padded, centred
 * ImageView scaled to the swiper's size. The item count and each view lookup read the fragment's
 * paths list while holding that list's monitor. Observer registration does nothing, so this
 * adapter never notifies views of data changes.
 */
package com.evernote.hello.ui.capture;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;

import com.evernote.sdk.util.BitmapUtils;

final class PictureAdapter implements Adapter {
    
    final PictureViewFragment fragment;
    final int padding;
    
    PictureAdapter(PictureViewFragment fragment, int padding) {
        
        this.fragment = fragment;
        this.padding = padding;
    }
    
    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        // no-op
    }
    
    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {
        // no-op
    }
    
    @Override
    public final boolean isEmpty() {
        
        // isEmpty is fixed at false, even when paths holds no entries.
        return false;
    }

    @Override
    public final boolean hasStableIds() {
        
        return false;
    }

    @Override
    public final int getViewTypeCount() {
        
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        
        ImageView image = null;
        
        // A new ImageView is built only when there is no view to reuse; a reused view keeps the
        // size, scale type and padding set here.
        if(convertView == null) {
            
            image = new ImageView(fragment.activity);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setPadding(padding, padding, padding, padding);
            
        } else {
            
            image = (ImageView)convertView;
        }
        
        // The reused view's current image goes to recycleImage before the new bitmap is loaded.
        PictureViewFragment.recycleImage(image);
        synchronized(this.fragment.paths) {
            
            // A position at or past the list size, e.g. 3 in a two-path list, leaves the image
            // without a new bitmap instead of throwing.
            if(position < this.fragment.paths.size()) {
                
                // The bitmap is scaled to the swiper's current width and height as read at this
                // moment.
                image.setImageBitmap(BitmapUtils.loadScaledBitmap(
                        (String)fragment.paths.get(position),
                        fragment.swiper.getWidth(),
                        fragment.swiper.getHeight()));
            }
        }
        
        return image;
    }

    @Override
    public final int getItemViewType(int position) {
        
        return 0;
    }

    @Override
    public final long getItemId(int position) {
        
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        
        return null;
    }

    @Override
    public final int getCount() {
        
        synchronized(fragment.paths) {
            
            return fragment.paths.size();
        }
    }
}
