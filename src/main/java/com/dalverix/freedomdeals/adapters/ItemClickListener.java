/*
 * Passes a row-body tap to the adapter's public itemClickListener, giving a null AdapterView, the
 * tapped view, the row position and the view's id.
 */
package com.dalverix.freedomdeals.adapters;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    final int position;
    
    final SavedItemAdapter adapter;

    ItemClickListener(SavedItemAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // The field is read at click time, so it must be set by then or this throws
        // NullPointerException.
        this.adapter.itemClickListener.onItemClick(null, v, this.position, v.getId());
    }
}
