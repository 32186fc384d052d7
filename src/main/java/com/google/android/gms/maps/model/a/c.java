/*
 * Binder proxy for a remote tile provider. a(x, y, zoom) writes the interface token and the three
 * ints, sends transaction 1, and reads back a Tile or null. The finally block recycles both
 * parcels even when transact or readException throws.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;

final class c implements a_2
{
  private IBinder a;

  c(IBinder remoteBinder) {
    this.a = remoteBinder;
  }

  @Override
  public final IBinder asBinder() {
    return this.a;
  }

  @Override
  public final Tile a(int x, int y, int zoom) throws RemoteException {
    Parcel request = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      request.writeInterfaceToken("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
      request.writeInt(x);
      request.writeInt(y);
      request.writeInt(zoom);
      this.a.transact(1, request, reply, 0);
      // Rethrows any exception the remote side wrote into the reply before the payload is read.
      reply.readException();

      // A leading 0 in the reply means no tile was sent, so null is returned.
      if (reply.readInt() != 0) {
        return Tile.a.a(reply);
      }
      return null;
    } finally {
      reply.recycle();
      request.recycle();
    }
  }
}
