package com.dalverix.freedomdeals.adapters;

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

  public MessageAdapter(ArrayList paramArrayList)
  {
    this.items = paramArrayList;
  }

  /**
   * Redraws the list so delete buttons appear or hide at once.
   */
  public final void setEditMode(boolean paramBoolean)
  {
    this.editMode = paramBoolean;
    notifyDataSetChanged();
  }

  public final boolean isEditMode()
  {
    return this.editMode;
  }

  public final void setItems(ArrayList paramArrayList)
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
    LinearLayout localLinearLayout = (LinearLayout)((LayoutInflater)paramViewGroup.getContext().getSystemService("layout_inflater")).inflate(R.layout.message_item, paramViewGroup, false);
    Deal localDeal = (Deal)this.items.get(paramInt);
    if (this.editMode)
    {
      ((Button)localLinearLayout.findViewById(R.id.edit_delete)).setVisibility(0);
      ((Button)localLinearLayout.findViewById(R.id.edit_delete)).setTag(Integer.valueOf(paramInt + editTagOffset));
      ((Button)localLinearLayout.findViewById(R.id.edit_delete)).setOnClickListener(this.editClickListener);
    }
    else
    {
      ((Button)localLinearLayout.findViewById(R.id.edit_delete)).setVisibility(8);
    }
    // Category and title replace the merchant fields only when both are non-empty.
    if ((localDeal.title != null) && (localDeal.title.length() > 0) && (localDeal.category != null) && (localDeal.category.length() > 0))
    {
      ((TextView)localLinearLayout.findViewById(R.id.merchant_name)).setText(localDeal.category);
      ((TextView)localLinearLayout.findViewById(R.id.merchant_address)).setVisibility(8);
      ((TextView)localLinearLayout.findViewById(R.id.merchant_offer)).setText(localDeal.title);
    }
    // Unread messages are drawn bold (style 1), read ones normal (style 0).
    if (!localDeal.read)
    {
      ((TextView)localLinearLayout.findViewById(R.id.merchant_name)).setTypeface(null, 1);
      ((TextView)localLinearLayout.findViewById(R.id.merchant_offer)).setTypeface(null, 1);
    }
    else
    {
      ((TextView)localLinearLayout.findViewById(R.id.merchant_name)).setTypeface(null, 0);
      ((TextView)localLinearLayout.findViewById(R.id.merchant_offer)).setTypeface(null, 0);
    }
    AsyncImageView localAsyncImageView = (AsyncImageView)localLinearLayout.findViewById(R.id.merchant_icon);
    int i = CommonUtils.getDensityDpi() / 120;
    localAsyncImageView.setAdjustViewBounds(true);
    ViewGroup.LayoutParams localLayoutParams = localAsyncImageView.getLayoutParams();
    localLayoutParams.width = (i * 50);
    localLayoutParams.height = (i * 50);
    localAsyncImageView.setLayoutParams(localLayoutParams);
    localAsyncImageView.setBackgroundColor(-1);
    // Icon and merchant details need both details and location; otherwise the icon is hidden.
    if ((localDeal.details != null) && (localDeal.location != null))
    {
      localAsyncImageView.setVisibility(0);
      // A non-zero offerId takes data from details, zero from the location.
      if (localDeal.offerId != 0)
      {
        if (localDeal.details.merchant.logoUrl != null)
          localAsyncImageView.loadImage(localDeal.details.merchant.logoUrl);
        else if (localDeal.details.offerCouponUrl != null)
          localAsyncImageView.loadImage(localDeal.details.offerCouponUrl);
        else if (localDeal.details.offerLogoUrl != null)
          localAsyncImageView.loadImage(localDeal.details.offerLogoUrl);
        ((TextView)localLinearLayout.findViewById(R.id.merchant_name)).setText(Html.fromHtml(localDeal.details.merchant.locationName));
        ((TextView)localLinearLayout.findViewById(R.id.merchant_address)).setText(localDeal.details.merchant.formatAddress());
        ((TextView)localLinearLayout.findViewById(R.id.merchant_offer)).setText(localDeal.details.description);
        TextView localTextView2 = (TextView)localLinearLayout.findViewById(R.id.merchant_distance);
        // Distance must be computed before the distance field is read below.
        AccessActivity.instance.computeDistance(localDeal.details.merchant);
        String str = localDeal.details.merchant.distance;
        // Trims to one decimal place, e.g. "12.345" becomes "12.3".
        if ((str != null) && (str.indexOf(".") != -1))
          str = str.substring(0, 2 + str.indexOf("."));
        else if (str == null)
          str = "";
        if ((str != null) && (str.length() > 0))
          str = str + " Miles";
        localTextView2.setText(str);
      }
      else
      {
        if (localDeal.location.logoUrl != null)
          localAsyncImageView.loadImage(localDeal.location.logoUrl);
        else if (localDeal.location.logoName != null)
          localAsyncImageView.loadImage(localDeal.location.logoName);
        ((TextView)localLinearLayout.findViewById(R.id.merchant_name)).setText(localDeal.location.locationName);
        ((TextView)localLinearLayout.findViewById(R.id.merchant_address)).setText(localDeal.location.formatAddress());
        ((TextView)localLinearLayout.findViewById(R.id.merchant_offer)).setText(localDeal.location.bestOffer);
        TextView localTextView1 = (TextView)localLinearLayout.findViewById(R.id.merchant_distance);
        AccessActivity.instance.computeDistance(localDeal.location);
        String str1 = localDeal.location.distance;
        if ((str1 != null) && (str1.indexOf(".") != -1))
          str1 = str1.substring(0, 2 + str1.indexOf("."));
        else if (str1 == null)
          str1 = "";
        if ((str1 != null) && (str1.length() > 0))
          str1 = str1 + " Miles";
        localTextView1.setText(str1);
      }
    }
    else
    {
      localAsyncImageView.setVisibility(8);
    }
    return localLinearLayout;
  }
}
