package com.dalverix.freedomdeals.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.activities.SearchActivity;

import java.util.ArrayList;

/**
 * Recent locations dialog list, shown newest first from a list stored oldest first.
 */
public final class RecentLocationAdapter
  implements View.OnClickListener, AdapterView.OnItemClickListener, ListAdapter
{
  private SearchActivity activity;
  private ArrayList items;

  public RecentLocationAdapter(ArrayList paramArrayList, SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
    this.items = paramArrayList;
  }

  public final boolean areAllItemsEnabled()
  {
    return true;
  }

  public final int getCount()
  {
    return this.items == null ? 0 : this.items.size();
  }

  public final Object getItem(int paramInt)
  {
    // Reverses the position, e.g. with 3 items position 0 maps to index 2.
    return this.items.get(-1 + (-paramInt + this.items.size()));
  }

  public final long getItemId(int paramInt)
  {
    return -paramInt + (-1 + this.items.size());
  }

  public final int getItemViewType(int paramInt)
  {
    return 1;
  }

  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // Items are shown newest first
    int i = -paramInt + (-1 + this.items.size());
    if (paramView == null)
    {
      paramView = this.activity.getLayoutInflater().inflate(R.layout.recent_location_item, null);
      paramView.setOnClickListener(this);
    }
    // The view id holds the list index so onClick can find the chosen string.
    paramView.setId(i);
    ((TextView)paramView.findViewById(R.id.location_text)).setText((CharSequence)this.items.get(i));
    return paramView;
  }

  public final int getViewTypeCount()
  {
    return 1;
  }

  public final boolean hasStableIds()
  {
    return true;
  }

  public final boolean isEmpty()
  {
    return this.items.isEmpty();
  }

  public final boolean isEnabled(int paramInt)
  {
    return true;
  }

  public final void onClick(View paramView)
  {
    // An id of -1 means no index is set, so the click is ignored.
    if (paramView.getId() != -1)
    {
      String str = (String)this.items.get(paramView.getId());
      ((EditText)this.activity.findViewById(R.id.current_location_edit)).setText(str);
      this.activity.findViewById(R.id.current_location_button).requestFocus();
      this.activity.geocodeCurrentLocation();
      try
      {
        // Dismissing a dialog that is not shown throws, so the error is caught and printed.
        this.activity.dismissDialog(12289);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }

  public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    onClick(paramView);
  }

  /**
   * Observers are not kept, so list changes do not refresh an attached view by themselves.
   */
  public final void registerDataSetObserver(DataSetObserver paramDataSetObserver)
  {
  }

  public final void unregisterDataSetObserver(DataSetObserver paramDataSetObserver)
  {
  }
}
