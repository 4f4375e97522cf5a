/*
 * Map overlay with one marker that the user can drag. A touch down that hits the marker starts a
 * drag: dragItem is set and a floating drag_image view follows the finger. Each move also passes a
 * point to the activity's lookupAddress. On touch up the image is hidden and the marker item is
 * rebuilt at the drop point. dragItem is non-null only between a hitting touch down and the next
 * touch up.
 */
package com.evernote.hello;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.a_2;
import com.evernote.sdk.util.AppUtils;

final class AutoNaviDragOverlay extends a_2 {
   final EncounterLocationAutoNaviActivity activity;
   private OverlayItem dragItem = null;
   private ImageView dragImage = null;
   private Drawable dragDrawable = null;
   private int dragOffsetX = 0;
   private int dragOffsetY = 0;
   private int touchOffsetX = 0;
   private int touchOffsetY = 0;
   private OverlayItem item;

   public AutoNaviDragOverlay(EncounterLocationAutoNaviActivity activity, Drawable drawable, OverlayItem item) {
      super(drawable);
      this.activity = activity;
      this.dragDrawable = drawable;
      this.item = item;
      this.dragImage = (ImageView)activity.findViewById(R.id.drag_image);
      // These are half the image width and its full height, so the image's bottom centre sits on
      // the touch point. For example, a 40 by 60 image at (200, 300) with no grab offset gets
      // margins (180, 240).
      this.dragOffsetX = this.dragImage.getDrawable().getIntrinsicWidth() / 2;
      this.dragOffsetY = this.dragImage.getDrawable().getIntrinsicHeight();
      this.c();
   }

   protected final OverlayItem a() {
      return this.item;
   }

   public final void a(Canvas canvas, MapView mapView, boolean shadow) {
      super.a(canvas, mapView, shadow);
      this.a(this.dragDrawable);
      if(this.dragItem == null) {
         Point point = new Point();
         mapView.j().a(this.item.d(), point);
      }

   }

   /**
    * Returns 1 while no drag is in progress and 0 during a drag.
    */
   public final int b() {
      int count;
      if(this.dragItem == null) {
         count = 1;
      } else {
         count = 0;
      }

      return count;
   }

   /**
    * Replaces the marker item with one at the given point. It leaves dragItem and the floating
    * image alone.
    */
   public final void setItemPoint(GeoPoint point) {
      this.item = new OverlayItem(point, this.item.b(), "");
      this.c();
   }

   public final boolean b(MotionEvent event, MapView mapView) {
      boolean result = false;
      int action = event.getAction();
      int x = (int)event.getX();
      int y = (int)event.getY();
      boolean handled;
      // Action 0 is MotionEvent.ACTION_DOWN.
      if(action == 0) {
         this.activity.mapView.requestFocus();
         Point point = new Point(0, 0);
         this.activity.mapView.j().a(this.item.d(), point);
         handled = this.a(this.dragDrawable, x - point.x, y - point.y);
         if(handled) {
            // the marker was hit: start dragging it
            this.dragItem = this.item;
            this.c();
            // The offsets are zeroed first so the image lands exactly on the marker. They are then
            // set to the finger's distance from it, so later moves keep the same grab point.
            this.touchOffsetX = 0;
            this.touchOffsetY = 0;
            this.moveDragImage(point.x, point.y);
            this.dragImage.setVisibility(0);
            // Starting a drag clears the chosen place and the place text and makes the address
            // field unfocusable.
            this.activity.place = "";
            AppUtils.hideKeyboard(this.activity.getApplicationContext(), this.activity.addressSearchField);
            this.activity.enterPlaceField.getText().clear();
            this.activity.addressSearchField.setFocusable(false);
            this.touchOffsetX = x - point.x;
            this.touchOffsetY = y - point.y;
         }
      } else if(action == 2 && this.dragItem != null) {
         this.moveDragImage(x, y);
         handled = true;
      } else if(action == 1 && this.dragItem != null) {
         this.dragImage.setVisibility(8);
         GeoPoint dropPoint = this.activity.mapView.j().a(x - this.touchOffsetX, y - this.touchOffsetY);
         this.item = new OverlayItem(dropPoint, this.dragItem.b(), this.dragItem.c());
         this.dragItem = null;
         this.c();
         handled = true;
      } else {
         handled = false;
      }

      if(handled) {
         result = true;
      } else if(super.b(event, mapView)) {
         result = true;
      }

      return result;
   }

   private void moveDragImage(int x, int y) {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.dragImage.getLayoutParams();
      // Each move also calls lookupAddress with the point for the finger minus the grab offset.
      layoutParams.setMargins(x - this.dragOffsetX - this.touchOffsetX, y - this.dragOffsetY - this.touchOffsetY, 0, 0);
      this.dragImage.setLayoutParams(layoutParams);
      GeoPoint point = this.activity.mapView.j().a(x - this.touchOffsetX, y - this.touchOffsetY);
      this.activity.lookupAddress(point, true);
   }
}
