// Compile stand-in for an obfuscated Gson internal (TypeToken) used only by the fragments in com/google/b; no job runs it.
package com.google.b.c;

import java.lang.reflect.Type;

public abstract class a_2
{
  public abstract Class a();

  public abstract Type b();
}
