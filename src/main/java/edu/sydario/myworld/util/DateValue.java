package edu.sydario.myworld.util;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A point in time of a given type, stored as a number of seconds since January 1, 1970.
 * 
 * The valid types are:
 * <ol>
 *   <li>NONE: no date, a plain number of seconds</li>
 *   <li>DATE: a day, stored as its first second</li>
 *   <li>TIME: a time of day, stored as the seconds since midnight</li>
 *   <li>DATE_TIME: a day and time of day, read and shown in the local time zone</li>
 *   <li>YEAR: a year, stored as its first second</li>
 * </ol>
 * Every type except DATE_TIME is read and shown in TIME_ZONE. The number of a value is its
 * count of seconds; getTime gives milliseconds, as java.util.Date does.
 * 
 * Object instances are immutable.
 */
public final class DateValue extends Number implements Comparable {

  /**
   * Valid types for a date value
   */
  public static final class Type {

    /**
     * Human-readable representation of this type
     */
    private final String _name;

    /**
     * Number of seconds in one unit of this type
     */
    private final double _size;

    /**
     * Position of this type, used to order values of equal time
     */
    private final int _ordinal;

    /**
     * Construct a Type object for use in a typesafe enum.
     * 
     * @param name     Human-readable representation for this type
     * @param size     Number of seconds in one unit of this type
     * @param ordinal  Position of this type
     */
    protected Type(String name, double size, int ordinal) {
      _name = name;
      _size = size;
      _ordinal = ordinal;
    }

    /**
     * Get the number of seconds in one unit of this type, such as one day for DATE.
     * 
     * @return the unit size in seconds
     */
    public double getSize() {
      return _size;
    }

    /**
     * Get the name of this type.
     * 
     * @return the type name
     */
    public String toString() {
      return _name;
    }

  }

  /**
   * Number of seconds in a day
   */
  private static final long DAY_SECONDS = 86400L;

  /**
   * No date type
   */
  public static final Type NONE = new Type("None", 1, 0);
  /**
   * Date type
   */
  public static final Type DATE = new Type("Date", DAY_SECONDS, 1);
  /**
   * Time of day type
   */
  public static final Type TIME = new Type("Time", 1, 2);
  /**
   * Date and time type
   */
  public static final Type DATE_TIME = new Type("DateTime", 1, 3);
  /**
   * Year type; its size is the mean Gregorian year
   */
  public static final Type YEAR = new Type("Year", 31556952, 4);

  /**
   * Time zone of every type except DATE_TIME, which uses the local time zone.
   */
  public static final TimeZone TIME_ZONE = TimeZone.getTimeZone("GMT");

  /**
   * Names of the eras, indexed by the Calendar.ERA value.
   */
  public static final String[] ERA_STRINGS = new DateFormatSymbols().getEras();

  /**
   * Names of the half days, indexed by the Calendar.AM_PM value.
   */
  public static final String[] AM_PM_STRINGS = new DateFormatSymbols().getAmPmStrings();

  /**
   * Era written after the text of a date before year 1.
   */
  private static final String BC_STRING = "BC";

  /**
   * Patterns that toString writes for each type; parse reads them first.
   */
  private static final String DATE_PATTERN = "yyyy-MM-dd";
  private static final String TIME_PATTERN = "HH:mm:ss";
  private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
  private static final String YEAR_PATTERN = "yyyy";

  /**
   * Patterns that parse accepts for each type, in the order they are tried.
   */
  private static final String[] DATE_PATTERNS = {
    DATE_PATTERN, "MM/dd/yyyy"
  };
  private static final String[] TIME_PATTERNS = {
    TIME_PATTERN, "HH:mm", "hh:mm:ss a", "hh:mm a"
  };
  private static final String[] DATE_TIME_PATTERNS = {
    DATE_TIME_PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ssXXX",
    "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
    "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm", "MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy hh:mm a"
  };
  private static final String[] YEAR_PATTERNS = {
    YEAR_PATTERN
  };

  /**
   * Number of seconds in this value
   */
  private final long _seconds;
  /**
   * Type of this value
   */
  private final Type _type;

  /**
   * Construct a new DateValue of the given type. The seconds are reduced to the start of the
   * day for DATE, to the time of day for TIME and to the start of the year for YEAR.
   * 
   * @param type     One of the static type values
   * @param seconds  Seconds since January 1, 1970
   */
  public DateValue(Type type, long seconds) {
    _type = type;
    _seconds = reduce(type, seconds);
  }

