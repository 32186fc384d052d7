package com.dalverix.freedomdeals.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dalverix.freedomdeals.R;

import java.util.ArrayList;

/**
 * Same rows as the parent but the distance and more-locations areas are always hidden.
 */
public final class MerchantNoDistanceAdapter extends MerchantListAdapter
{
  public MerchantNoDistanceAdapter(ArrayList paramArrayList, AdapterView.OnItemClickListener paramOnItemClickListener)
  {
    super(paramArrayList, paramOnItemClickListener);
  }

  /**
   * Runs the parent first, then hides both areas it may have made visible.
   */
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    View localView = super.getView(paramInt, paramView, paramViewGroup);
    LinearLayout localLinearLayout1 = (LinearLayout)localView.findViewById(R.id.distanceandmorelayout);
    LinearLayout localLinearLayout2 = (LinearLayout)localView.findViewById(R.id.moreLocButton);
    if (localLinearLayout1 != null)
      localLinearLayout1.setVisibility(8);
    if (localLinearLayout2 != null)
      localLinearLayout2.setVisibility(8);
    return localView;
  }
}
