// Compile stand-in for an obfuscated Gson internal (JsonWriter) used only by the fragments in com/google/b; no job runs it.
package com.google.b.d;

import java.io.IOException;

public class d
{
  public void f() throws IOException
  {
    throw new UnsupportedOperationException("stand-in: no JSON writer in this build");
  }
}
