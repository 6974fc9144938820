package edu.sydario.myworld.util;

/**
 * A duration of time with variable resolution, used for displaying information in a reasonably
 * specific yet readable format.
 * 
 * The valid resolutions are, in descending value:
 * <ol>
 *   <li>YEAR</li>
 *   <li>DAY</li>
 *   <li>HOUR</li>
 *   <li>MINUTE</li>
 *   <li>SECOND</li>
 * </ol>
 * 
 * Object instances are immutable.
 */
public final class DurationValue extends Number {
  
  /**
   * Valid resolutions for a duration value
   */
  public static final class Resolution {
    
    /**
     * Human-readable representation of this resolution
     */
    private final String _name;
    
    /**
     * Construct a Resolution object for use in a typesafe enum.
     * 
     * @param name  Human-readable representation for this resolution
     */
    protected Resolution(String name) {
      // toString compares resolutions with == and !=, so each resolution is one of the five shared
      // instances below.
      _name = name;
    }
    
    /**
     * Get the name of this resolution.
     * 
     * @return the resolution name
     */
    public String toString() {
      return _name;
    }
    
  }
  
  /**
   * Year resolution
   */
  public static final Resolution YEAR = new Resolution("Year");
  /**
   * Day resolution
   */
  public static final Resolution DAY = new Resolution("Day");
  /**
   * Hour resolution
   */
  public static final Resolution HOUR = new Resolution("Hour");
  /**
   * Minute resolution
   */
  public static final Resolution MINUTE = new Resolution("Minute");
  /**
   * Second resolution
   */
  public static final Resolution SECOND = new Resolution("Second");
  
  /**
   * Number of seconds in this value
   */
  private long _seconds;
  /**
   * Resolution of this value
   */
  private Resolution _resolution;
  
  /**
   * Construct a new DurationValue with the given resolution.
   * 
   * @param resolution  One of the static resolution values.
   * @param seconds     A semi-arbitrary number of seconds
   */
  public DurationValue(Resolution resolution, long seconds) {
    // The sign is dropped: -90 and 90 seconds give the same value.
    _seconds    = Math.abs(seconds);
    _resolution = resolution;
  }
  
  /**
   * Construct a new DurationValue with the minimum resolution
   * necessary to display the given number of seconds, given the
   * likely accuracy of a date of the given type.
   * 
   * @param type     Type corresponding to the accuracy of the start and
   *                 end values that are encoded to the given duration
   * @param seconds  A semi-arbitrary number of seconds
   */
  public DurationValue(DateValue.Type type, long seconds) {
    _seconds = Math.abs(seconds);
    
    // DateValue.YEAR maps to YEAR resolution and DateValue.DATE to DAY. Any other type, including
    // null, gives SECOND.
    if (type == DateValue.YEAR)
      _resolution = YEAR;
    else if (type == DateValue.DATE)
      _resolution = DAY;
    else
      _resolution = SECOND;
  }

  /**
   * Get human-readable representation of this duration.
   * 
   * @return the duration
   */
  public String toString() {
    StringBuffer buf = new StringBuffer(256);
    long remainingSeconds = _seconds;
    
    // YEARS
    Integer years = new Integer( (int)Math.floor(remainingSeconds / 31556952) );
    // 31556952 seconds is 365.2425 days of 86400 seconds each. Each finer unit is taken from what
    // remains, and only while the resolution is finer than the previous unit.
    remainingSeconds -= (years.longValue() * 31556952);
    
    // Zero units are left out, so at YEAR resolution a duration under one year gives an empty
    // string.
    if (years.intValue() > 0)
      buf.append(I18n.getString("duration.unit.years", years));
    
    // DAYS
    if (_resolution != YEAR) {
      Integer days = new Integer( (int)Math.floor(remainingSeconds / 86400) );
      remainingSeconds -= (days.longValue() * 86400);
      
      if (days.intValue() > 0) {
        if (buf.length() > 0)
          buf.append(", ");
        buf.append(I18n.getString("duration.unit.days", days));
      }
      // HOURS
      if (_resolution != DAY) {
        Integer hours = new Integer( (int)(remainingSeconds / 3600) );
        remainingSeconds -= (hours.intValue() * 3600);
        
        if (hours.intValue() > 0) {
          if (buf.length() > 0)
            buf.append(", ");
          buf.append(I18n.getString("duration.unit.hours", hours));
        }
        // MINUTES
        if (_resolution != HOUR) {
          Integer minutes = new Integer( (int)(remainingSeconds / 60) );
          remainingSeconds -= (minutes.intValue() * 60);
          
          if (minutes.intValue() > 0) {
            if (buf.length() > 0)
              buf.append(", ");
            buf.append(I18n.getString("duration.unit.minutes", minutes));
          }
          // SECONDS
          if (_resolution != MINUTE) {
            // Seconds are appended even when zero, so at SECOND resolution 0 gives just the
            // seconds text. 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second.
            Integer seconds = new Integer( (int)remainingSeconds );
            if (buf.length() > 0)
              buf.append(", ");
            buf.append(I18n.getString("duration.unit.seconds", seconds));
          }
        }
      }
    }
    
    return buf.toString();
  }
  
  /**
   * Return representation of this duration as encoded
   * number of seconds.
   * 
   * @return  the byte value
   */
  public byte byteValue() {
    // Keeps only the low 8 bits: 300 seconds gives 44.
    return (byte)_seconds;
  }
  
  /**
   * Return representation of this duration as encoded
   * number of seconds.
   * 
   * @return  the double value
   */
  public double doubleValue() {
    return _seconds;
  }
  
  /**
   * Return representation of this duration as encoded
   * number of seconds.
   * 
   * @return  the float value
   */
  public float floatValue() {
    // float holds whole seconds exactly only up to 2^24; larger values are rounded.
    return _seconds;
  }
  
  /**
   * Return representation of this duration as encoded
   * number of seconds.
   * 
   * @return  the integer value
   */
  public int intValue() {
    // Keeps only the low 32 bits of the seconds.
    return (int)_seconds;
  }
  
  /**
   * Return representation of this duration as encoded
   * number of seconds.
   * 
   * @return  the long value
   */
  public long longValue() {
    return _seconds;
  }
  
  /**
   * Return representation of this duration as encoded
   * number of seconds.
   * 
   * @return  the short value
   */
  public short shortValue() {
    // Keeps only the low 16 bits: 70000 seconds gives 4464.
    return (short)_seconds;
  }
  
}
