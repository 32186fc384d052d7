// Compile stand-in for an obfuscated Play services internal (remote creator) extended by internal/ll.java; no job runs it.
package com.google.android.gms.a;

import android.content.Context;
import android.os.IBinder;

public abstract class h
{
  private final String a;

  protected h(String className)
  {
    this.a = className;
  }

  protected abstract Object a(IBinder binder);

  // Play services is not part of this build, so the remote class can never be loaded.
  protected final Object a(Context context) throws i
  {
    throw new i("Could not load " + this.a, null);
  }
}