  /**
   * Construct a new DateValue of the given type for a date.
   * 
   * @param date  The date; milliseconds are dropped
   * @param type  One of the static type values
   */
  public DateValue(Date date, Type type) {
    this(type, floorDiv(date.getTime(), 1000L));
  }

  /**
   * Construct a new DateValue of type YEAR for the start of a year. Year 0 is 1 BC.
   * 
   * @param year  The year
   */
  public DateValue(int year) {
    Calendar calendar = createCalendar(YEAR);
    calendar.clear();
    calendar.set(Calendar.YEAR, year);
    _type = YEAR;
    _seconds = floorDiv(calendar.getTimeInMillis(), 1000L);
  }

  /**
   * Construct a new DateValue of the given type for the current time.
   * 
   * @param type  One of the static type values
   */
  public DateValue(Type type) {
    this(type, true);
  }

  /**
   * Construct a new DateValue of the given type for the current time, or for January 1, 1970.
   * 
   * @param type  One of the static type values
   * @param now   true for the current time, false for January 1, 1970
   */
  public DateValue(Type type, boolean now) {
    this(type, now ? floorDiv(System.currentTimeMillis(), 1000L) : 0L);
  }

  /**
   * Parse a date, choosing its type by its form: a date and time gives DATE_TIME, a date DATE,
   * a time of day TIME and a bare year YEAR. The forms that toString writes are always read.
   * 
   * @param text  The text to parse
   * @return the date value
   * @throws ParseException if the text is no date of any type
   */
  public static DateValue parse(String text) throws ParseException {
    Type[] types = { DATE_TIME, DATE, TIME, YEAR };
    for (int i = 0; i < types.length; i++) {
      DateValue value = parse(text, types[i], false);
      if (value != null) {
        return value;
      }
    }
    throw new ParseException("not a date: \"" + text + "\"", 0);
  }

  /**
   * Parse a date of the given type. A NONE type chooses the type by the form of the text.
   * 
   * @param text  The text to parse
   * @param type  One of the static type values
   * @return the date value
   * @throws ParseException if the text is no date of that type
   */
  public static DateValue parse(String text, Type type) throws ParseException {
    if (type == NONE) {
      return parse(text);
    }
    DateValue value = parse(text, type, true);
    if (value == null) {
      throw new ParseException("not a " + type + " value: \"" + text + "\"", 0);
    }
    return value;
  }

  /**
   * Tell whether a character can occur in the text of a date.
   * 
   * @param c  The character
   * @return true for digits, white space, the separators - / : and T, and the letters of AM, PM,
   *   AD and BC
   */
  public static boolean isValidDateCharacter(char c) {
    return Character.isDigit(c) || Character.isWhitespace(c) ||
      "-/:TtAaPpMmDdBbCc".indexOf(c) >= 0;
  }

  /**
   * Parse with the patterns of one type.
   * 
   * @param text     The text to parse
   * @param type     DATE, TIME, DATE_TIME or YEAR
   * @param anyYear  Whether a bare year may have any number of digits, rather than at most four
   * @return the date value, or null when no pattern reads the whole text
   */
  private static DateValue parse(String text, Type type, boolean anyYear) {
    text = text.trim();
    boolean beforeChrist = false;
    if (text.toUpperCase(Locale.US).endsWith(BC_STRING)) {
      beforeChrist = true;
      text = text.substring(0, text.length() - BC_STRING.length()).trim();
    }
    if (text.length() == 0) {
      return null;
    }

    String[] patterns;
    if (type == DATE) {
      patterns = DATE_PATTERNS;
    } else if (type == TIME) {
      patterns = TIME_PATTERNS;
    } else if (type == DATE_TIME) {
      patterns = DATE_TIME_PATTERNS;
    } else {
      // A year is only digits, so plain numbers are not taken for dates of another type.
      for (int i = 0; i < text.length(); i++) {
        if (!Character.isDigit(text.charAt(i))) {
          return null;
        }
      }
      if (!anyYear && text.length() > 4) {
        return null;
      }
      patterns = YEAR_PATTERNS;
    }

    for (int i = 0; i < patterns.length; i++) {
      SimpleDateFormat format = createFormat(patterns[i], type);
      ParsePosition position = new ParsePosition(0);
      Date date = format.parse(text, position);
      if (date != null && position.getIndex() == text.length()) {
        if (beforeChrist) {
          Calendar calendar = format.getCalendar();
          calendar.setTime(date);
          calendar.set(Calendar.ERA, GregorianCalendar.BC);
          date = calendar.getTime();
        }
        return new DateValue(date, type);
      }
    }
    return null;
  }

