// Compile stand-in for an obfuscated Play services ads internal (ad listener) extended by com/google/a/a/a/b_2.java; no job runs it.
package com.google.android.gms.ads;

public abstract class a_2
{
  public void a()
  {
  }

  public void a(int errorCode)
  {
  }

  public void b()
  {
  }

  public void c()
  {
  }

  public void d()
  {
  }
}
