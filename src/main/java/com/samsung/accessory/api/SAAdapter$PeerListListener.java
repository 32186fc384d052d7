package com.samsung.accessory.api;

import java.util.List;

/**
 * Gets both the one-off search result and later incremental updates.
 */
public abstract interface SAAdapter$PeerListListener
{
  public abstract void onSearchResult(int paramInt, List paramList);

  public abstract void onPeerUpdate(int paramInt, List paramList);
}
