/*
 * Reuses MerchantListAdapter's row binding unchanged, then hides both the distance-and-more block
 * and the more-locations button. As a result, neither footer appears whatever the current tab or
 * the showMoreButton setting.
 */
package com.dalverix.freedomdeals.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dalverix.freedomdeals.R;

import java.util.ArrayList;

public final class MerchantNoDistanceAdapter extends MerchantListAdapter
{
  public MerchantNoDistanceAdapter(ArrayList items, AdapterView.OnItemClickListener itemClickListener)
  {
    super(items, itemClickListener);
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View row = super.getView(position, convertView, parent);
    LinearLayout distanceAndMore = (LinearLayout)row.findViewById(R.id.distanceandmorelayout);
    LinearLayout moreLocButton = (LinearLayout)row.findViewById(R.id.moreLocButton);
    // The null checks let this work with a row layout that lacks either view.
    if (distanceAndMore != null)
      distanceAndMore.setVisibility(View.GONE);
    if (moreLocButton != null)
      moreLocButton.setVisibility(View.GONE);
    return row;
  }
}
