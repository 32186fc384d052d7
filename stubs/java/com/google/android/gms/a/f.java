// Compile stand-in for an obfuscated Play services internal (object wrapper) used by internal/ll.java; no job runs it.
package com.google.android.gms.a;

public final class f implements c
{
  private final Object a;

  private f(Object wrapped)
  {
    this.a = wrapped;
  }

  public static c a(Object wrapped)
  {
    return new f(wrapped);
  }

  public static Object a(c wrapper)
  {
    return ((f)wrapper).a;
  }
}
