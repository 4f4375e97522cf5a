/*
 * Builds one mosaic row as a FrameLayout: setData turns a list of NoteSearchResult tiles into
 * child views chosen by tile type, and onLayout places each child at its tile's bounds. Each child
 * is tagged with its tile's index in the list, and calendar badges are linked to their tile
 * through view tags, so the tile list must stay in place while the row is shown. Image tiles get a
 * CrossfadeDrawable, loaded at once or after an encounter fetch. Their child indexes are shuffled
 * and then cycled by onPoll, which asks one image tile per poll to load.
 */
package com.evernote.hello.ui.widgets.mosaic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.hello.R;
import com.evernote.hello.ui.dialog.SyncDialogBuilder;
import com.evernote.hello.ui.widgets.CrossfadeDrawable;
import com.evernote.sdk.cache.ImageLoader;
import com.evernote.sdk.encounter.EncounterFetcher;
import com.evernote.sdk.executor.PollListener;
import com.evernote.sdk.name.NameClassifier;
import com.evernote.sdk.ui.helper.NoteSearchResult;
import com.evernote.sdk.util.FontCache;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MosaicLayout extends FrameLayout implements PollListener {

    /** A log TAG */
    private static final String TAG = MosaicLayout.class.getSimpleName();

    private Context context;
    /**
     * Tile list from the last setData; onLayout looks tiles up in it by the index stored in each
     * child's tag.
     */
    private List tiles;
    /**
     * Used only for this row's own list height, set at the end of addTiles.
     */
    private int height; // row height in pixels
    /**
     * Inner offset for person and text tiles, and the left and top offset of month tiles.
     */
    private int padding;
    private int paddingLeft;
    private int paddingBottom;
    /**
     * Gray is used for person-tile summaries, blue for month-tile labels.
     */
    private int grayColor;
    private int blueColor;
    
    private Typeface titleTypeface;
    private Typeface tileTypeface;
    private Typeface subtitleTypeface;
    private Typeface dayTypeface;

    /**
     * Child indexes of the image tiles (types 1 and 2), rebuilt and shuffled on each setData; null
     * until the first setData, so onPoll must not run before it.
     */
    private List imageIndexes;
    /**
     * Position in imageIndexes of the last polled tile. It starts at -1 so the first poll takes
     * entry 0. setData does not reset it, so a reused layout carries on from its old position and
     * wraps if the new list is shorter.
     */
    private int cycleIndex = -1;

    /**
     * Layout for each screen of the Mosaic
     */
    public MosaicLayout(Context context) {
        // Fonts, pixel offsets and colors are looked up once per layout and reused on every
        // setData, since the adapter recycles layouts for new rows.
        super(context);

        this.context = context;

        tileTypeface = FontCache.getCaeciliaHeavy(context);
        titleTypeface = FontCache.getCaeciliaRoman(context);
        subtitleTypeface = FontCache.getRobotoRegular(context);
        dayTypeface = FontCache.getRobotoLight(context);

        padding = context.getResources().getDimensionPixelOffset(R.dimen.home_no_image_text_offset);
        paddingLeft = context.getResources().getDimensionPixelOffset(R.dimen.home_month_tile_offset_left);
        paddingBottom = context.getResources().getDimensionPixelOffset(R.dimen.home_month_tile_offset_bottom);
        
        grayColor = getResources().getColor(R.color.mosaic_item_gray);
        blueColor = getResources().getColor(R.color.blue_text);
    }
    
    /**
     * Populate the layout with tiles
     * @param tiles the tiles to show
     * @param height the height in pixels of this row
     * @param tileClickListener a listener that will be called on a click of a tile
     */
    public void setData(int position, ImageLoader imageLoader, List tiles, int height, TileClickListener tileClickListener,
            ButtonClickListener buttonClickListener) {

        // Save the tiles
        this.tiles = tiles;
        // The adapter passes its row's columns value here, and it becomes the row's height in
        // pixels.
        this.height = height;
        
        // The indexes of child views that are images
        imageIndexes = new ArrayList();
        // addTiles appends to imageIndexes while adding children, so the list must exist before
        // this call.
        addTiles(position, imageLoader, tileClickListener, buttonClickListener);

        // Now shuffle the indices
        if (!imageIndexes.isEmpty()) {
            // Shuffling changes only the order in which onPoll visits image tiles; for example,
            // [1, 3, 4] may become [4, 1, 3].
            Collections.shuffle(imageIndexes);
        }
    }

    /** @param position the adapter position, used as the id of this layout */
    private void addTiles(int position, ImageLoader imageLoader, TileClickListener tileClickListener,
            ButtonClickListener buttonClickListener) {

        // With no tiles the method returns before setting the id and the row's list layout params,
        // and no children are added.
        if (null == tiles) {
            // exit if there are no tiles
            return;
        }

        final int size = tiles.size();
 
        // identify this layout by its adapter position
        setId(position);

        // add the tiles
        for (int i = 0; i < size; i++) {

            // The loop index i becomes each view's tag, which is how onLayout maps the view back
            // to this tile.
            final NoteSearchResult tile = (NoteSearchResult)tiles.get(i);
            final int tileType = tile.getType();

            // By default a tile gets the photo-shadow background and a tile click handler, and
            // each case clears what it doesn't want. In the end only image, button and card tiles
            // keep the shadow, and only person, image and card tiles take tile clicks.
            boolean shadow = true;
            boolean listenClick = true;
            // Views are sized to the tile's width and height; their position comes from the tile
            // bounds in onLayout.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(tile.getWidth(), tile.getHeight());

            // create the view
            View v;

            switch (tileType) {

                case 0: // person

                    // A vertical stack: one or two title lines, then, when a summary exists, a
                    // summary line held at the bottom.
                    LinearLayout personLayout = new LinearLayout(context);
                    personLayout.setBackgroundResource(R.drawable.home_tile_text);
                    personLayout.setLayoutParams(lp);

                    personLayout.setOrientation(LinearLayout.VERTICAL);
                    personLayout.setPadding(padding, padding, padding, padding);

                    personLayout.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);

                    // PERSON Details
                    
                    String name = tile.getName();
                    String mosaic_details = tile.getDetails();
                    String encounter_details = tile.getSubtitle();

                    // Swap the details if the name is neutral
                    if (NameClassifier.isNeutral(name)) {
                        // When NameClassifier reports the name as neutral, the two detail strings
                        // change places before any further processing.
                        String tmp = mosaic_details;
                        mosaic_details = encounter_details;
                        encounter_details = tmp;
                    }

                    // If the two details join into a non-null result, it is split as an email
                    // address and both halves replace the details; a null join or a null split
                    // leaves them unchanged.
                    String joined_details = StringUtils.joinValidEmail(mosaic_details, encounter_details);
                    if (null != joined_details) {
                        String[] parts = StringUtils.splitEmailAddress(joined_details);
                        if (null != parts) {
                            mosaic_details = parts[0];
                            encounter_details = parts[1];
                        }
                    }
                    
                    // The name itself is split into the two detail lines only when both details
                    // are still blank and the name matches the email pattern.
                    if (StringUtils.isBlank(mosaic_details) &&
                            StringUtils.isBlank(encounter_details) && null != name && Patterns.EMAIL_ADDRESS.matcher(name).matches()) {
                        // Split the name when it is an email address
                        String[] parts = StringUtils.splitEmailAddress(name);
                        if (null != parts) {
                            mosaic_details = parts[0];
                            encounter_details = parts[1];
                        }
                    }
                    
                    LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // Two lines need both details; if either is blank, the tile shows the name
                    // alone on one line.
                    if (StringUtils.isBlank(mosaic_details) || StringUtils.isBlank(encounter_details)) {
                        TextView tv = new TextView(context);
                        tv.setLayoutParams(tlp);
                        tv.setText(tile.getName());
                        tv.setTextColor(Color.WHITE);
                        tv.setTypeface(titleTypeface);
                        tv.setTextSize(15);
                        tv.setSingleLine();
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        tv.setBackgroundDrawable(null);
                        tv.setClickable(false);
                        personLayout.addView(tv);
                    } else {
                        TextView tv = new TextView(context);
                        tv.setLayoutParams(tlp);
                        tv.setText(mosaic_details);
                        tv.setTextColor(Color.WHITE);
                        tv.setTypeface(titleTypeface);
                        tv.setTextSize(15);
                        tv.setSingleLine();
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        tv.setBackgroundDrawable(null);
                        tv.setClickable(false);
                        personLayout.addView(tv);

                        tv = new TextView(context);
                        tv.setLayoutParams(tlp);
                        tv.setText(encounter_details);
                        tv.setTextColor(Color.WHITE);
                        tv.setTypeface(titleTypeface);
                        tv.setTextSize(15);
                        tv.setSingleLine();
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        tv.setBackgroundDrawable(null);
                        tv.setClickable(false);
                        personLayout.addView(tv);
                    }
                    
                    // Add summary widget
                    if (null != tile.getSummary()) {
                        // Add weight layout
                        View weightView = new View(context);
                        // A zero-sized view with weight 1 takes all spare height in the vertical
                        // layout, which pushes the summary line to the bottom of the tile.
                        LinearLayout.LayoutParams weightLayoutParams = new LinearLayout.LayoutParams(0, 0);
                        weightLayoutParams.weight = 1;
                        weightView.setLayoutParams(weightLayoutParams);
                        personLayout.addView(weightView);
                        
                        // Add layout params
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        
                        TextView tv = new TextView(context);
                        tv.setLayoutParams(llp);
                        tv.setSingleLine();
                        tv.setText(tile.getSummary());
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        tv.setClickable(false);
                        tv.setTextColor(grayColor);
                        tv.setTypeface(subtitleTypeface);
                        tv.setTextSize(12);
                        tv.setCompoundDrawablePadding(5);
                        // The contact placeholder is drawn to the left of the summary text, 5
                        // pixels from it.
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.contact_placeholder_mosaic, 0, 0, 0);
                        personLayout.addView(tv);
                    }

                    v = personLayout;
                    // Person tiles keep their text background, so no shadow is set over it; clicks
                    // still go to the tile listener.
                    shadow = false;
                    break;
                    
                case 1: // image types
                case 2:

                    ImageView pinsImageView = new ImageView(context);
                    pinsImageView.setLayoutParams(lp);
                    pinsImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                    // Pictures already on the tile are shown at once. Otherwise an encounter fetch
                    // runs, and ImageLoadCallback later either stores the pictures and starts the
                    // image or shows a placeholder, on the main thread.
                    List pins = tile.getPictures();
                    if (tile.getPicturesPresent() && pins != null && pins.size() > 0) {
                        // IMAGE pin list present
                        loadTileImage(imageLoader, tile, pinsImageView);
                    } else {
                        // encounters and pins list query
                        EncounterFetcher.fetchEncounters(tile.getItemId(), true,
                                new ImageLoadCallback(this, tile, pinsImageView, imageLoader));
                    }

                    // Taken before addView, the child count equals the index this view is about to
                    // get, counting badges added for earlier tiles. The index is kept even while a
                    // fetch is pending; onPoll checks for a CrossfadeDrawable before using it.
                    imageIndexes.add(getChildCount());
                    v = pinsImageView;
                    break;

                case 3: // month tile

                    LinearLayout monthLayout = new LinearLayout(context);
                    SyncDialogBuilder.styleView(monthLayout);
                    monthLayout.setLayoutParams(lp);
                    monthLayout.setOrientation(LinearLayout.VERTICAL);
                    // The month offsets go on the right and bottom, where the bottom-right gravity
                    // places the text.
                    monthLayout.setPadding(padding, padding, paddingLeft, paddingBottom);
                    monthLayout.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
                    monthLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

                    // A count of zero or less leaves the number line empty; a count of 12 shows
                    // 12.
                    String number = tile.getExtraCount() > 0 ? String.valueOf(tile.getExtraCount()) : null;
                    String label = tile.getExtra();

                    LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                    // The label line sits above the count line.
                    TextView labelTv = new TextView(context);
                    labelTv.setLayoutParams(mlp);
                    labelTv.setText(label);
                    labelTv.setTextColor(blueColor);
                    labelTv.setTypeface(dayTypeface);
                    labelTv.setTextSize(18);
                    labelTv.setSingleLine();
                    labelTv.setEllipsize(TextUtils.TruncateAt.END);
                    SyncDialogBuilder.styleView(labelTv);
                    labelTv.setGravity(Gravity.RIGHT);
                    labelTv.setClickable(false);
                    monthLayout.addView(labelTv);

                    TextView numberTv = new TextView(context);
                    numberTv.setLayoutParams(mlp);
                    numberTv.setText(number);
                    numberTv.setTextColor(Color.WHITE);
                    numberTv.setTypeface(dayTypeface);
                    numberTv.setTextSize(18);
                    numberTv.setSingleLine();
                    numberTv.setEllipsize(TextUtils.TruncateAt.END);
                    SyncDialogBuilder.styleView(numberTv);
                    numberTv.setGravity(Gravity.RIGHT);
                    numberTv.setClickable(false);
                    monthLayout.addView(numberTv);

                    v = monthLayout;
                    shadow = false;
                    // Month tiles get neither a shadow nor a tile click handler.
                    listenClick = false;
                    break;

                case 4: // text type tile

                    // Both text views fill the whole tile and overlap: the name is padded from the
                    // top edge, and the summary has bottom gravity, so it sits at the foot.
                    RelativeLayout textLayout = new RelativeLayout(context);
                    textLayout.setBackgroundResource(R.drawable.home_tile_text);
                    textLayout.setLayoutParams(lp);

                    textLayout.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);

                    // Get widget name
                    TextView nameTv = new TextView(context);
                    nameTv.setLayoutParams(lp);
                    nameTv.setText(tile.getName());
                    nameTv.setTextColor(Color.WHITE);
                    nameTv.setTypeface(tileTypeface);
                    nameTv.setTextSize(15);
                    nameTv.setSingleLine();
                    nameTv.setBackgroundDrawable(null);
                    nameTv.setGravity(Gravity.NO_GRAVITY);
                    nameTv.setPadding(padding, padding, padding, 0);
                    textLayout.addView(nameTv);

                    // Get widget summary
                    String summary = tile.getSummary();
                    if (null != summary) {
                        TextView summaryTv = new TextView(context);
                        summaryTv.setLayoutParams(lp);
                        summaryTv.setGravity(Gravity.BOTTOM);
                        // The bottom padding is a third of the offset with integer division, so an
                        // offset of 10 gives 3.
                        summaryTv.setPadding(padding, 0, padding, padding / 3);
                        summaryTv.setSingleLine();
                        summaryTv.setText(summary);
                        summaryTv.setEllipsize(TextUtils.TruncateAt.END);
                        summaryTv.setClickable(false);
                        summaryTv.setTextSize(12);
                        textLayout.addView(summaryTv);
                    }

                    v = textLayout;
                    shadow = false;
                    // Text tiles take no tile clicks.
                    listenClick = false;
                    break;
                    
                case 5: // add
                case 6: // calendar
                case 8: // search

                    // Load buttons
                    ImageButton ib = new ImageButton(context);
                    ib.setLayoutParams(lp);
                    ib.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Calendar buttons use the multi-event image when the order is above 1, which
                    // also adds a badge further down, and the single image otherwise; type 5 gets
                    // the add image.
                    int type = tile.getType();
                    if (type == 6) {
                        ib.setImageResource(tile.getOrder() > 1 ? R.drawable.home_btn_cal : R.drawable.home_btn_calsingle);
                    } else if (type == 8) {
                        ib.setImageResource(R.drawable.home_btn_search);
                    } else {
                        ib.setImageResource(R.drawable.home_btn_add);
                    }
                    
                    // Buttons report their type through ButtonClickHandler, not the tile listener,
                    // so listenClick is cleared; a null button listener makes the click do
                    // nothing.
                    ib.setOnClickListener(new ButtonClickHandler(this, buttonClickListener, type));

                    v = ib;
                    listenClick = false;
                    break;

                case 7: // empty

                    // Flagged empty tiles keep their own shadow background because shadow is
                    // cleared below; unflagged ones are a blank spacer of the tile's size.
                    if (tile.getFlagged()) {
                        // Flagged empty tiles show an image with a background shadow
                        ImageView emptyIv = new ImageView(context);
                        emptyIv.setLayoutParams(lp);                    
                        emptyIv.setScaleType(ImageView.ScaleType.FIT_XY);
                        emptyIv.setImageResource(R.drawable.home_tile_empty);
                        emptyIv.setBackgroundResource(R.drawable.home_tile_empty_shadow);
                        v = emptyIv;
                    } else {
                        // An empty tile just fills in for missing space
                        View emptyV = new View(context);
                        emptyV.setLayoutParams(lp);

                        v = emptyV;
                    }
                    
                    shadow = false;
                    listenClick = false;
                    break;
                    
                case 9: // card

                    ImageView cardIv = new ImageView(context);
                    cardIv.setLayoutParams(lp);
                    // Card images are scaled to fit inside the tile without cropping. Unlike image
                    // tiles they are not fetched when missing and are not added to imageIndexes,
                    // so onPoll never cycles them.
                    cardIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    List card_pictures = tile.getPictures();
                    if (tile.getPicturesPresent() && card_pictures != null && card_pictures.size() > 0) {
                        // Load card image into tile
                        loadTileImage(imageLoader, tile, cardIv);
                    }
                    
                    v = cardIv;
                    break;
                    
                default:
                    // An unknown type stops building the row with an exception, and the views
                    // already added for earlier tiles stay in place.
                    throw new UnsupportedOperationException("Unsupported type of " + NoteSearchResult.class.getSimpleName() + ". Type: " + tileType);
            }

            // listen to clicks unless it is a view that is non-clickable
            if (listenClick) {
                if (tileClickListener != null) {
                    final long itemId = tile.getItemId();
                    // The handler keeps the item id, this layout and the tile, so a click can
                    // report the tile's bounds within this row and its type.
                    v.setOnClickListener(new TileClickHandler(this, tileClickListener, itemId, tile));
                }
            }

            // Add a shadow background to picture tiles
            if (shadow) {
                // This replaces any background set above, which is why tiles with their own
                // background clear shadow.
                v.setBackgroundResource(R.drawable.home_tile_photo_shadow);
            }

            // Tag with the tile index
            v.setTag(R.id.tag_data_item_id, i);

            // Assume all items are visible
            v.setVisibility(VISIBLE);

            // Add it
            addView(v);

            // Calendar tiles with more than one event get a separate badge view
            if ((tile.getType() == 6) && (tile.getOrder() > 1)) {
                // The badge is added after its tile, so the FrameLayout draws it over the tile.
                addBadge(v, tile);
            }
        }

        // Let this layout take focus before its children
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);

        // Once the layout is full, it should fill the width of the screen
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, this.height));
    }
    
    /**
     * Shared by the direct load in addTiles and by ImagesLoadedRunnable after a fetch; it changes
     * the view, so it runs on the UI thread. The drawable is sized to the tile and started once
     * the view holds it.
     */
    static void loadTileImage(ImageLoader imageLoader, NoteSearchResult tile, ImageView imageView) {
        CrossfadeDrawable drawable =
                new CrossfadeDrawable(imageLoader, tile.getWidth(), tile.getHeight(), false);
        drawable.setImages(tile.getPictures());
        imageView.setImageDrawable(drawable);
        drawable.start();
    }
    
    private void addBadge(View v, NoteSearchResult event) {
        // Check to see if badge exists
        TextView badge;
        // Reuses a badge already linked to the view; otherwise creates one.
        if (v.getTag(R.id.tag_badge_view) != null) {
            badge = (TextView)v.getTag(R.id.tag_badge_view);
            badge.setVisibility(View.VISIBLE);
        } else {
            badge = new TextView(context);
            // The tag_is_badge mark makes onLayout skip this view in its tile pass, and
            // tag_badge_view lets the tile's pass place it.
            badge.setTag(R.id.tag_is_badge, true);
            v.setTag(R.id.tag_badge_view, badge);

            badge.setTextColor(context.getResources().getColor(R.color.solid_white));
            badge.setTypeface(null, Typeface.BOLD);
            // Right and bottom padding keep the count text away from the tile's corner.
            badge.setPadding(0, 0,
                    (int) context.getResources().getDimension(R.dimen.events_bage_offset_right),
                    (int) context.getResources().getDimension(R.dimen.events_bage_offset_bottom));
            addView(badge);
        }
        badge.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        // Shows the tile's order, for example 3 for an order of 3.
        badge.setText(String.valueOf(event.getOrder()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Children are placed by tile bounds, not by FrameLayout gravity or margins; the l, t, r
        // and b arguments are not used.
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View v = getChildAt(i);

            if (v.getTag(R.id.tag_is_badge) != null) {
                // skip badge view
                continue;
            }
            // get associated tile index
            final int index = (Integer)v.getTag(R.id.tag_data_item_id);
            // Every non-badge child must carry a tile index tag that is valid in the current tiles
            // list.
            NoteSearchResult result = (NoteSearchResult)tiles.get(index);
            Rect r2;
            r2 = result.getBounds();
            v.layout(r2.left, r2.top, r2.right, r2.bottom);

            if (v.getTag(R.id.tag_badge_view) != null) {
                // Layout associated badge
                View badgeView = (View)v.getTag(R.id.tag_badge_view);
                // The badge's measured size anchors it to the tile's bottom-right corner: for
                // bounds (0, 0, 200, 100) and a 30 by 20 badge, it goes at (170, 80, 200, 100).
                badgeView.layout(r2.right - badgeView.getMeasuredWidth(), r2.bottom - badgeView.getMeasuredHeight(), r2.right, r2.bottom);
            }
        }
    }

    /**
     * Steps round imageIndexes in shuffled order: for [2, 0, 5], successive calls return 2, 0, 5,
     * then 2 again. Callers must check that the list isn't empty.
     */
    private int nextImageIndex() {
        cycleIndex++;
        if (cycleIndex >= imageIndexes.size()) {
            cycleIndex = 0;
        }
        return (int)(Integer) imageIndexes.get(cycleIndex);
    }

    /** Pick a child view and inform the next CrossfadeDrawable to fade */
    @Override
    public final void onPoll() {
        // Each poll advances one image tile. Children that are not ImageViews or have no
        // CrossfadeDrawable, such as a placeholder after an empty fetch, are skipped but still use
        // up the poll.
        if (!imageIndexes.isEmpty()) {
            int i = nextImageIndex();
            View child = getChildAt(i);
            // getChildAt gives null for an index outside the current children.
            if (child != null && child instanceof ImageView) {
                ImageView iv = (ImageView)child;
                Drawable drawable = iv.getDrawable();
                if (drawable != null && drawable instanceof CrossfadeDrawable) {
                    CrossfadeDrawable cf = (CrossfadeDrawable)drawable;
                    cf.requestLoad(true);
                }
            }
        }
    }

}
