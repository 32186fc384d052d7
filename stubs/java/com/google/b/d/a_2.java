// Compile stand-in for an obfuscated Gson internal (JsonReader) used only by the fragments in com/google/b; no job runs it.
package com.google.b.d;

public interface a_2
{
}
