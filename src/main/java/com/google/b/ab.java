/*
 * Holds one JSON primitive value and converts it on demand. Characters are stored as one-character
 * strings. Any other value must be a Number, a String or an instance of a class in a; the result
 * of that check is passed to com.google.b.b.a_2.a before the value is stored. Getters convert from
 * the stored form, so strings are parsed when a number or boolean is asked for. equals and
 * hashCode compare integral numbers as longs and other numbers as doubles, so equal values of
 * different Number classes match.
 */
package com.google.b;

import java.math.BigInteger;

public final class ab extends w
{
  private static final Class[] a = { Integer.TYPE, Long.TYPE, Short.TYPE, Float.TYPE, Double.TYPE, Byte.TYPE, Boolean.TYPE, Character.TYPE, Integer.class, Long.class, Short.class, Float.class, Double.class, Byte.class, Boolean.class, Character.class };

  private Object b;

  public ab(Boolean bool)
  {
    a(bool);
  }

  public ab(Number number)
  {
    a(number);
  }

  public ab(String string)
  {
    a(string);
  }

  ab(Object primitive)
  {
    a(primitive);
  }

  private void a(Object primitive)
  {
    if ((primitive instanceof Character)) {
      this.b = String.valueOf(((Character)primitive).charValue());
    } else {
      // Number and String pass directly; anything else must be assignable to a class in a, which
      // in practice means Boolean or a wrapper, since primitive TYPE entries match no object
      // class.
      boolean matchFound = (primitive instanceof Number) || (primitive instanceof String);
      if (!matchFound) {
        Class classOfPrimitive = primitive.getClass();
        for (Class standardPrimitive : a) {
          if (standardPrimitive.isAssignableFrom(classOfPrimitive)) {
            matchFound = true;
            break;
          }
        }
      }
      com.google.b.b.a_2.a(matchFound);
      this.b = primitive;
    }
  }

  public final boolean n()
  {
    return this.b instanceof Boolean;
  }

  @Override
  public final boolean f()
  {
    if ((this.b instanceof Boolean)) {
      return ((Boolean)this.b).booleanValue();
    }

    // Other values go through their string form, so "TRUE" gives true, while the number 1 gives
    // "1" and therefore false.
    return Boolean.parseBoolean(b());
  }

  public final boolean o()
  {
    return this.b instanceof Number;
  }

  @Override
  public final Number a()
  {
    // A String value is wrapped in com.google.b.b.v here rather than parsed.
    return this.b instanceof String ? new com.google.b.b.v((String)this.b) : (Number)this.b;
  }

  public final boolean p()
  {
    return this.b instanceof String;
  }

  @Override
  public final String b()
  {
    if ((this.b instanceof Number))
      return a().toString();
    if ((this.b instanceof Boolean)) {
      return this.b.toString();
    }
    return (String)this.b;
  }

  @Override
  public final double c()
  {
    // Non-numbers are parsed from their string form: "2.5" gives 2.5, and a non-numeric string
    // throws NumberFormatException.
    return this.b instanceof Number ? a().doubleValue() : Double.parseDouble(b());
  }

  @Override
  public final long d()
  {
    // Strings are parsed with Long.parseLong, so "7" gives 7 but "7.0" throws.
    return this.b instanceof Number ? a().longValue() : Long.parseLong(b());
  }

  @Override
  public final int e()
  {
    return this.b instanceof Number ? a().intValue() : Integer.parseInt(b());
  }

  @Override
  public final int hashCode()
  {
    if (this.b == null) {
      return 31;
    }

    if (a(this)) {
      long value = a().longValue();
      // Folds the 64 bits into 32: for 5, the upper half is 0, so the hash is 5 whether the value
      // is an Integer or a Long, matching equals.
      return (int)(value ^ value >>> 32);
    }
    if ((this.b instanceof Number)) {
      // Non-integral numbers hash their double bits, so Float 1.5f and Double 1.5 hash alike,
      // matching the double comparison in equals.
      long value = Double.doubleToLongBits(a().doubleValue());
      return (int)(value ^ value >>> 32);
    }
    return this.b.hashCode();
  }

  @Override
  public final boolean equals(Object obj)
  {
    boolean matchFound = true;
    if (this == obj) {
      return true;
    }
    if ((obj == null) || (getClass() != obj.getClass())) {
      matchFound = false;
    }
    else {
      ab other = (ab)obj;
      if (this.b == null) {
        matchFound = other.b == null;
      }
      else if ((a(this)) && (a(other))) {
        // Two integral values compare as longs, so Integer 3 equals Long 3.
        matchFound = a().longValue() == other.a().longValue();
      } else {
        if ((this.b instanceof Number)) {
          if ((other.b instanceof Number)) {
            double left = a().doubleValue();
            double right = other.a().doubleValue();

            // NaN is treated as equal to NaN, unlike ==, so equals holds for a value and itself.
            matchFound = (left == right) || ((Double.isNaN(left)) && (Double.isNaN(right)));
          } else {
            matchFound = false;
          }
        }
        else matchFound = this.b.equals(other.b);
      }
    }
    return matchFound;
  }

  // True when the value is an integral number type.
  private static boolean a(ab primitive)
  {
    if ((primitive.b instanceof Number)) {
      Number number = (Number)primitive.b;
      return ((number instanceof BigInteger)) || ((number instanceof Long)) || ((number instanceof Integer)) || ((number instanceof Short)) || ((number instanceof Byte));
    }

    return false;
  }
}
