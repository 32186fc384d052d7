// Compile stand-in for an obfuscated Gson internal (JsonDeserializationContext) used only by the fragments in com/google/b; no job runs it.
package com.google.b;

public interface u
{
}
