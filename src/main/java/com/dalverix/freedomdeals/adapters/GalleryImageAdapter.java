package com.dalverix.freedomdeals.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dalverix.freedomdeals.objects.AsyncImageView;

import java.util.ArrayList;

/**
 * Gallery of images whose items are URL strings.
 */
public final class GalleryImageAdapter extends BaseAdapter
{
  ArrayList items;

  public GalleryImageAdapter(ArrayList paramArrayList)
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

  /**
   * Builds a new image view on each call that fills the gallery cell.
   */
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    AsyncImageView localAsyncImageView = new AsyncImageView(paramViewGroup.getContext());
    localAsyncImageView.setLayoutParams(new Gallery.LayoutParams(-1, -1));
    localAsyncImageView.setPadding(5, 5, 5, 5);
    localAsyncImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    localAsyncImageView.loadImage((String)this.items.get(paramInt));
    return localAsyncImageView;
  }
}
