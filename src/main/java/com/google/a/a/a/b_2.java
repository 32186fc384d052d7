package com.google.a.a.a;

import com.google.android.gms.ads.b.d;

/**
 * Relays each callback to the same-named method on the listener, and a(int) passes the error code
 * on unchanged.
 */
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
    d listener = this.b;
    a_2 holder = this.a;
    listener.a();
  }

  @Override
  public final void a(int errorCode)
  {
    d listener = this.b;
    a_2 holder = this.a;
    listener.a(errorCode);
  }

  @Override
  public final void b()
  {
    d listener = this.b;
    a_2 holder = this.a;
    // b() calls the listener twice, e() first and then b(). Keep that order.
    listener.e();
    listener = this.b;
    holder = this.a;
    listener.b();
  }

  @Override
  public final void c()
  {
    d listener = this.b;
    a_2 holder = this.a;
    listener.c();
  }

  @Override
  public final void d()
  {
    d listener = this.b;
    a_2 holder = this.a;
    listener.d();
  }
}