  /**
   * Create a calendar in the time zone of a type.
   */
  private static Calendar createCalendar(Type type) {
    return new GregorianCalendar((type == DATE_TIME) ? TimeZone.getDefault() : TIME_ZONE,
                                 Locale.US);
  }

  /**
   * Create a strict format in the time zone of a type.
   */
  private static SimpleDateFormat createFormat(String pattern, Type type) {
    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
    format.setCalendar(createCalendar(type));
    format.setLenient(false);
    return format;
  }

  /**
   * Reduce seconds to the precision of a type.
   */
  private static long reduce(Type type, long seconds) {
    if (type == DATE) {
      return floorDiv(seconds, DAY_SECONDS) * DAY_SECONDS;
    } else if (type == TIME) {
      return seconds - floorDiv(seconds, DAY_SECONDS) * DAY_SECONDS;
    } else if (type == YEAR) {
      Calendar calendar = createCalendar(YEAR);
      calendar.setTimeInMillis(seconds * 1000L);
      int era = calendar.get(Calendar.ERA);
      int year = calendar.get(Calendar.YEAR);
      calendar.clear();
      calendar.set(Calendar.ERA, era);
      calendar.set(Calendar.YEAR, year);
      return floorDiv(calendar.getTimeInMillis(), 1000L);
    } else {
      return seconds;
    }
  }

  private static long floorDiv(long a, long b) {
    long q = a / b;
    return (a % b != 0 && (a < 0) != (b < 0)) ? q - 1 : q;
  }

  /**
   * Get the type of this value.
   * 
   * @return one of the static type values
   */
  public Type getType() {
    return _type;
  }

  /**
   * Get this value in milliseconds since January 1, 1970, as java.util.Date uses.
   * 
   * @return the milliseconds
   */
  public long getTime() {
    return _seconds * 1000L;
  }

  /**
   * Get the text of this value, which parse reads back: yyyy-MM-dd for DATE, HH:mm:ss for TIME,
   * yyyy-MM-dd HH:mm:ss for DATE_TIME and the year for YEAR, followed by BC for a date before
   * year 1. A NONE value has no text.
   * 
   * @return the text
   */
  public String toString() {
    String pattern;
    if (_type == DATE) {
      pattern = DATE_PATTERN;
    } else if (_type == TIME) {
      pattern = TIME_PATTERN;
    } else if (_type == DATE_TIME) {
      pattern = DATE_TIME_PATTERN;
    } else if (_type == YEAR) {
      pattern = YEAR_PATTERN;
    } else {
      return "";
    }
    SimpleDateFormat format = createFormat(pattern, _type);
    Date date = new Date(getTime());
    String text = format.format(date);
    Calendar calendar = format.getCalendar();
    calendar.setTime(date);
    if (_type != TIME && calendar.get(Calendar.ERA) == GregorianCalendar.BC) {
      text += " " + BC_STRING;
    }
    return text;
  }

  /**
   * Order by time, then by type.
   */
  public int compareTo(Object o) {
    DateValue other = (DateValue)o;
    if (_seconds < other._seconds) {
      return -1;
    } else if (_seconds > other._seconds) {
      return 1;
    } else {
      return _type._ordinal - other._type._ordinal;
    }
  }

  public boolean equals(Object o) {
    return (o instanceof DateValue) && ((DateValue)o)._seconds == _seconds &&
      ((DateValue)o)._type == _type;
  }

  public int hashCode() {
    return (int)(_seconds ^ (_seconds >>> 32)) ^ _type._ordinal;
  }

  /**
   * Return this value as a number of seconds.
   * 
   * @return  the double value
   */
  public double doubleValue() {
    return _seconds;
  }

  /**
   * Return this value as a number of seconds.
   * 
   * @return  the float value
   */
  public float floatValue() {
    return _seconds;
  }

  /**
   * Return this value as a number of seconds, keeping only the low 32 bits.
   * 
   * @return  the integer value
   */
  public int intValue() {
    return (int)_seconds;
  }

  /**
   * Return this value as a number of seconds.
   * 
   * @return  the long value
   */
  public long longValue() {
    return _seconds;
  }

}
