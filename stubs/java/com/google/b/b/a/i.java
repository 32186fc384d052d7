// Compile stand-in for an obfuscated Gson internal (JsonTreeWriter) used only by the fragments in com/google/b; no job runs it.
package com.google.b.b.a;

import com.google.b.w;

public final class i extends com.google.b.d.d
{
  public w a()
  {
    throw new UnsupportedOperationException("stand-in: no JSON tree writer in this build");
  }
}
