/*
 * Factory that returns an ai for matching types and null otherwise. The constructor keeps the
 * adapter object in its ad and v roles and requires at least one of them. When a type is set, it
 * matches that type by equals, or, if b is true, any type whose a() is the same as this.a.b().
 * With no type set, it matches any type whose a() is assignable to the hierarchy class c.
 */
package com.google.b;

final class aj
  implements al
{
  private final ad d;
  private final v e;
  private final com.google.b.c.a_2 a;
  private final Class c;
  private final boolean b;

  aj(Object typeAdapter, com.google.b.c.a_2 type, boolean subtypes, Class hierarchy)
  {
    this.d = ((typeAdapter instanceof ad) ? (ad)typeAdapter : null);
    this.e = ((typeAdapter instanceof v) ? (v)typeAdapter : null);

    com.google.b.b.a_2.a((this.d != null) || (this.e != null));
    this.a = type;
    this.b = subtypes;
    this.c = hierarchy;
  }

  @Override
  public final ak a(k gson, com.google.b.c.a_2 type) {
    boolean matches = this.a != null ? (this.a.equals(type)) || ((this.b) && (this.a.b() == type.a())) : this.c.isAssignableFrom(type.a());

    return matches ? new ai(this.d, this.e, gson, type, this) : null;
  }
}
