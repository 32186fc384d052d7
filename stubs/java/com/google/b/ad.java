// Compile stand-in for an obfuscated Gson internal (JsonSerializer) used only by the fragments in com/google/b; no job runs it.
package com.google.b;

import java.lang.reflect.Type;

public interface ad
{
  w a(Object src, Type typeOfSrc, ac context);
}
