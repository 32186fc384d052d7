/*
 * Listener adapter that forwards each callback to the matching method of listener b, passing
 * a(int)'s argument through. b() is the exception: it calls e() and then b(). The holder a is
 * stored but not read here.
 */
package com.google.a.a.a;

import com.google.android.gms.ads.b.d;

final class b_2 extends com.google.android.gms.ads.a_2
{
  private final a_2 a;
  private final d b;

  public b_2(a_2 holder, d listener)
  {
    this.a = holder;
    this.b = listener;
  }

  @Override
  public final void a()
  {
    this.b.a();
  }

  @Override
  public final void a(int errorCode)
  {
    this.b.a(errorCode);
  }

  @Override
  public final void b()
  {
    this.b.e();
    this.b.b();
  }

  @Override
  public final void c()
  {
    this.b.c();
  }

  @Override
  public final void d()
  {
    this.b.d();
  }
}
