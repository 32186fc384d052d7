// Compile stand-in for an obfuscated Gson internal ($Gson$Preconditions) used only by the fragments in com/google/b; no job runs it.
package com.google.b.b;

public final class a_2
{
  public static void a(boolean condition)
  {
    if (!condition) {
      throw new IllegalArgumentException();
    }
  }
}
