/*
 * Supplies gallery cells from a list of image URL strings. For each position it creates a new
 * AsyncImageView that fills the cell with 5-pixel padding and loads its image asynchronously.
 */
package com.dalverix.freedomdeals.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dalverix.freedomdeals.objects.AsyncImageView;

import java.util.ArrayList;

public final class GalleryImageAdapter extends BaseAdapter
{
  /**
   * Entries are cast to String in getView, so each must be an image address.
   */
  ArrayList items;

  public GalleryImageAdapter(ArrayList items)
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
    // convertView is ignored, so every call builds a new view and starts a new load.
    AsyncImageView imageView = new AsyncImageView(parent.getContext());
    imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
    imageView.setPadding(5, 5, 5, 5);
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    imageView.loadImage((String)this.items.get(position));
    return imageView;
  }
}
