// Compile stand-in for an obfuscated Play services internal (binder-to-lc converter) used by ll.java; no job runs it.
package com.google.android.gms.internal;

import android.os.IBinder;

final class ld
{
  static lc a(IBinder binder)
  {
    throw new UnsupportedOperationException("stand-in: no Play services binder in this build");
  }
}
