/*
 * Factory returning an ak for a registry and type; aj returns null when unmatched.
 */
package com.google.b;

public abstract interface al
{
  public abstract ak a(k registry, com.google.b.c.a_2 type);
}
