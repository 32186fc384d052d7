// Compile stand-in for an obfuscated Gson internal (Streams) used only by the fragments in com/google/b; no job runs it.
package com.google.b.b;

import com.google.b.w;

import java.io.IOException;

public final class ag
{
  public static w a(com.google.b.d.a_2 in) throws IOException
  {
    throw new UnsupportedOperationException("stand-in: no JSON reader in this build");
  }

  public static void a(w element, com.google.b.d.d out) throws IOException
  {
    throw new UnsupportedOperationException("stand-in: no JSON writer in this build");
  }
}
