package com.samsung.accessory.api;

/**
 * Channel callbacks; data arrives as buffer, offset and length.
 */
public abstract interface SAServiceChannel$ChannelEventListener
{
  public abstract int onError(String paramString, int paramInt);

  public abstract int onDataReceived(byte[] paramArrayOfByte, int paramInt1, int paramInt2);

  public abstract void onSendTimeout(boolean paramBoolean);
}
