// Compile stand-in for an obfuscated Play services maps internal (Tile creator) used by maps/model/a/c.java; no job runs it.
package com.google.android.gms.maps.model;

import android.os.Parcel;

public final class p
{
  public Tile a(Parcel parcel)
  {
    throw new UnsupportedOperationException("stand-in: no Play services maps in this build");
  }
}
