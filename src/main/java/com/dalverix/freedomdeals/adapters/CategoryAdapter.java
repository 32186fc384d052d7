package com.dalverix.freedomdeals.adapters;

import android.content.Context;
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

  public CategoryAdapter(ArrayList items)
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
    LinearLayout row = (LinearLayout)convertView;
    // Reuses a recycled row when given one; every field below is overwritten so no stale data
    // remains.
    if (row == null)
      row = (LinearLayout)((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_item, parent, false);
    OfferData category = (OfferData)this.items.get(position);
    AsyncImageView icon = (AsyncImageView)row.findViewById(R.id.category_icon);
    icon.loadImage("http://media.example" + category.text);
    // Integer scale from screen density, e.g. 240 dpi gives 2 and a 100 px icon; below 240 dpi it
    // is 1 (50 px), and below 120 dpi it is 0.
    int scale = CommonUtils.getDensityDpi() / 120;
    icon.setAdjustViewBounds(true);
    ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
    layoutParams.width = (scale * 50);
    layoutParams.height = (scale * 50);
    icon.setLayoutParams(layoutParams);
    ((TextView)row.findViewById(R.id.category_name)).setText(category.imageUrl);
    ((TextView)row.findViewById(R.id.category_count)).setText("" + category.index);
    return row;
  }
}
