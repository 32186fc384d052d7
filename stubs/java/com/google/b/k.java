// Compile stand-in for an obfuscated Gson internal (Gson) used only by the fragments in com/google/b; no job runs it.
package com.google.b;

public abstract class k
{
  u a;
  ac b;

  public abstract ak a(al skipPast, com.google.b.c.a_2 type);
}
