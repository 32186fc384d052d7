package com.dalverix.freedomdeals.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.objects.AsyncImageView;
import com.dalverix.freedomdeals.objects.OfferData;
import com.dalverix.freedomdeals.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Grid/list adapter for category rows; items must hold OfferData.
 */
public final class CategoryAdapter extends BaseAdapter
{
  private ArrayList items;

  public CategoryAdapter(ArrayList paramArrayList)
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
    LinearLayout localLinearLayout = (LinearLayout)paramView;
    // Reuses a recycled row when given one; every field below is overwritten so no stale data
    // remains.
    if (localLinearLayout == null)
      localLinearLayout = (LinearLayout)((LayoutInflater)paramViewGroup.getContext().getSystemService("layout_inflater")).inflate(R.layout.category_item, paramViewGroup, false);
    OfferData localOfferData = (OfferData)this.items.get(paramInt);
    AsyncImageView localAsyncImageView = (AsyncImageView)localLinearLayout.findViewById(R.id.category_icon);
    localAsyncImageView.loadImage(new StringBuilder("http://media.example").append(localOfferData.logoPath).toString());
    // Integer scale from screen density, e.g. 240 dpi gives 2 and a 100 px icon; below 240 dpi it
    // is 1 (50 px), and below 120 dpi it is 0.
    int i = CommonUtils.getDensityDpi() / 120;
    localAsyncImageView.setAdjustViewBounds(true);
    ViewGroup.LayoutParams localLayoutParams = localAsyncImageView.getLayoutParams();
    localLayoutParams.width = (i * 50);
    localLayoutParams.height = (i * 50);
    localAsyncImageView.setLayoutParams(localLayoutParams);
    ((TextView)localLinearLayout.findViewById(R.id.category_name)).setText(localOfferData.categoryName);
    ((TextView)localLinearLayout.findViewById(R.id.category_count)).setText("" + localOfferData.brandCount);
    return localLinearLayout;
  }
}
