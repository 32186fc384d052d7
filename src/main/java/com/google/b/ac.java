/*
 * Context passed to serializers, turning an object into a w, with or without an explicit source
 * type.
 */
package com.google.b;

import java.lang.reflect.Type;

public abstract interface ac
{
  public abstract w a(Object src);

  public abstract w a(Object src, Type typeOfSrc);
}
