/*
 * Shows the stored recent locations newest first in SearchActivity's recent-location dialog and
 * applies the chosen one. Positions map to list indices in reverse, and each row's view id holds
 * its real index. Clicks from either the row's own listener or the list's item click use that id
 * to look up the string. The handler then fills the location field, starts geocoding and closes
 * the dialog.
 */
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

public final class RecentLocationAdapter
  implements View.OnClickListener, AdapterView.OnItemClickListener, ListAdapter
{
  private SearchActivity activity;
  private ArrayList items;

  public RecentLocationAdapter(ArrayList items, SearchActivity activity)
  {
    this.activity = activity;
    this.items = items;
  }

  public final boolean areAllItemsEnabled()
  {
    return true;
  }

  public final int getCount()
  {
    return this.items == null ? 0 : this.items.size();
  }

  public final Object getItem(int position)
  {
    // Reverse mapping: with 3 items, position 0 returns index 2, the last entry.
    return this.items.get(this.items.size() - 1 - position);
  }

  public final long getItemId(int position)
  {
    return this.items.size() - 1 - position;
  }

  public final int getItemViewType(int position)
  {
    return 1;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    // Items are shown newest first
    int index = this.items.size() - 1 - position;
    if (convertView == null)
    {
      convertView = this.activity.getLayoutInflater().inflate(R.layout.recent_location_item, null);
      convertView.setOnClickListener(this);
    }
    // The id is reset on every bind because recycled views carry the id of the item they last
    // showed.
    convertView.setId(index);
    ((TextView)convertView.findViewById(R.id.location_text)).setText((CharSequence)this.items.get(index));
    return convertView;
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

  public final boolean isEnabled(int position)
  {
    return true;
  }

  public final void onClick(View view)
  {
    // Skips views that never got an index id.
    if (view.getId() != View.NO_ID)
    {
      String location = (String)this.items.get(view.getId());
      ((EditText)this.activity.findViewById(R.id.current_location_edit)).setText(location);
      this.activity.findViewById(R.id.current_location_button).requestFocus();
      this.activity.geocodeCurrentLocation();
      // Exceptions from dismissing, such as when the dialog was never shown, are printed and
      // ignored; the location has already been applied by then.
      try
      {
        this.activity.dismissDialog(SearchActivity.RECENT_LOCATION_DIALOG);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Both click paths share one handler, keyed by the view id set in getView.
    onClick(view);
  }

  public final void registerDataSetObserver(DataSetObserver observer)
  {
  }

  public final void unregisterDataSetObserver(DataSetObserver observer)
  {
  }
}
