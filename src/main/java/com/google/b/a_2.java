/*
 * Converts dates to JSON strings and back, for Date, Timestamp and java.sql.Date targets. Output
 * always uses the US-locale format a. Input tries the default-locale format b, then a, then the
 * ISO 8601 UTC pattern c, and throws ae when none parses. Both directions lock on b, because
 * DateFormat objects keep mutable state, so one adapter can be shared across threads.
 */
package com.google.b;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class a_2
  implements ad, v
{
  private final DateFormat a;
  private final DateFormat b;
  private final DateFormat c;

  @Override
  public final w a(Object src, Type typeOfSrc, ac context) {
    return a((Date)src);
  }

  @Override
  public final Object a(w json, Type typeOfT, u context)
  {
    // Only ab values are accepted; any other w is rejected with aa before parsing.
    if (!(json instanceof ab)) {
      throw new aa("The date should be a string value");
    }
    Date date = a(json);
    Object result;
    if (typeOfT == Date.class)
      result = date;
    else if (typeOfT == Timestamp.class)
      result = new Timestamp(date.getTime());
    else if (typeOfT == java.sql.Date.class) {
      result = new java.sql.Date(date.getTime());
    } else {
      // Any target type other than the three above is rejected, even when parsing succeeded.
      throw new IllegalArgumentException(getClass() + " cannot deserialize to " + typeOfT);
    }

    return result;
  }

  a_2()
  {
    // Uses medium date and time styles, once with Locale.US for a and once with the default locale
    // for b.
    this(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US), DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM));
  }

  a_2(String datePattern)
  {
    this(new SimpleDateFormat(datePattern, Locale.US), new SimpleDateFormat(datePattern));
  }

  public a_2(int dateStyle, int timeStyle)
  {
    this(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US), DateFormat.getDateTimeInstance(dateStyle, timeStyle));
  }

  private a_2(DateFormat usFormat, DateFormat format)
  {
    this.a = usFormat;
    this.b = format;

    // The pattern treats Z as literal text, not as an offset, so the zone is set to UTC here;
    // without it, such strings would be read in the device's zone.
    this.c = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    this.c.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  private w a(Date src) {
    ab result;
    // Locks on b although a does the formatting, so formatting and parsing share one lock.
    synchronized (this.b) {
      String dateFormatAsString = this.a.format(src);
      result = new ab(dateFormatAsString);
    }
    return result;
  }

  // Tries the local format, then the US format, then ISO 8601 in UTC.
  private Date a(w json) {
    synchronized (this.b) {
      Date date;
      try {
        date = this.b.parse(json.b());
      } catch (ParseException e) {
        try {
          date = this.a.parse(json.b());
        } catch (ParseException e2) {
          try {
            date = this.c.parse(json.b());
          } catch (ParseException e3) {
            throw new ae(json.b(), e3);
          }
        }
      }
      return date;
    }
  }

  @Override
  public final String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(a_2.class.getSimpleName());
    // Shows the class of the local format, for example a_2(SimpleDateFormat).
    sb.append('(').append(this.b.getClass().getSimpleName()).append(')');
    return sb.toString();
  }
}
