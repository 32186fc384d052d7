// Compile stand-in for an obfuscated Play services internal (sign-in button creator interface) used by ll.java; no job runs it.
package com.google.android.gms.internal;

import com.google.android.gms.a.c;

public interface lc
{
  c a(c context, int size, int color);
}
