/*
 * Binds MerchantLocation items into merchant_item rows, reusing convertView, and fills in the
 * logo, name, address, best offer, distance and remaining-offer count. It also sets parenthesised
 * copies of the distance and a "More offers" note. Which footer shows depends on the host
 * activity's current tab and on showMoreButton: on tab 0 the more-locations button may appear, and
 * on other tabs the distance block does. The adapter handles that button's clicks and forwards
 * them to the item click listener.
 */
package com.dalverix.freedomdeals.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.objects.AsyncImageView;
import com.dalverix.freedomdeals.objects.MerchantLocation;
import com.dalverix.freedomdeals.utils.CommonUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

public class MerchantListAdapter extends BaseAdapter
  implements View.OnClickListener
{
  /**
   * Set by the owner, and used only on tab 0, where it decides whether the more-locations button
   * is shown at all.
   */
  public boolean showMoreButton;
  AdapterView.OnItemClickListener itemClickListener;
  private ArrayList items;

  public MerchantListAdapter(ArrayList items, AdapterView.OnItemClickListener itemClickListener)
  {
    this.items = items;
    this.itemClickListener = itemClickListener;
  }

  public int getCount()
  {
    return this.items.size();
  }

  public Object getItem(int position)
  {
    return this.items.get(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Rows are recycled, so every view below is assigned in each branch to avoid keeping text or
    // visibility from an earlier item.
    LinearLayout row = (LinearLayout)convertView;
    if (row == null)
      row = (LinearLayout)((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.merchant_item, parent, false);
    MerchantLocation merchant = (MerchantLocation)this.items.get(position);
    AsyncImageView icon = (AsyncImageView)row.findViewById(R.id.merchant_icon);
    // Integer density steps as elsewhere: 240 dpi gives scale 2 and a 100-pixel square.
    int scale = CommonUtils.getDensityDpi() / 120;
    icon.setAdjustViewBounds(true);
    icon.loadImage("http://media.example" + merchant.logoName);
    ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
    layoutParams.width = (scale * 50);
    layoutParams.height = (scale * 50);
    icon.setLayoutParams(layoutParams);
    icon.setBackgroundColor(Color.WHITE);
    TextView nameView = (TextView)row.findViewById(R.id.merchant_name);
    String name = merchant.locationName;
    if (name != null)
      nameView.setText(Html.fromHtml(URLDecoder.decode(name)));
    else
      nameView.setText("");
    ((TextView)row.findViewById(R.id.merchant_address)).setText(merchant.formatAddress());
    TextView offerView = (TextView)row.findViewById(R.id.merchant_offer);
    String bestOffer = merchant.bestOffer;
    if (bestOffer != null)
      offerView.setText(bestOffer);
    else
      offerView.setText("");
    TextView distanceView = (TextView)row.findViewById(R.id.merchant_distance);
    // While the activity reports it is suspended, the distance is blanked, and that empty text
    // also clears the parenthesised copy further down.
    if (!AccessActivity.isSuspended())
    {
      String distance = merchant.distance;
      // Cuts to one decimal, so "0.843" becomes "0.8" and then "0.8 Miles".
      if ((distance != null) && (distance.indexOf(".") != -1))
        distance = distance.substring(0, 2 + distance.indexOf("."));
      if ((distance != null) && (distance.length() > 0))
        distance = distance + " Miles";
      distanceView.setText(distance);
    }
    else
    {
      distanceView.setText("");
    }
    TextView moreView = (TextView)row.findViewById(R.id.merchant_more);
    // A numOffers of 4 shows "3 more", and 1 or fewer clears the label.
    if (merchant.numOffers > 1)
    {
      int moreCount = merchant.numOffers - 1;
      Context context = parent.getContext();
      moreView.setText(moreCount + " " + context.getString(R.string.more));
    }
    else
    {
      moreView.setText("");
    }
    TextView addDistanceView = (TextView)row.findViewById(R.id.merchant_add_distance);
    if (distanceView.getText().toString().length() > 0)
      addDistanceView.setText("(" + distanceView.getText().toString() + ")");
    else
      addDistanceView.setText("");
    TextView moreOffersView = (TextView)row.findViewById(R.id.merchant_offer_moreoffers);
    // Depends on moreView having been set above, so these two steps must stay in this order.
    if ((moreView.getText().toString().length() > 0) && (merchant.numOffers > 1))
      moreOffersView.setText(" (More offers)");
    else
      moreOffersView.setText("");
    addDistanceView.setVisibility(View.VISIBLE);
    moreOffersView.setVisibility(View.VISIBLE);
    LinearLayout distanceAndMore = (LinearLayout)row.findViewById(R.id.distanceandmorelayout);
    LinearLayout moreLocButton = (LinearLayout)row.findViewById(R.id.moreLocButton);
    // The 90000 offset travels through onClick as the position argument, so the listener gets
    // 90000 plus the row position, for example 90002 for row 2.
    moreLocButton.setTag(Integer.valueOf(90000 + position));
    moreLocButton.setOnClickListener(this);
    if (AccessActivity.instance.getTabHost().getCurrentTab() == 0)
    {
      distanceAndMore.setVisibility(View.GONE);
      if (this.showMoreButton)
      {
        // With showMoreButton on, older schema versions use INVISIBLE rather than GONE, which
        // keeps the button's space in the row.
        if (merchant.schemaVersion > 1)
          moreLocButton.setVisibility(View.VISIBLE);
        else
          moreLocButton.setVisibility(View.INVISIBLE);
      }
      else
      {
        moreLocButton.setVisibility(View.GONE);
      }
    }
    else
    {
      distanceAndMore.setVisibility(View.VISIBLE);
      moreLocButton.setVisibility(View.GONE);
    }
    return row;
  }

  public void onClick(View view)
  {
    int position = ((Integer)view.getTag()).intValue();
    // Forwards the tag value with a null parent and the button's view id as the id argument.
    this.itemClickListener.onItemClick(null, view, position, view.getId());
  }
}
