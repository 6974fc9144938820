/*
 * Converts values to locale-aware text and back, using one set of static number formats, a
 * resource bundle and a base URI. getString looks a key up in the bundle given to initialize and
 * hands the pattern to formatInternal. formatInternal builds a MessageFormat whose untyped
 * placeholders go to the single private instance of this class. Each such argument is then
 * dispatched by formatObject to the matching format method. The parse methods mirror those
 * formats, trying strict Java parsing before the locale formats. The number formats and the
 * argument array are shared by all callers and changed in place.
 */
package edu.sydario.myworld.util;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Color;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.ResourceBundle;

/**
 * Extends Format only so that INSTANCE can fill untyped MessageFormat placeholders; every other
 * member is static.
 */
public final class I18n extends Format {

  /**
   * The three special-value strings are written by the float and double formatters and matched
   * case-insensitively by the parsers.
   */
  public static final String NAN_STRING
  = "NaN";

  public static final String NEGATIVE_INFINITY_STRING
  = "-Infinity";

  public static final String POSITIVE_INFINITY_STRING
  = "+Infinity";


  /**
   * Used whenever a caller passes a negative decimal-place count.
   */
  private static final int DEFAULT_DECIMAL_PLACES = 4;

  /**
   * The static block below sets this to parse only integers, so parsing stops at a decimal
   * separator.
   */
  private static final NumberFormat INT_FORMAT
  = NumberFormat.getIntegerInstance();

  /**
   * Each float or double format call sets its maximum fraction digits, so it keeps the count from
   * the last such call.
   */
  private static final NumberFormat FLOAT_FORMAT;

  private static final NumberFormat PERCENT_FORMAT
  = NumberFormat.getPercentInstance();


  /**
   * The one instance that formatInternal installs for untyped placeholders.
   */
  private static final I18n INSTANCE
  = new I18n();

  /**
   * Scratch argument array reused by the fixed-arity format methods; every call passes all five
   * slots and then clears the ones it filled.
   */
  private static final Object[] ARG_LIST
  = new Object[5];


  /**
   * Stays null until initialize is called, and getString needs it set.
   */
  private static ResourceBundle _resources
  = null;

  /**
   * Base for HTMLTagValue output and parsing; setBaseURI(null) restores this default.
   */
  private static URI _baseURI
  = Platform.getInstance().getApplicationFolderURI();


  static {
    // Integer parsing stops at a decimal separator, while float parsing keeps the fraction.
    INT_FORMAT.setParseIntegerOnly(true);
    FLOAT_FORMAT = NumberFormat.getInstance();
    FLOAT_FORMAT.setParseIntegerOnly(false);
  }


  // Static Methods

  public static String cannonicalizeClassName(String name) {
    // Replaces every occurrence of "sciviz" in the name with "myworld".
    return StringUtils.replace(name, "sciviz", "myworld");
  }

  public static URI getBaseURI() {
    return _baseURI;
  }

  public static void setBaseURI(URI uri) {
    if (uri != null) {
      _baseURI = uri;
    } else {
      _baseURI = Platform.getInstance().getApplicationFolderURI();
    }
  }

  public static void initialize(ResourceBundle b) {
    _resources = b;
  }

  public static boolean isInitialized() {
    return _resources != null;
  }


  // Strings

  public static String getString(String key) {
    // Throws NullPointerException if initialize has not yet supplied a bundle.
    return _resources.getString(key);
  }

  public static String getString(String key, Object arg) {
    return format(getString(key), arg);
  }

  public static String getString(String key, Object arg0, Object arg1) {
    return format(getString(key), arg0, arg1);
  }

  public static String getString(String key, Object arg0, Object arg1, Object arg2) {
    return format(getString(key), arg0, arg1, arg2);
  }

  public static String getString(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
    return format(getString(key), arg0, arg1, arg2, arg3);
  }

  public static String getString(String key, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
    return format(getString(key), arg0, arg1, arg2, arg3, arg4);
  }

  public static String getString(String key, Object[] args) {
    return format(getString(key), args);
  }


  // MessageFormat

  public static String format(String pattern, Object arg) {
    ARG_LIST[0] = arg;
    String result = formatInternal(pattern, ARG_LIST);
    // Clearing the slot leaves no old argument behind, so a pattern that names {1} after a
    // one-argument call gets null there and not a stale value.
    Arrays.fill(ARG_LIST, 0, 1, null);
    return result;
  }

