package com.dalverix.freedomdeals.adapters;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.Marker;
import com.dalverix.freedomdeals.objects.Coupon;

import java.util.ArrayList;

/**
 * Coupon rows with one button per redemption type; button clicks are forwarded as item clicks.
 */
public final class CouponAdapter extends BaseAdapter
  implements View.OnClickListener
{
  Marker callbacks;
  AdapterView.OnItemClickListener itemClickListener;
  private ArrayList items;
  // Parallel to the names below: index i links a button id to its redemption type string.
  public static final int[] arrayOfInt = { R.id.offer_redeem_online, R.id.offer_redeem_phone, R.id.offer_redeem_instore, R.id.offer_redeem_instorepayment, R.id.offer_redeem_onlinepayment };
  public static final String[] arrayOfString = { "ONLINE_LINK", "PHONE_VOICE", "INSTORE_DIGITAL_COUPON", "INSTORE_PAYMENT_CARD", "ONLINE_PAYMENT_CARD" };

  public CouponAdapter(ArrayList paramArrayList, AdapterView.OnItemClickListener paramOnItemClickListener, Marker paramMarker)
  {
    this.items = paramArrayList;
    this.itemClickListener = paramOnItemClickListener;
    this.callbacks = paramMarker;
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
    // Always inflates a fresh row, so the redemption count appended to button text never piles up
    // on reuse.
    LinearLayout localLinearLayout = (LinearLayout)((LayoutInflater)paramViewGroup.getContext().getSystemService("layout_inflater")).inflate(R.layout.coupon_item, paramViewGroup, false);
    Coupon localCoupon = (Coupon)this.items.get(paramInt);
    TextView localTextView = (TextView)localLinearLayout.findViewById(R.id.offer_name);
    String str1 = localCoupon.description;
    if (str1 != null)
      localTextView.setText(str1);
    String str2 = localCoupon.redemptionType;
    int i = 0;
    Button localButton;
    while (i < arrayOfInt.length)
    {
      localButton = (Button)localLinearLayout.findViewById(arrayOfInt[i]);
      // Substring match, so redemptionType may list several types and each matching button is
      // shown.
      if (str2.indexOf(arrayOfString[i]) == -1)
        localButton.setVisibility(8);
      else
        localButton.setVisibility(0);
      // Background only applied when the whole chain of instance, group pack and image is present.
      if ((AccessActivity.instance != null) && (AccessActivity.instance.groupPack != null) && (AccessActivity.instance.groupPack.tintBotImage != null))
      {
        BitmapDrawable localBitmapDrawable = new BitmapDrawable(paramViewGroup.getContext().getResources(), AccessActivity.instance.groupPack.tintBotImage);
        localButton.setBackgroundDrawable(localBitmapDrawable);
      }
      if (localCoupon.redemptions > 0)
        localButton.setText(localButton.getText() + " (" + localCoupon.redemptions + ")");
      localButton.setClickable(true);
      localButton.setOnClickListener(this);
      // Position and type tags are read back in onClick to report which coupon was pressed.
      localButton.setTag(R.id.REDEEM_POSITION, Integer.valueOf(paramInt));
      localButton.setTag(R.id.REDEEM_TYPE, Integer.valueOf(arrayOfInt[i]));
      i++;
    }
    return localLinearLayout;
  }

  /**
   * Reports the row position with a null parent view and id 0.
   */
  public final void onClick(View paramView)
  {
    int i = ((Integer)paramView.getTag(R.id.REDEEM_POSITION)).intValue();
    this.itemClickListener.onItemClick(null, paramView, i, 0L);
  }
}
