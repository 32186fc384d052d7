// Compile stand-in for an obfuscated Gson internal (LazilyParsedNumber) used only by the fragments in com/google/b; no job runs it.
package com.google.b.b;

import java.math.BigDecimal;

public final class v extends Number
{
  private final String a;

  public v(String value)
  {
    this.a = value;
  }

  @Override
  public int intValue()
  {
    return new BigDecimal(this.a).intValue();
  }

  @Override
  public long longValue()
  {
    return new BigDecimal(this.a).longValue();
  }

  @Override
  public float floatValue()
  {
    return Float.parseFloat(this.a);
  }

  @Override
  public double doubleValue()
  {
    return Double.parseDouble(this.a);
  }
}
