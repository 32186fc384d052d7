// Compile stand-in for an obfuscated Gson internal (JsonElement) used only by the fragments in com/google/b; no job runs it.
package com.google.b;

public abstract class w
{
  public abstract Number a();

  public abstract String b();

  public abstract double c();

  public abstract long d();

  public abstract int e();

  public abstract boolean f();

  // No null element type exists among these fragments, so no element is the null element.
  public boolean j()
  {
    return false;
  }
}
