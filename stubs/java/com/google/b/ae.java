// Compile stand-in for an obfuscated Gson internal (JsonSyntaxException) used only by the fragments in com/google/b; no job runs it.
package com.google.b;

public final class ae extends RuntimeException
{
  public ae(String message, Throwable cause)
  {
    super(message, cause);
  }
}
