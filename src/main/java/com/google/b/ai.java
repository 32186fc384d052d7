/*
 * Adapter built from an optional serializer a and deserializer b for the type d. Reading parses
 * the input into a tree through ag.a, returns null when j() is true, and otherwise calls b with
 * d.b() and gson's a field. Writing emits null for a null value and otherwise writes a's tree. A
 * side with no custom handler delegates to the adapter from c.a(e, d), which is looked up on first
 * use and cached in f.
 */
package com.google.b;

import com.google.b.d.d;

import java.io.IOException;

final class ai extends ak
{
  private final ad a;
  private final v b;
  private final k c;
  private final com.google.b.c.a_2 d;
  private final al e;
  private ak f;

  ai(ad serializer, v deserializer, k gson, com.google.b.c.a_2 type, al factory)
  {
    this.a = serializer;
    this.b = deserializer;
    this.c = gson;
    this.d = type;
    this.e = factory;
  }

  @Override
  public final Object a(com.google.b.d.a_2 in) throws IOException {
    if (this.b == null) {
      return a().a(in);
    }

    w value = com.google.b.b.ag.a(in);
    return value.j() ? null : this.b.a(value, this.d.b(), this.c.a);
  }

  @Override
  public final void a(d out, Object value)
    throws IOException
  {
    if (this.a == null) {
      a().a(out, value);
    } else if (value == null)
      out.f();
    else
      com.google.b.b.ag.a(this.a.a(value, this.d.b(), this.c.b), out);
  }

  // Lazily looks up the adapter that handles the side without a custom handler.
  private ak a()
  {
    ak result = this.f;
    if (result == null) {
      result = this.c.a(this.e, this.d);
      this.f = result;
    }
    return result;
  }

  /**
   * The factory matches only this exact type, with subtype matching off and no hierarchy class.
   */
  public static al a(com.google.b.c.a_2 type, Object typeAdapter) {
    return new aj(typeAdapter, type, false, null);
  }
}