  public static String format(String pattern,
                              Object arg0, Object arg1) {
    ARG_LIST[0] = arg0;
    ARG_LIST[1] = arg1;
    String result = formatInternal(pattern, ARG_LIST);
    Arrays.fill(ARG_LIST, 0, 2, null);
    return result;
  }

  public static String format(String pattern,
                              Object arg0, Object arg1, Object arg2) {
    ARG_LIST[0] = arg0;
    ARG_LIST[1] = arg1;
    ARG_LIST[2] = arg2;
    String result = formatInternal(pattern, ARG_LIST);
    Arrays.fill(ARG_LIST, 0, 3, null);
    return result;
  }

  public static String format(String pattern,
                              Object arg0, Object arg1, Object arg2, Object arg3) {
    ARG_LIST[0] = arg0;
    ARG_LIST[1] = arg1;
    ARG_LIST[2] = arg2;
    ARG_LIST[3] = arg3;
    String result = formatInternal(pattern, ARG_LIST);
    Arrays.fill(ARG_LIST, 0, 4, null);
    return result;
  }

  public static String format(String pattern,
                              Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
    ARG_LIST[0] = arg0;
    ARG_LIST[1] = arg1;
    ARG_LIST[2] = arg2;
    ARG_LIST[3] = arg3;
    ARG_LIST[4] = arg4;
    String result = formatInternal(pattern, ARG_LIST);
    Arrays.fill(ARG_LIST, 0, 5, null);
    return result;
  }

  public static String format(String pattern, Object[] args) {
    // The caller's array goes through as is and is not cleared.
    return formatInternal(pattern, args);
  }

  private static String formatInternal(String pattern, Object[] args) {
    // A new MessageFormat is built on every call, so patterns are not cached.
    final MessageFormat messageFormat = new MessageFormat("");
    messageFormat.applyPattern(pattern);
    final Format[] formats = messageFormat.getFormats();
    for (int i=0; i<formats.length; i++) {
      // getFormats gives null for a plain {n} placeholder; routing it to INSTANCE sends the
      // argument through formatObject, so {0} with a Double prints 4 decimal places.
      if (formats[i]==null) {
        formats[i] = INSTANCE;
      }
    }
    messageFormat.setFormats(formats);
    return messageFormat.format(args);
  }


  // Integer Formatting

  public static String format(int intVal) {
    // Uses the locale's grouping, e.g. 1234567 becomes "1,234,567" in an English locale.
    return INT_FORMAT.format(intVal);
  }

  public static String format(long longVal) {
    return INT_FORMAT.format(longVal);
  }


  // Floating Point Formatting

  public static String format(float floatVal) {
    return format(floatVal, -1);
  }

  public static String format(float floatVal, int numDecimalPlaces) {
    if (Float.isNaN(floatVal)) {
      return NAN_STRING;
    } else if (Float.isInfinite(floatVal)){
      // Infinities map to the signed strings and NaN to "NaN", so parseFloat can read them back.
      return ((floatVal<0) ? NEGATIVE_INFINITY_STRING : POSITIVE_INFINITY_STRING);
    } else {
      if (numDecimalPlaces<0) {
        numDecimalPlaces = DEFAULT_DECIMAL_PLACES;
      }
      // The shared format is only changed when the requested count differs; e.g. 2.718281828 with
      // -1 places becomes 4 places and prints "2.7183" in an English locale.
      if (FLOAT_FORMAT.getMaximumFractionDigits() != numDecimalPlaces) {
        FLOAT_FORMAT.setMaximumFractionDigits(numDecimalPlaces);
      }
      return FLOAT_FORMAT.format(floatVal);
    }
  }


  public static String format(double doubleVal) {
    return format(doubleVal, -1);
  }

  public static String format(double doubleVal, int numDecimalPlaces) {
    if (Double.isNaN(doubleVal)) {
      return NAN_STRING;
    } else if (Double.isInfinite(doubleVal)){
      return ((doubleVal<0) ? NEGATIVE_INFINITY_STRING : POSITIVE_INFINITY_STRING);
    } else {
      if (numDecimalPlaces<0) {
        numDecimalPlaces = DEFAULT_DECIMAL_PLACES;
      }
      if (FLOAT_FORMAT.getMaximumFractionDigits() != numDecimalPlaces) {
        FLOAT_FORMAT.setMaximumFractionDigits(numDecimalPlaces);
      }
      return FLOAT_FORMAT.format(doubleVal);
    }
  }


