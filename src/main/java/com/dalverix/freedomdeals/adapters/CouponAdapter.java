/*
 * Builds one row per Coupon with its description and a fixed set of redemption buttons, showing
 * only those whose type appears in the coupon's redemption string. Each button is tagged with its
 * row position and button id. The adapter handles clicks itself and forwards the position to the
 * item click listener given at construction. Button backgrounds take the group pack's tint image
 * when one is loaded.
 */
package com.dalverix.freedomdeals.adapters;

import android.content.Context;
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

public final class CouponAdapter extends BaseAdapter
  implements View.OnClickListener
{
  Marker callbacks;
  AdapterView.OnItemClickListener itemClickListener;
  private ArrayList items;
  /**
   * Parallel with redemptionTypes: the button at index i is shown only when the type string at the
   * same index is found, so the order of the two arrays must match.
   */
  public static final int[] redeemButtonIds = { R.id.offer_redeem_online, R.id.offer_redeem_phone, R.id.offer_redeem_instore, R.id.offer_redeem_instorepayment, R.id.offer_redeem_onlinepayment };
  public static final String[] redemptionTypes = { "ONLINE_LINK", "PHONE_VOICE", "INSTORE_DIGITAL_COUPON", "INSTORE_PAYMENT_CARD", "ONLINE_PAYMENT_CARD" };

  public CouponAdapter(ArrayList items, AdapterView.OnItemClickListener itemClickListener, Marker callbacks)
  {
    this.items = items;
    this.itemClickListener = itemClickListener;
    this.callbacks = callbacks;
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
    // A fresh row is inflated on each call, so the text appended below never builds up across
    // rebinds.
    LinearLayout row = (LinearLayout)((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.coupon_item, parent, false);
    Coupon coupon = (Coupon)this.items.get(position);
    TextView nameView = (TextView)row.findViewById(R.id.offer_name);
    String description = coupon.description;
    if (description != null)
      nameView.setText(description);
    String redemptionType = coupon.redemptionType;
    int i = 0;
    Button button;
    while (i < redeemButtonIds.length)
    {
      button = (Button)row.findViewById(redeemButtonIds[i]);
      // Matching is by substring, so a redemption string holding several types, such as both
      // ONLINE_LINK and PHONE_VOICE, shows both buttons.
      if (redemptionType.indexOf(redemptionTypes[i]) == -1)
        button.setVisibility(View.GONE);
      else
        button.setVisibility(View.VISIBLE);
      if ((AccessActivity.instance != null) && (AccessActivity.instance.groupPack != null) && (AccessActivity.instance.groupPack.tintBotImage != null))
      {
        BitmapDrawable background = new BitmapDrawable(parent.getContext().getResources(), AccessActivity.instance.groupPack.tintBotImage);
        button.setBackgroundDrawable(background);
      }
      // Appends the count to the layout's label: a label "Online" with 3 redemptions becomes
      // "Online (3)".
      if (coupon.redemptions > 0)
        button.setText(button.getText() + " (" + coupon.redemptions + ")");
      button.setClickable(true);
      button.setOnClickListener(this);
      button.setTag(R.id.REDEEM_POSITION, Integer.valueOf(position));
      button.setTag(R.id.REDEEM_TYPE, Integer.valueOf(redeemButtonIds[i]));
      i++;
    }
    return row;
  }

  public final void onClick(View view)
  {
    int position = ((Integer)view.getTag(R.id.REDEEM_POSITION)).intValue();
    // Only the row position is passed on, with a null parent and id 0; the pressed button's id
    // remains readable from its REDEEM_TYPE tag.
    this.itemClickListener.onItemClick(null, view, position, 0L);
  }
}
