// Compile stand-in for the Play services maps Tile used by maps/model/a/c.java; no job runs it.
package com.google.android.gms.maps.model;

public final class Tile
{
  public static final p a = new p();
}
