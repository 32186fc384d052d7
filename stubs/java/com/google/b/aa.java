// Compile stand-in for an obfuscated Gson internal (JsonParseException) used only by the fragments in com/google/b; no job runs it.
package com.google.b;

public class aa extends RuntimeException
{
  public aa(String message)
  {
    super(message);
  }
}
