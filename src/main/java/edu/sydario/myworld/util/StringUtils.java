package edu.sydario.myworld.util;

import edu.sydario.myworld.util.unit.AngularUnit;

import java.nio.charset.Charset;

/**
 * Provides routines for working with Java strings. Some of these are
 * general convenience functions. Other functions are specific to this
 * application.
 *
 */
public final class StringUtils
{
    /** will not be escaped in calls to {@link #encodeURL} */
    private static final String RESERVED_URL_CHARS = "$&+,/:;=?@";

    /** will not be escaped in calls to {@link #encodeURL} */
    private static final String UNESCAPED_URL_CHARS = "$-_.+!*'(),";

    /**
     * Tells whether or not the specified string contains a given substring.
     *
     * @param string the string to be searched
     * @param substring the substring to search for
     * @param ignoreCase if true case is ignored in matching substring
     */
    public static boolean hasSubstring(String string,
                                       String substring,
                                       boolean ignoreCase)
    {
        // A substring longer than the string makes the limit negative, so the loop never runs and
        // the result is false. An empty substring matches at offset 0 and gives true.
        int _limit = string.length() - substring.length();

        for (int i = 0; i <= _limit; i++)
        {
            if (string.regionMatches(ignoreCase, i, substring, 0, substring.length()))
                return true;
        }
        return false;
    }

