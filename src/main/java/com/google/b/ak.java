/*
 * Base adapter that reads a value from a parser and writes one to a serializer. a(Object) writes
 * into a com.google.b.b.a.i buffer, returns the buffer's tree, and rethrows IOException as x.
 */
package com.google.b;

import com.google.b.d.d;

import java.io.IOException;

public abstract class ak
{
  public abstract Object a(com.google.b.d.a_2 parser)
    throws IOException;

  public abstract void a(d serializer, Object objectRef)
    throws IOException;

  public final w a(Object object)
  {
    try {
      com.google.b.b.a.i buffer = new com.google.b.b.a.i();
      a(buffer, object);
      return buffer.a();
    } catch (IOException e) {
      throw new x(e);
    }
  }
}
