package com.evernote.hello.ui.widgets.mosaic;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evernote.sdk.cache.BitmapCallback;
import com.evernote.sdk.cache.ImageLoader;
import com.evernote.sdk.cache.LoadRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that shows rows of mosaic tiles
 */
public class MosaicAdapter extends BaseAdapter implements BitmapCallback {

    /** A log TAG */
    private static final String TAG = MosaicAdapter.class.getSimpleName();

    /**
     * Rows are appended in order, so a row's list position is its adapter position.
     */
    private Context context;
    private List items = new ArrayList();
    private TileClickListener tileClickListener = null;
    private ButtonClickListener buttonClickListener = null;

    private ImageLoader imageLoader;
    private Handler handler;
    
    /**
     * Create an adapter
     * 
     * @param tileClickListener an optional listener. May be null.
     */
    public MosaicAdapter(Context context, Handler handler, TileClickListener tileClickListener, ButtonClickListener buttonClickListener) {
        this.context = context;
        this.tileClickListener = tileClickListener;
        this.buttonClickListener = buttonClickListener;
        // One image loader is shared by every row this adapter binds.
        this.imageLoader = new ImageLoader(this.context);
        this.handler = handler;
    }

    /**
     * Add another row to the adapter
     * @param tiles the tiles for this row
     * @param columns the height in pixels of this row
     */
    public final void addItem(List tiles, int columns) {
        // The columns value is what getView later passes to setData as the row height in pixels.
        items.add(new MosaicRow(this, tiles, columns));
        notifyDataSetChanged();
    }

    public final void clearItems() {
        items.clear();
        // Invalidated rather than changed, since the old rows no longer exist.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return ((MosaicRow)items.get(position)).tiles;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions and don't stay stable across clearItems.
        return (long)position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // reuse or create a new layout
        MosaicLayout layout;
        if (convertView == null) {
            layout = new MosaicLayout(context);
        } else {
            layout = (MosaicLayout)convertView;
            // A recycled row must drop its old children before setData adds the new row's tiles.
            layout.removeAllViews();
        }

        // Tell it to load the tiles in this row
        MosaicRow item = (MosaicRow)items.get(position); 
        layout.setData(position, imageLoader, item.tiles, item.columns, tileClickListener, buttonClickListener);
        return layout;
    }

    /** Apply the bitmap to the associated image view on the handler's thread */
    @Override
    public final void onBitmapLoaded(LoadRequest loadRequest) {
        // The load callback may arrive on another thread, so the image view is only touched on the
        // handler's thread.
        handler.post(new ImageApplyRunnable(this, loadRequest));
    }

    static void applyBitmap(LoadRequest loadRequest) {
        loadRequest.getImageView().setImageBitmap(loadRequest.getBitmap());
    }    
}