    /**
     * Tells whether or not the specified string starts with a specified
     * substring, ignoring case.
     *
     * @param string the string to be compared
     * @param prefix the prefix string to be compared to
     */
    public static boolean startsWithIgnoreCase(String string, String prefix)
    {
        // A prefix longer than the string can never match, so this returns before any comparison.
        if (string.length() < prefix.length())
            return false;

        return string.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Tells whether or not the specified string ends with a specified
     * substring, ignoring case.
     *
     * @param string the string to be compared
     * @param suffix the suffix string to be compared to
     */
    public static boolean endsWithIgnoreCase(String string, String suffix)
    {
        if (string.length() < suffix.length())
            return false;

        // The comparison starts where a suffix of this length would begin. For "MAP.TTF" and
        // ".ttf" that is offset 3.
        return string.regionMatches(true, string.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /**
     * Replaces the first occurance of the specified substring with a
     * replacement string.
     *
     * @param original the original string
     * @param substring the substring to be replaced
     * @param replacement the replacement string
     */
    public static String replace(String original,
                                 String substring,
                                 String replacement)
    {
        // find location of substring

        int _offset = original.indexOf(substring);

        // Only the first occurrence is replaced. An empty substring is found at offset 0, so the
        // replacement is put in front of the original.
        if (_offset < 0)
        {
            // didn't find substring so return original string
            return original;
        }
        else
        {
            // found substring so replace with replacement string

            StringBuffer _buf = new StringBuffer(
                original.length() + (replacement.length() - substring.length()));

            // copy chars up to replacement substring

            for (int i = 0; i < _offset; i++)
            {
                _buf.append(original.charAt(i));
            }

            // copy replacement chars

            _buf.append(replacement);

            // copy chars after replacement substring

            for (int i = _offset + substring.length(); i < original.length(); i++)
            {
                _buf.append(original.charAt(i));
            }

            // return result

            return _buf.toString();
        }
    }

    /**
     * Returns a copy of the specified string with any characters that are
     * neither letters, digits, reserved nor unescaped URL characters replaced
     * by escape sequences. A '%' followed by two digits is left as it is.
     *
     * @param original the string with characters to be replaced
     */
    public static String encodeURL(String original)
    {
        StringBuffer _ret = new StringBuffer(original.length());

        for (int i = 0; i < original.length(); i++)
        {
            char _c = original.charAt(i);
            // Character.isLetterOrDigit accepts non-ASCII letters and digits, so those are copied
            // through unescaped. '%' is in neither set and is handled below.
            if (Character.isLetterOrDigit(_c) ||
                RESERVED_URL_CHARS.indexOf(_c) >= 0 ||
                UNESCAPED_URL_CHARS.indexOf(_c) >= 0)
            {
                _ret.append(_c);
            }
            else if (_c == '%'
                     && i < original.length() - 2
                     && Character.isDigit(original.charAt(i + 1))
                     && Character.isDigit(original.charAt(i + 2)))
            {
                // A '%' with two decimal digits after it is taken as an existing escape and kept.
                // This stops "%20" from becoming "%2520". A '%' followed by a hex letter, as in
                // "%2F", or within the last two characters is escaped.
                _ret.append(_c);
            }
            else
            {
                // Each escape is two lowercase hex digits. A space (32) becomes "%20" and a tab (9)
                // becomes "%09". Characters above 255 are written as their UTF-8 bytes.
                String _s = original.substring(i, i + Character.charCount(original.codePointAt(i)));
                byte[] _b = _c > 0xff ? _s.getBytes(Charset.forName("UTF-8")) : new byte[] { (byte)_c };
                i += _s.length() - 1;
                for (int j = 0; j < _b.length; j++)
                {
                    int _v = _b[j] & 0xff;
                    _ret.append('%').append(Character.forDigit(_v >> 4, 16)).append(Character.forDigit(_v & 0xf, 16));
                }
            }
        }

        return _ret.toString();
    }

    /**
     * Returns a copy of the specified string with escape sequences replaced by
     * a single character.
     *
     * @param original the string with characters to be replaced
     */
    public static String decodeURL(String original)
    {
        StringBuffer _ret = new StringBuffer(original.length());

        for (int i = 0; i < original.length(); i++)
        {
            char _c = original.charAt(i);
            if (_c == '%')
            {
                // A '%' within the last two characters has no room for two digits, so it is copied
                // as it is.
                if (i < original.length() - 2)
                {
                    // Only two decimal digits are accepted here, but they are read as hex: "%41"
                    // gives 'A' (0x41 = 65). Escapes such as "%2F" are left undecoded.
                    if (Character.isDigit(original.charAt(i + 1)) &&
                        Character.isDigit(original.charAt(i + 2)))
                    {
                        _ret.append((char)Integer.parseInt(
                            original.substring(i + 1, i + 3), 16));
                        // Skip the two digits consumed by this escape. The loop's own increment
                        // then moves past them.
                        i += 2;
                    }
                    else
                    {
                        _ret.append(_c);
                    }
                }
                else
                {
                    _ret.append(_c);
                }
            }
            else
            {
                _ret.append(_c);
            }
        }

        return _ret.toString();
    }

    /**
     * Parses a string representation of a value in degrees, minutes, and
     * seconds. The input string must take the form
     * <code><i>degrees</i> d <i>minutes</i> m <i>seconds</i> s</code>.
     * Some examples of valid input are:
     *
     * <ul>
     * <li><code>0d 45m 30s</code></li>
     * <li><code>65.01d 45.12m 7.45s</code></li>
     * </ul>
     *
     * The 'd', 'm' and 's' markers are required. The unit of the result is
     * given by the <code>unit</code> argument.
     *
     * @param string the string to be parsed
     * @param unit the angular unit of the return value
     * @return the result
     * @throws NumberFormatException if the input string is invalid
     */
    public static double parseDMS(String string, AngularUnit unit)
        throws NumberFormatException
    {
        try
        {
            StringBuffer _sbuf = new StringBuffer();

            int i = 0;
            char _c;
            // Everything before the marker, spaces included, becomes the number text;
            // Double.parseDouble trims surrounding whitespace. A missing marker makes charAt
            // throw, and that is caught below. Anything after 's' is ignored. For example, "0d 45m
            // 30s" gives 0 + 45/60 + 30/3600 = 0.758333 degrees.
            while ((_c = string.charAt(i++)) != 'd')
                _sbuf.append(_c);
            String _degrees = _sbuf.toString();
            _sbuf.setLength(0);

            while ((_c = string.charAt(i++)) != 'm')
                _sbuf.append(_c);
            String _minutes = _sbuf.toString();
            _sbuf.setLength(0);

            while ((_c = string.charAt(i++)) != 's')
                _sbuf.append(_c);
            String _seconds = _sbuf.toString();

            // compute value

            double _value = Double.parseDouble(_degrees) +
                Double.parseDouble(_minutes)/60d +
                Double.parseDouble(_seconds)/3600d;

            // return value in specified units

            return unit.convert(_value, AngularUnit.DEGREE);
        }
        catch (RuntimeException _e)
        {
            // Any runtime failure is rethrown as NumberFormatException with the original as its
            // cause. This includes a missing marker, a bad number or a null string.
            NumberFormatException _nfe = new NumberFormatException(
                new StringBuffer().append("error parsing '").append(string).append("'").toString());

            _nfe.initCause(_e);
            throw _nfe;
        }
    }

    /**
     * Parses a string representation of a value in degrees, minutes, and
     * seconds followed by a hemisphere. The input string must take the form
     * <code><i>degrees</i> d <i>minutes</i> m <i>seconds</i> s<i>hemisphere</i></code>.
     * Some examples of valid input are:
     *
     * <ul>
     * <li><code>0d 45m 30sE</code></li>
     * <li><code>65.01d 45.12m 7.45sW</code></li>
     * </ul>
     *
     * The 'd', 'm' and 's' markers are required, and a character must follow
     * the 's'. The unit of the result is given by the <code>unit</code>
     * argument.
     * <p/>
     * If the character immediately following the 's' is 'W' or 'S', the
     * result will be negative.
     *
     * @param string the string to be parsed
     * @param unit the angular unit of the return value
     * @return the result
     * @throws NumberFormatException if the input string is invalid
     */
    public static double parseDMSH(String string, AngularUnit unit)
        throws NumberFormatException
    {
        try
        {
            StringBuffer _sbuf = new StringBuffer();

            int i = 0;
            char _c;
            while ((_c = string.charAt(i++)) != 'd')
                _sbuf.append(_c);
            String _degrees = _sbuf.toString();
            _sbuf.setLength(0);

            while ((_c = string.charAt(i++)) != 'm')
                _sbuf.append(_c);
            String _minutes = _sbuf.toString();
            _sbuf.setLength(0);

            while ((_c = string.charAt(i++)) != 's')
                _sbuf.append(_c);
            String _seconds = _sbuf.toString();

            // compute value

            double _sign = 1d;

            // The hemisphere character must sit right after 's', or charAt throws. Only uppercase
            // 'W' and 'S' negate the value; 'E', 'N' or lowercase letters leave it positive. The
            // sign is applied after unit conversion.
            if (string.charAt(i) == 'W' || string.charAt(i) == 'S')
                _sign = -1d;

            double _value = Double.parseDouble(_degrees) +
                Double.parseDouble(_minutes)/60d +
                Double.parseDouble(_seconds)/3600d;

            // return value in specified units

            return unit.convert(_value, AngularUnit.DEGREE)*_sign;
        }
        catch (RuntimeException _e)
        {
            NumberFormatException _nfe = new NumberFormatException(
                new StringBuffer().append("error parsing '").append(string).append("'").toString());

            _nfe.initCause(_e);
            throw _nfe;
        }
    }

    /**
     * Returns a copy of a given string with non-alphanumeric characters
     * removed.
     *
     * @param string the string to be stripped
     */
    public static String stripNonAlphanumeric(String string)
    {
        // check for case where nothing to be done

        boolean _ok = true;

        // The loop stops at the first non-alphanumeric character. If none is found, including for
        // an empty string, the same instance is returned without allocating.
        for (int i = 0; i < string.length() && _ok; i++)
            _ok &= Character.isLetterOrDigit(string.charAt(i));

        if (_ok)
            return string;

        // do the stripping

        StringBuffer _buf = new StringBuffer(string.length());

        for (int i = 0; i < string.length(); i++)
        {
            char _c = string.charAt(i);
            if (Character.isLetterOrDigit(_c))
                _buf.append(_c);
        }

        return _buf.toString();
    }
}
