// Compile stand-in for an obfuscated Gson internal (JsonDeserializer) used only by the fragments in com/google/b; no job runs it.
package com.google.b;

import java.lang.reflect.Type;

public interface v
{
  Object a(w json, Type typeOfT, u context);
}
