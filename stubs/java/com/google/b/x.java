// Compile stand-in for an obfuscated Gson internal (JsonIOException) used only by the fragments in com/google/b; no job runs it.
package com.google.b;

public final class x extends RuntimeException
{
  public x(Throwable cause)
  {
    super(cause);
  }
}
