// Compile stand-in for an obfuscated Play services internal (remote creator exception) used by internal/ll.java; no job runs it.
package com.google.android.gms.a;

public final class i extends Exception
{
  public i(String message, Throwable cause)
  {
    super(message, cause);
  }
}
