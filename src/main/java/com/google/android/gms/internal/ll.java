/*
 * Builds a sign-in button View through the base class h, which is given a creator class name. The
 * static a(context, size, color) uses the single instance. It passes the context to f.a, casts
 * a(context) to lc and calls its a with that result plus size and color. It then casts f.a of the
 * reply to View. Any exception becomes an i whose message holds the size and color. a(IBinder)
 * hands the binder to ld.a.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.os.IBinder;
import android.view.View;

import com.google.android.gms.a.c;
import com.google.android.gms.a.f;
import com.google.android.gms.a.h;
import com.google.android.gms.a.i;

public final class ll extends h
{
  private static final ll a = new ll();

  private ll()
  {
    super("com.google.android.gms.common.ui.SignInButtonCreatorImpl");
  }

  public static View a(Context context, int size, int color) throws i {
    return a.b(context, size, color);
  }

  private View b(Context context, int size, int color) throws i {
    try {
      c wrapper = f.a(context);
      lc creatorProxy = (lc)a(context);
      c buttonWrapper = creatorProxy.a(wrapper, size, color);

      return (View)f.a(buttonWrapper);
    } catch (Exception e) {
      throw new i("Could not get button with size " + size + " and color " + color, e);
    }
  }

  @Override
  public final Object a(IBinder binder) {
    return ld.a(binder);
  }
}
