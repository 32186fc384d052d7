package com.dalverix.freedomdeals.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.objects.AsyncImageView;
import com.dalverix.freedomdeals.objects.Deal;
import com.dalverix.freedomdeals.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Message/deal rows with an optional delete button in edit mode.
 */
public final class MessageAdapter extends BaseAdapter
{
  /**
   * Added to the position in the delete button's tag so listeners can tell it apart from other
   * tags.
   */
  public static int editTagOffset = 8700;
  public View.OnClickListener editClickListener;
  private boolean editMode;
  private ArrayList items;

  public MessageAdapter(ArrayList items)
  {
    this.items = items;
  }

  /**
   * Redraws the list so delete buttons appear or hide at once.
   */
  public final void setEditMode(boolean editMode)
  {
    this.editMode = editMode;
    notifyDataSetChanged();
  }

  public final boolean isEditMode()
  {
    return this.editMode;
  }

  public final void setItems(ArrayList items)
  {
    this.items = items;
  }

  public final int getCount()
  {
    return this.items.size();
  }

  public final Object getItem(int position)
  {
    return this.items.get(position);
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    LinearLayout row = (LinearLayout)((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.message_item, parent, false);
    Deal deal = (Deal)this.items.get(position);
    if (this.editMode)
    {
      ((Button)row.findViewById(R.id.edit_delete)).setVisibility(View.VISIBLE);
      ((Button)row.findViewById(R.id.edit_delete)).setTag(Integer.valueOf(position + editTagOffset));
      ((Button)row.findViewById(R.id.edit_delete)).setOnClickListener(this.editClickListener);
    }
    else
    {
      ((Button)row.findViewById(R.id.edit_delete)).setVisibility(View.GONE);
    }
    // Category and title replace the merchant fields only when both are non-empty.
    if ((deal.title != null) && (deal.title.length() > 0) && (deal.category != null) && (deal.category.length() > 0))
    {
      ((TextView)row.findViewById(R.id.merchant_name)).setText(deal.category);
      ((TextView)row.findViewById(R.id.merchant_address)).setVisibility(View.GONE);
      ((TextView)row.findViewById(R.id.merchant_offer)).setText(deal.title);
    }
    // Non-featured deals are drawn bold (style 1), featured ones normal (style 0).
    if (!deal.featured)
    {
      ((TextView)row.findViewById(R.id.merchant_name)).setTypeface(null, Typeface.BOLD);
      ((TextView)row.findViewById(R.id.merchant_offer)).setTypeface(null, Typeface.BOLD);
    }
    else
    {
      ((TextView)row.findViewById(R.id.merchant_name)).setTypeface(null, Typeface.NORMAL);
      ((TextView)row.findViewById(R.id.merchant_offer)).setTypeface(null, Typeface.NORMAL);
    }
    AsyncImageView icon = (AsyncImageView)row.findViewById(R.id.merchant_icon);
    int scale = CommonUtils.getDensityDpi() / 120;
    icon.setAdjustViewBounds(true);
    ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
    layoutParams.width = (scale * 50);
    layoutParams.height = (scale * 50);
    icon.setLayoutParams(layoutParams);
    icon.setBackgroundColor(Color.WHITE);
    // Icon and merchant details need both details and location; otherwise the icon is hidden.
    if ((deal.details != null) && (deal.location != null))
    {
      icon.setVisibility(View.VISIBLE);
      // A non-zero count takes data from details, zero from the location.
      if (deal.count != 0)
      {
        if (deal.details.merchant.logoUrl != null)
          icon.loadImage(deal.details.merchant.logoUrl);
        else if (deal.details.offerCouponUrl != null)
          icon.loadImage(deal.details.offerCouponUrl);
        else if (deal.details.offerLogoUrl != null)
          icon.loadImage(deal.details.offerLogoUrl);
        ((TextView)row.findViewById(R.id.merchant_name)).setText(Html.fromHtml(deal.details.merchant.locationName));
        ((TextView)row.findViewById(R.id.merchant_address)).setText(deal.details.merchant.formatAddress());
        ((TextView)row.findViewById(R.id.merchant_offer)).setText(deal.details.description);
        TextView distanceView = (TextView)row.findViewById(R.id.merchant_distance);
        // Distance must be computed before the distance field is read below.
        AccessActivity.instance.computeDistance(deal.details.merchant);
        String distance = deal.details.merchant.distance;
        // Trims to one decimal place, e.g. "12.345" becomes "12.3".
        if ((distance != null) && (distance.indexOf(".") != -1))
          distance = distance.substring(0, 2 + distance.indexOf("."));
        else if (distance == null)
          distance = "";
        if ((distance != null) && (distance.length() > 0))
          distance = distance + " Miles";
        distanceView.setText(distance);
      }
      else
      {
        if (deal.location.logoUrl != null)
          icon.loadImage(deal.location.logoUrl);
        else if (deal.location.logoName != null)
          icon.loadImage(deal.location.logoName);
        ((TextView)row.findViewById(R.id.merchant_name)).setText(deal.location.locationName);
        ((TextView)row.findViewById(R.id.merchant_address)).setText(deal.location.formatAddress());
        ((TextView)row.findViewById(R.id.merchant_offer)).setText(deal.location.bestOffer);
        TextView locationDistanceView = (TextView)row.findViewById(R.id.merchant_distance);
        AccessActivity.instance.computeDistance(deal.location);
        String locationDistance = deal.location.distance;
        if ((locationDistance != null) && (locationDistance.indexOf(".") != -1))
          locationDistance = locationDistance.substring(0, 2 + locationDistance.indexOf("."));
        else if (locationDistance == null)
          locationDistance = "";
        if ((locationDistance != null) && (locationDistance.length() > 0))
          locationDistance = locationDistance + " Miles";
        locationDistanceView.setText(locationDistance);
      }
    }
    else
    {
      icon.setVisibility(View.GONE);
    }
    return row;
  }
}
