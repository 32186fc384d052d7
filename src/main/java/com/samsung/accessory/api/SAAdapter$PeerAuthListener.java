package com.samsung.accessory.api;

import com.samsung.android.sdk.accessory.SAPeerAgent;

/**
 * Receives the result code and peer key of an authentication.
 */
public abstract interface SAAdapter$PeerAuthListener
{
  public abstract void onPeerAuthenticated(SAPeerAgent paramSPeerAgent, int paramInt1, byte[] paramArrayOfByte, int paramInt2);
}
