/*
 * Draws merchant markers on the map and shows one shared popup for the tapped marker. Items live
 * in the map activity's markers list, which size and createItem read, so changes to that list must
 * go through addItem or be followed by populate. The popup is inflated once and added to the
 * MapView as a hidden child. onTap fills, positions and shows it, and a tap on the map that is not
 * a drag hides it again. The popup's buttons hand off to the directions and merchant-details
 * listeners, which read the merchant id back from the popup's text.
 */
package com.dalverix.freedomdeals.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalverix.freedomdeals.R;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

final class MerchantOverlay extends ItemizedOverlay {
	final AccessMapActivity mapActivity;
	View popupView;
	/**
	 * Last touch position, used to tell a drag from a plain tap; dragged is set when a move lands
	 * somewhere new.
	 */
	int downX = 0;
	int downY = 0;
	boolean dragged;

  public MerchantOverlay(final AccessMapActivity map, final Drawable defaultMarker) {
    // boundCenterBottom anchors each marker's bottom centre on its map point.
    super(boundCenterBottom(defaultMarker));
    mapActivity = map;
    final MapView mapView = (MapView) map.findViewById(R.id.mapview);
    final LayoutInflater inflater = (LayoutInflater) map.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.popupView = inflater.inflate(R.layout.dialog_with_text, mapView, false);  
    popupView.setVisibility(View.GONE);
    View directions = popupView.findViewById(R.id.map_popup_get_directions);
    directions.setOnClickListener(new DirectionsClickListener(this, map));
    popupView.findViewById(R.id.map_popup_show_merchant).setOnClickListener(new MerchantDetailsClickListener(this, map));
    // These initial params only place the hidden popup; onTap replaces them with params tied to
    // the tapped item's GeoPoint.
    final MapView.LayoutParams offsetViewLp = new MapView.LayoutParams( 0 , 0, 0, 0 , MapView.LayoutParams.BOTTOM_CENTER);
    mapView.addView(this.popupView, offsetViewLp);  
  }
  
  public final void addItem(final OverlayItem item) {
	  mapActivity.markers.add(item);
	  // populate must run after the list changes so ItemizedOverlay re-reads the items through
	  // createItem. The last focused index is reset first so no stale index survives.
	  this.setLastFocusedIndex(-1);
	  this.populate();
  }
  
  @Override
  public final int size() {
	  return mapActivity.markers.size();
  }
  
  @Override
  protected final OverlayItem createItem(final int i) {
    return mapActivity.markers.get(i);
  }
  
  @Override
  protected final boolean onTap(final int i) {
	  boolean tapped = false;
	  int size = this.size();
	  // With no markers the tap is not handled and false is returned.
	  if (size != 0) {
		  final OverlayItem item = mapActivity.markers.get(i);
		  
		  // Setting a click listener makes the popup clickable, so touches on it are consumed
		  // instead of reaching the map.
		  this.popupView.setOnClickListener(new NoOpClickListener(this));
		  
		  // The merchant id is stored in a text view so the button listeners can read it back;
		  // items that are not a MerchantOverlayItem leave the previous id there.
		  if ((item instanceof MerchantOverlayItem)) {
			  ((TextView)this.popupView.findViewById(R.id.merchant_id)).setText("" + ((MerchantOverlayItem)item).getMerchantId());
		  }
		  ((TextView)this.popupView.findViewById(R.id.merchant_name)).setText(item.getTitle());
		  ((TextView)this.popupView.findViewById(R.id.offer_name)).setText(item.getSnippet());
		  
		  MapView.LayoutParams layoutParams = new MapView.LayoutParams( 
		            MapView.LayoutParams.WRAP_CONTENT, 
		            MapView.LayoutParams.WRAP_CONTENT,
		            item.getPoint(), 
		            0, 0, 
		            MapView.LayoutParams.BOTTOM_CENTER); 
		  this.popupView.setLayoutParams(layoutParams); 
		  
		  // The marker titled with the current_location string gets no details or directions
		  // buttons.
		  if (item.getTitle().equals(mapActivity.getString(R.string.current_location))) {
			 this.popupView.findViewById(R.id.map_popup_show_merchant).setVisibility(View.GONE);
			 this.popupView.findViewById(R.id.map_popup_get_directions).setVisibility(View.GONE);
		  } else {
			  this.popupView.findViewById(R.id.map_popup_show_merchant).setVisibility(View.VISIBLE);
			  this.popupView.findViewById(R.id.map_popup_get_directions).setVisibility(View.VISIBLE);
		  }
		  
		  this.popupView.setVisibility(View.VISIBLE);  
		  tapped = true;
	  }
	  return tapped;
  }
  
  @Override
  public final boolean onTouchEvent(final MotionEvent event, final MapView mapView) {            
      final int action = event.getAction();

      if(action == MotionEvent.ACTION_DOWN) {
          downX = (int) event.getX();
          downY =  (int) event.getY();
      }
      
      if(action == MotionEvent.ACTION_MOVE) {
        int moveX = (int) event.getX();
        int moveY = (int) event.getY();
        
        // Any movement since the last event marks a drag. For example, a touch down at (100,200)
        // followed by a move to (104,200) sets dragged, so lifting the finger leaves the popup
        // open.
        if (moveX != downX || moveY!= downY) {
              downX = moveX;
              downY = moveY;
              dragged = true;
          }
      }

      if (action == MotionEvent.ACTION_UP)  {
          if (!dragged) {
             this.hidePopup();
          }
          dragged = false;
      }

      // Returning false leaves the event to the map, so panning and taps still work.
      return false;

  }

  public final void hidePopup() {
	    if (this.popupView != null) {
	    	this.popupView.setVisibility(View.GONE);  
	    }
  }
}
