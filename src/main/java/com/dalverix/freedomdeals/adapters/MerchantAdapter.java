/*
 * Renders favourite merchants as rows showing a logo, a decoded name, the address, the best offer,
 * a shortened distance in miles and a count of further offers. Each call inflates a new row from
 * the merchant_item layout. It always shows the distance-and-more block and hides the
 * more-locations button.
 */
package com.dalverix.freedomdeals.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.objects.AsyncImageView;
import com.dalverix.freedomdeals.objects.FavoriteMerchant;

import java.net.URLDecoder;
import java.util.ArrayList;

public final class MerchantAdapter extends BaseAdapter
{
  private ArrayList items;

  public MerchantAdapter(ArrayList items)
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
    LinearLayout row = (LinearLayout)((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.merchant_item, parent, false);
    FavoriteMerchant favorite = (FavoriteMerchant)this.items.get(position);
    AsyncImageView icon = (AsyncImageView)row.findViewById(R.id.merchant_icon);
    icon.loadImage("http://media.example" + favorite.merchant.logoName);
    icon.setBackgroundColor(Color.WHITE);
    ((TextView)row.findViewById(R.id.merchant_name)).setText(Html.fromHtml(URLDecoder.decode(favorite.merchant.locationName)));
    ((TextView)row.findViewById(R.id.merchant_address)).setText(favorite.merchant.formatAddress());
    ((TextView)row.findViewById(R.id.merchant_offer)).setText(favorite.merchant.bestOffer);
    TextView distanceView = (TextView)row.findViewById(R.id.merchant_distance);
    String distance = favorite.merchant.distance;
    // Keeps one decimal place: "12.75" becomes "12.7" and then "12.7 Miles". A value without a dot
    // is used whole, and null becomes empty text with no unit.
    if ((distance != null) && (distance.indexOf(".") != -1))
      distance = distance.substring(0, 2 + distance.indexOf("."));
    else if (distance == null)
      distance = "";
    if ((distance != null) && (distance.length() > 0))
      distance = distance + " Miles";
    distanceView.setText(distance);
    TextView moreView = (TextView)row.findViewById(R.id.merchant_more);
    int offerCount = favorite.merchant.numRewards;
    int discountCount = favorite.merchant.numDiscounts;
    // Discounts are added to rewards only when one of the two counts is zero or less; when both
    // are positive, only rewards count. For example, 3 rewards and 2 discounts give 3, shown as "2
    // more", while 0 rewards and 4 discounts give 4, shown as "3 more".
    if ((discountCount <= 0) || (offerCount <= 0))
      offerCount += discountCount;
    // The label shows the total minus one, and a total of one or less clears it.
    if (offerCount > 1)
    {
      int moreCount = offerCount - 1;
      Context context = parent.getContext();
      moreView.setText(moreCount + " " + context.getString(R.string.more));
    }
    else
    {
      moreView.setText("");
    }
    LinearLayout distanceAndMore = (LinearLayout)row.findViewById(R.id.distanceandmorelayout);
    LinearLayout moreLocButton = (LinearLayout)row.findViewById(R.id.moreLocButton);
    // Both are set on each bind because MerchantListAdapter inflates the same merchant_item layout
    // and may show the button instead.
    distanceAndMore.setVisibility(View.VISIBLE);
    moreLocButton.setVisibility(View.GONE);
    return row;
  }
}
