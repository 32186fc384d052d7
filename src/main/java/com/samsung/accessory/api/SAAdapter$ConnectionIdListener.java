package com.samsung.accessory.api;

/**
 * Receives a new connection ID, or null on failure.
 */
public abstract interface SAAdapter$ConnectionIdListener
{
  public abstract void onConnectionId(String paramString);
}
