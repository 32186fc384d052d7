// Compile stand-in for an obfuscated Play services ads internal (mediation listener) called by com/google/a/a/a/b_2.java; no job runs it.
package com.google.android.gms.ads.b;

public interface d
{
  void a();

  void a(int errorCode);

  void b();

  void c();

  void d();

  void e();
}
