// Compile stand-in for an obfuscated Play services maps internal (tile provider interface) implemented by c.java; no job runs it.
package com.google.android.gms.maps.model.a;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;

interface a_2 extends IInterface
{
  Tile a(int x, int y, int zoom) throws RemoteException;
}
