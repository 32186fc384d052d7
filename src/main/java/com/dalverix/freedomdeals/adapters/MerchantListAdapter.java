package com.dalverix.freedomdeals.adapters;

import android.content.Context;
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

/**
 * Merchant location rows; subclassed to hide the distance area.
 */
public class MerchantListAdapter extends BaseAdapter
  implements View.OnClickListener
{
  public boolean showMoreButton;
  AdapterView.OnItemClickListener itemClickListener;
  private ArrayList items;

  public MerchantListAdapter(ArrayList paramArrayList, AdapterView.OnItemClickListener paramOnItemClickListener)
  {
    this.items = paramArrayList;
    this.itemClickListener = paramOnItemClickListener;
  }

  public int getCount()
  {
    return this.items.size();
  }

  public Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }

  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    LinearLayout localLinearLayout = (LinearLayout)paramView;
    // Recycled rows are reused, so every text and visibility below is set on both branches.
    if (localLinearLayout == null)
      localLinearLayout = (LinearLayout)((LayoutInflater)paramViewGroup.getContext().getSystemService("layout_inflater")).inflate(R.layout.merchant_item, paramViewGroup, false);
    MerchantLocation localMerchantLocation = (MerchantLocation)this.items.get(paramInt);
    AsyncImageView localAsyncImageView = (AsyncImageView)localLinearLayout.findViewById(R.id.merchant_icon);
    int i = CommonUtils.getDensityDpi() / 120;
    localAsyncImageView.setAdjustViewBounds(true);
    localAsyncImageView.loadImage("http://media.example" + localMerchantLocation.logoName);
    ViewGroup.LayoutParams localLayoutParams = localAsyncImageView.getLayoutParams();
    localLayoutParams.width = (i * 50);
    localLayoutParams.height = (i * 50);
    localAsyncImageView.setLayoutParams(localLayoutParams);
    localAsyncImageView.setBackgroundColor(-1);
    TextView localTextView1 = (TextView)localLinearLayout.findViewById(R.id.merchant_name);
    String str3 = localMerchantLocation.locationName;
    if (str3 != null)
      localTextView1.setText(Html.fromHtml(URLDecoder.decode(str3)));
    else
      localTextView1.setText("");
    ((TextView)localLinearLayout.findViewById(R.id.merchant_address)).setText(localMerchantLocation.formatAddress());
    TextView localTextView2 = (TextView)localLinearLayout.findViewById(R.id.merchant_offer);
    String str2 = localMerchantLocation.bestOffer;
    if (str2 != null)
      localTextView2.setText(str2);
    else
      localTextView2.setText("");
    TextView localTextView3 = (TextView)localLinearLayout.findViewById(R.id.merchant_distance);
    // While suspended the distance is blanked.
    if (!AccessActivity.isSuspended())
    {
      String str1 = localMerchantLocation.distance;
      if ((str1 != null) && (str1.indexOf(".") != -1))
        str1 = str1.substring(0, 2 + str1.indexOf("."));
      if ((str1 != null) && (str1.length() > 0))
        str1 = str1 + " Miles";
      localTextView3.setText(str1);
    }
    else
    {
      localTextView3.setText("");
    }
    TextView localTextView4 = (TextView)localLinearLayout.findViewById(R.id.merchant_more);
    if (localMerchantLocation.numOffers > 1)
    {
      int i3 = localMerchantLocation.numOffers - 1;
      Context localContext = paramViewGroup.getContext();
      localTextView4.setText(i3 + " " + localContext.getString(R.string.more));
    }
    else
    {
      localTextView4.setText("");
    }
    TextView localTextView5 = (TextView)localLinearLayout.findViewById(R.id.merchant_add_distance);
    // Reads the distance text set above, so it must run after it; e.g. "2.3 Miles" becomes "(2.3
    // Miles)".
    if (localTextView3.getText().toString().length() > 0)
      localTextView5.setText("(" + localTextView3.getText().toString() + ")");
    else
      localTextView5.setText("");
    TextView localTextView6 = (TextView)localLinearLayout.findViewById(R.id.merchant_offer_moreoffers);
    if ((localTextView4.getText().toString().length() > 0) && (localMerchantLocation.numOffers > 1))
      localTextView6.setText(" (More offers)");
    else
      localTextView6.setText("");
    localTextView5.setVisibility(0);
    localTextView6.setVisibility(0);
    LinearLayout localLinearLayout1 = (LinearLayout)localLinearLayout.findViewById(R.id.distanceandmorelayout);
    LinearLayout localLinearLayout2 = (LinearLayout)localLinearLayout.findViewById(R.id.moreLocButton);
    // Offset 90000 is added to the position; onClick passes this tagged value on as the position
    // and the view id as the item id.
    localLinearLayout2.setTag(Integer.valueOf(90000 + paramInt));
    localLinearLayout2.setOnClickListener(this);
    // First tab hides distance and instead shows the more-locations button when enabled.
    if (AccessActivity.instance.getTabHost().getCurrentTab() == 0)
    {
      localLinearLayout1.setVisibility(8);
      if (this.showMoreButton)
      {
        if (localMerchantLocation.schemaVersion > 1)
          localLinearLayout2.setVisibility(0);
        else
          localLinearLayout2.setVisibility(4);
      }
      else
      {
        localLinearLayout2.setVisibility(8);
      }
    }
    else
    {
      localLinearLayout1.setVisibility(0);
      localLinearLayout2.setVisibility(8);
    }
    return localLinearLayout;
  }

  public void onClick(View paramView)
  {
    int i = ((Integer)paramView.getTag()).intValue();
    this.itemClickListener.onItemClick(null, paramView, i, paramView.getId());
  }
}