  /**
   * Writes AARRGGBB as lowercase hex, padding each channel to two digits; alpha 10, red 255, green
   * 0, blue 128 gives "0aff0080".
   */
  public static String format(Color color) {
    StringBuffer colorString = new StringBuffer();
    if (color.getAlpha()<16) { colorString.append("0"); }
    colorString.append(Integer.toString(color.getAlpha(), 16));
    if (color.getRed()<16) { colorString.append("0"); }
    colorString.append(Integer.toString(color.getRed(), 16));
    if (color.getGreen()<16) { colorString.append("0"); }
    colorString.append(Integer.toString(color.getGreen(), 16));
    if (color.getBlue()<16) { colorString.append("0"); }
    colorString.append(Integer.toString(color.getBlue(), 16));
    return colorString.toString();
  }

  public static String format(DateValue val) {
    return val.toString();
  }


  public static String format(LatLonPoint p) {
    final double latDegrees = p.getLatitude(AngularUnit.DEGREE);
    final double lonDegrees = p.getLongitude(AngularUnit.DEGREE);
    // NaN or a latitude beyond ±90 or longitude beyond ±180 degrees yields the bundle's
    // out-of-range text.
    if (Double.isNaN(latDegrees) || (Math.abs(latDegrees) > 90.0) ||
        Double.isNaN(lonDegrees) || (Math.abs(lonDegrees) > 180.0)) {
      return getString("latlonpoint.outofrange");
    } else {
      // Passes each angle both as magnitude and signed value, so the bundle pattern can print the
      // magnitude and pick a label by sign.
      return getString("latlonpoint.format", new Object[] {
                       new Double(Math.abs(latDegrees)),
                       new Double(latDegrees),
                       new Double(Math.abs(lonDegrees)),
                       new Double(lonDegrees)});
    }
  }


  public static String format(HTMLTagValue tag) {
    // The tag is rendered against the current base URI.
    return tag.toExternalForm(_baseURI);
  }


  public static String formatPercent(double doubleVal) {
    // Scales by 100 in the locale percent style, e.g. 0.25 becomes "25%" in an English locale.
    return PERCENT_FORMAT.format(doubleVal);
  }


  public static String formatObject(Object obj) {
    // Null becomes an empty string; Integer, Long, Float, Double, Color, DateValue, LatLonPoint
    // and HTMLTagValue use their own format methods, and any other type falls back to toString.
    if (obj==null) {
      return "";
    } else if (obj instanceof String) {
      return (String)obj;
    } else if (obj instanceof Boolean) {
      return obj.toString();
    } else if (obj instanceof Integer) {
      return format(((Integer)obj).intValue());
    } else if (obj instanceof Long) {
      return format(((Long)obj).longValue());
    } else if (obj instanceof Float) {
      return format(((Float)obj).floatValue());
    } else if (obj instanceof Double) {
      return format(((Double)obj).doubleValue());
    } else if (obj instanceof Color) {
      return format((Color)obj);
    } else if (obj instanceof DateValue) {
      return format((DateValue)obj);
    } else if (obj instanceof LatLonPoint) {
      return format((LatLonPoint)obj);
    } else if (obj instanceof HTMLTagValue) {
      return format((HTMLTagValue)obj);
    } else {
      return obj.toString();
    }
  }


  // Parsing

  public static int parseInt(String intString) throws ParseException {
    // Strict parsing is tried first; on failure the locale format reads text such as "1,234" as
    // 1234, and "12.7" as 12 because it parses integers only.
    try {
      return Integer.parseInt(intString);
    } catch (NumberFormatException e) {
      Number n = INT_FORMAT.parse(intString);
      return n.intValue();
    }
  }


  public static long parseLong(String longString) throws ParseException {
    try {
      return Long.parseLong(longString);
    } catch (NumberFormatException e) {
      Number n = INT_FORMAT.parse(longString);
      return n.longValue();
    }
  }


