// Compile stand-in for an obfuscated Play services internal (object wrapper type) used by internal/ll.java; no job runs it.
package com.google.android.gms.a;

public interface c
{
}
