package com.dalverix.freedomdeals.adapters;

import android.content.Context;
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

/**
 * Rows for favourite merchants; always inflates a new view.
 */
public final class MerchantAdapter extends BaseAdapter
{
  private ArrayList items;

  public MerchantAdapter(ArrayList paramArrayList)
  {
    this.items = paramArrayList;
  }

  public final int getCount()
  {
    return this.items.size();
  }

  public final Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }

  public final long getItemId(int paramInt)
  {
    return paramInt;
  }

  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    LinearLayout localLinearLayout = (LinearLayout)((LayoutInflater)paramViewGroup.getContext().getSystemService("layout_inflater")).inflate(R.layout.merchant_item, paramViewGroup, false);
    FavoriteMerchant localFavoriteMerchant = (FavoriteMerchant)this.items.get(paramInt);
    AsyncImageView localAsyncImageView = (AsyncImageView)localLinearLayout.findViewById(R.id.merchant_icon);
    localAsyncImageView.loadImage("http://media.example" + localFavoriteMerchant.merchant.logoName);
    localAsyncImageView.setBackgroundColor(-1);
    ((TextView)localLinearLayout.findViewById(R.id.merchant_name)).setText(Html.fromHtml(URLDecoder.decode(localFavoriteMerchant.merchant.locationName)));
    ((TextView)localLinearLayout.findViewById(R.id.merchant_address)).setText(localFavoriteMerchant.merchant.formatAddress());
    ((TextView)localLinearLayout.findViewById(R.id.merchant_offer)).setText(localFavoriteMerchant.merchant.bestOffer);
    TextView localTextView1 = (TextView)localLinearLayout.findViewById(R.id.merchant_distance);
    String str = localFavoriteMerchant.merchant.distance;
    // Cuts to one decimal place, e.g. "3.456" becomes "3.4"; null becomes empty so no " Miles" is
    // added.
    if ((str != null) && (str.indexOf(".") != -1))
      str = str.substring(0, 2 + str.indexOf("."));
    else if (str == null)
      str = "";
    if ((str != null) && (str.length() > 0))
      str = str + " Miles";
    localTextView1.setText(str);
    TextView localTextView2 = (TextView)localLinearLayout.findViewById(R.id.merchant_more);
    int i = localFavoriteMerchant.merchant.numRewards;
    int j = localFavoriteMerchant.merchant.numDiscounts;
    // If either count is zero or less the two are summed; if both are positive only rewards count.
    if ((j <= 0) || (i <= 0))
      i += j;
    // Shows how many offers exist beyond the one listed, e.g. 4 gives "3 more".
    if (i > 1)
    {
      int k = i - 1;
      Context localContext = paramViewGroup.getContext();
      localTextView2.setText(k + " " + localContext.getString(R.string.more));
    }
    else
    {
      localTextView2.setText("");
    }
    LinearLayout localLinearLayout1 = (LinearLayout)localLinearLayout.findViewById(R.id.distanceandmorelayout);
    LinearLayout localLinearLayout2 = (LinearLayout)localLinearLayout.findViewById(R.id.moreLocButton);
    localLinearLayout1.setVisibility(0);
    localLinearLayout2.setVisibility(8);
    return localLinearLayout;
  }
}