  public static float parseFloat(String floatString) throws ParseException {
    // NaN and the infinity strings are matched ignoring case; text starting with "-?" or "?" also
    // maps to negative or positive infinity.
    if (floatString.equalsIgnoreCase(NAN_STRING)) {
      return Float.NaN;
    } else if (floatString.equalsIgnoreCase(NEGATIVE_INFINITY_STRING) ||
               floatString.startsWith("-?")) {
      return Float.NEGATIVE_INFINITY;
    } else if (floatString.equalsIgnoreCase(POSITIVE_INFINITY_STRING) ||
               floatString.startsWith("?")) {
      return Float.POSITIVE_INFINITY;
    } else {
      try {
        return Float.parseFloat(floatString);
      } catch (NumberFormatException e) {
        // The locale fallback accepts local decimal separators that Float.parseFloat rejects.
        return FLOAT_FORMAT.parse(floatString).floatValue();
      }
    }
  }


  public static double parseDouble(String doubleString) throws ParseException {
    if (doubleString.equalsIgnoreCase(NAN_STRING)) {
      return Double.NaN;
    } else if (doubleString.equalsIgnoreCase(NEGATIVE_INFINITY_STRING) ||
               doubleString.startsWith("-?")) {
      return Double.NEGATIVE_INFINITY;
    } else if (doubleString.equalsIgnoreCase(POSITIVE_INFINITY_STRING) ||
               doubleString.startsWith("?")) {
      return Double.POSITIVE_INFINITY;
    } else {
      try {
        return Double.parseDouble(doubleString);
      } catch (NumberFormatException e) {
        return FLOAT_FORMAT.parse(doubleString).doubleValue();
      }
    }
  }


  /**
   * Null or NaN text gives null; otherwise the type is chosen by whether the text holds the
   * locale's decimal separator and by its length.
   */
  public static Number parseNumber(String numberString) throws ParseException {
    if (isNaN(numberString)) {
      return null;
    } else if (FLOAT_FORMAT instanceof DecimalFormat &&
               numberString.indexOf(((DecimalFormat)FLOAT_FORMAT).getDecimalFormatSymbols().getDecimalSeparator()) < 0) {
      // Without a separator, more than 18 characters or an infinity gives Double, more than 9
      // gives Long, else Integer: "1234567890" (10 characters) becomes a Long.
      if (numberString.length() > 18 || isInfinite(numberString)) {
        return new Double(parseDouble(numberString));
      } else if (numberString.length() > 9) {
        return new Long(parseLong(numberString));
      } else {
        return new Integer(parseInt(numberString));
      }
    } else {
      // With a separator, more than 7 characters gives Double, else Float: "3.14" becomes a Float.
      if (numberString.length() > 7) {
        return new Double(parseDouble(numberString));
      } else {
        return new Float(parseFloat(numberString));
      }
    }
  }


  public static boolean isNaN(String floatString) {
    // Null counts as NaN here, which lets parseNumber return null for it.
    return (floatString==null) ||
      floatString.equalsIgnoreCase(NAN_STRING);
  }

  /**
   * The argument must not be null.
   */
  public static boolean isInfinite(String floatString) {
    return floatString.equalsIgnoreCase(NEGATIVE_INFINITY_STRING) ||
      floatString.startsWith("-?") ||
      floatString.equalsIgnoreCase(POSITIVE_INFINITY_STRING) ||
      floatString.startsWith("?");
  }


  public static Color parseColor(String colorString) throws ParseException {
    try {
      // Parses as a long and casts to int so that eight-digit values with a high alpha such as
      // "ffff0000" still fit; the true flag keeps the alpha byte, so format(Color) output reads
      // back.
      final int rgb = (int)Long.parseLong(colorString, 16);
      return new Color(rgb, true);
    } catch (NumberFormatException e) {
      // Reports failure at offset 0, whatever character caused it.
      throw new ParseException(e.getMessage(), 0);
    }
  }


  public static DateValue parseDate(String value, DateValue.Type type) throws ParseException {
    return DateValue.parse(value, type);
  }


  public static HTMLTagValue parseTag(String value) throws ParseException {
    // Relative references in the tag are resolved against the current base URI.
    return HTMLTagValue.parse(value, _baseURI);
  }



  // Object Constructor

  private I18n() {
    // Enforce Private Constructor
  }


  // Format Methods

  public StringBuffer format(Object obj, StringBuffer toAppendTo,
                             FieldPosition pos) {
    // Called by MessageFormat for each placeholder that formatInternal gave to INSTANCE.
    toAppendTo.append(formatObject(obj));
    return toAppendTo;
  }

  public Object parseObject(String source, ParsePosition pos) {
    return null;
  }

}
