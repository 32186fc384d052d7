package com.samsung.accessory.api;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Forwards the connection ID; failure is signalled by passing null.
 */
class SAAdapter$ConnectionReceiver extends ResultReceiver
{
  private final SAAdapter$ConnectionIdListener listener;

  public SAAdapter$ConnectionReceiver(SAAdapter$ConnectionIdListener connectionIdListener)
  {
    super(null);
    this.listener = connectionIdListener;
  }

  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData)
  {
    switch (resultCode) {
      case 100:
        // Code 100 carries the ID; code 101 means failure.
        String connectionId = resultData.getString("android.accessory.consumer.ServiceConnectionId");

        Log.i("SAAdapter", "ConnectionID reeived is " + connectionId);
        synchronized (this) {
          this.listener.onConnectionId(connectionId);
        }
        break;
      case 101:
        Log.i("SAAdapter", "Service Conection Failed");
        synchronized (this) {
          this.listener.onConnectionId(null);
        }

        break;
      default:
        Log.i("SAAdapter", "Unknown result code");
    }
  }
}
