package edu.sydario.myworld.database;

import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.HTMLTagValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.StringUtils;

import java.io.IOException;
import java.io.LineNumberReader;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

/**
 * Splits delimited text lines into fields, guesses a type for each column and converts fields to
 * typed values. Both buffers are scratch space reused across calls, so one instance must not be
 * used by two threads at once.
 */
public final class LineParser {

	private String _delimiters;

    private List _objectBuffer;
    private StringBuffer _tokenBuffer;


	// Static methods.

    private static DateValue parseDate(String value, DateValue.Type type) {
		// Gives null for empty text, for text containing a character no date can hold, or when
		// DateValue cannot parse it. A null type lets DateValue choose the kind of date.
		if (value.length() == 0)
			return null;

        // This a quick test for characters that cannot appear in a date.
        for (int i = 0; i < value.length(); i++)
            if (!DateValue.isValidDateCharacter(value.charAt(i)))
                return null;

        // It may still be possible to parse this string with DateValue, so try
        // to do so now.
		try {
            if (type != null)
                return DateValue.parse(value, type);
            else
                return DateValue.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}


    private static HTMLTagValue parseHTMLTag(String value) {
		if (value.length() == 0)
			return null;

		// Only text starting with '<' or one of these schemes, in any letter case, is handed to
		// the tag parser. Anything else gives null.
		if (value.charAt(0) != '<' &&
            !StringUtils.startsWithIgnoreCase(value, "http:") &&
			!StringUtils.startsWithIgnoreCase(value, "ftp:") &&
            !StringUtils.startsWithIgnoreCase(value, "file:"))
			return null;

		try {
			return I18n.parseTag(value);
		} catch (ParseException e) {
			return null;
		}
	}


    /**
     *	Parses for numbers on the following forms:
	 *	<ul>
	 *	<li> <code>[ 0 | 1 | 2 | 3 | 4 | 5 | 6 | 7 | 8 | 9 | 0 ]</code> </li>
	 *	<li> <code>[-|+][ 0-9 | ,]</code> </li>
	 *	<li> <code>[-|+][ 0-9 | ,]*.[ 0-9 ]*</code> </li>
	 *	<li> <code>[-|+][ 0-9 | , ]*[E|e] [ 0-9 | , ]*</code> </li>
	 *	</ul><p>
	 *
	 *	If this method is called with <code>wantSmallestNumber</code> set to
	 *	<code>false</code>, then this method will return only <code>Double</code>s.
	 *
     *  @param  wantSmallestNumber <code>false</code> if we want to return a
     *                             <code>Double</code> instance;
     *                             <code>true</code> if we want to return an
     *                             <code>Integer</code>, <code>Long</code>,
     *                             <code>Float</code>, or <code>Double</code>
     *                             instance, with as small a size as possible
	 */
    private static Number parseNumber(String value, boolean wantSmallestNumber) {
		if (value.length() == 0)
			return null;

		boolean couldBeInteger = true;

        // Spellings of infinity and NaN skip the character screen and go straight to the double
        // parse.
        if (!I18n.isInfinite(value) && !I18n.isNaN(value))
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                // Commas pass this screen, but Long.parseLong rejects them, so "1,000" falls
                // through to I18n.parseDouble.
                if (Character.isDigit(c) || c == '-' || c == '+' || c == ',') {
                // Keep going.
            } else if (c == '.' || c == 'E' || c == 'e') {
                couldBeInteger = false;
            } else {
                return null;
            }
        }

        if (!wantSmallestNumber) {
            try {
                return new Double(I18n.parseDouble(value));
            } catch (ParseException e) {
                return null;
            }

        } else {
            if (couldBeInteger) {
                try {
                    // Whole numbers within int range become Integer and larger ones Long: "42"
                    // gives an Integer, "3000000000" a Long. Text too large for a long throws here
                    // and is retried as a double.
                    long l = Long.parseLong(value);
                    if (l != Long.MIN_VALUE && StrictMath.abs(l) <= Integer.MAX_VALUE)
                        return new Integer((int)l);
                    else
                        return new Long(l);
                } catch (NumberFormatException e) {
                    // Keep going.
                }
            }

            try {
                double d = I18n.parseDouble(value);
                // Only the magnitude is tested, and the cast keeps about seven significant digits.
                // Zero, and magnitudes below Float.MIN_VALUE, come back as Double.
                if (StrictMath.abs(d) <= Float.MAX_VALUE && StrictMath.abs(d) >= Float.MIN_VALUE)
                    return new Float((float)d);
                else
                    return new Double(d);
            } catch (ParseException e) {
                return null;
            }
        }
    }


	// Constructors.


	public LineParser(char[] delimiters) {
		_delimiters = new String(delimiters);
        _objectBuffer = new MyArrayList(64);
        _tokenBuffer = new StringBuffer(256);
	}


	// Public and protected methods.


	public String[] parseStrings(String line) {
        // An empty line has no fields at all, not one empty field.
        if (line.length() == 0)
            return new String[0];

        _objectBuffer.clear();

        int sb = 0;
        int len = line.length();

        while (sb < len) {
            // Whitespace is skipped only when it is not itself a delimiter, so with a tab
            // delimiter a leading tab still ends an empty field.
            while (sb < len && isNonDelimiterWhtespace(line.charAt(sb)))
                sb++;
            if (sb < len && _delimiters.indexOf(line.charAt(sb)) < 0) {
				// A quoted field keeps any delimiters inside the quotes, and a doubled quote
				// stands for one quote. For `"a,b",c` with delimiter ',' the fields are "a,b" and
				// "c".
				if (line.charAt(sb) == '"') {
					int se = sb + 1;
					boolean needToClose = true;
					boolean discardQuotes = false;
					while (se < len) {
						if (_delimiters.indexOf(line.charAt(se)) >= 0) {
							if (needToClose == false)
								break;
                        } else if (line.charAt(se) == '"' && needToClose) {
							// A doubled quote inside the quotes is stepped over as one literal
							// quote, and the token must later be rebuilt without the extra quote.
							if (se + 1 < len && line.charAt(se + 1) == '"') {
								discardQuotes = true;
								se++;
							} else {
								needToClose = false;
							}
						}
						se++;
                    }

					sb++;

					int ignore = 0;
					// The closing quote is left out of the token. ignore counts the quote and any
					// whitespace after it, so the next field starts after them and the delimiter
					// that follows.
					int q = se;
					while (q > sb && isNonDelimiterWhtespace(line.charAt(q - 1)))
						q--;
					if (q > sb && line.charAt(q - 1) == '"') {
						ignore = se - q + 1;
						se = q - 1;
					}
					int reallySe = se;

                    if (discardQuotes) {
						_tokenBuffer.ensureCapacity(se - sb);
						_tokenBuffer.setLength(0);

						// One quote is copied from each doubled pair, so `say ""hi""` becomes `say
						// "hi"`.
						for (int i = sb; i < se; i++) {
							char c = line.charAt(i);
							_tokenBuffer.append(c);
                            if (c == '"' && i + 1 < se && line.charAt(i + 1) == '"')
                                i++;
                        }

                        while (_tokenBuffer.length() > 0 && isNonDelimiterWhtespace(_tokenBuffer.charAt(_tokenBuffer.length() - 1)))
                            _tokenBuffer.setLength(_tokenBuffer.length() - 1);

                        _objectBuffer.add(_tokenBuffer.toString());
                        _tokenBuffer.setLength(0);
					} else {
						while (se >= sb && isNonDelimiterWhtespace(line.charAt(se - 1)))
							se--;
                        _objectBuffer.add(line.substring(sb, se));
                    }

                    // reallySe is the untrimmed end. When ignore is set it sits on the closing
                    // quote, so ignore more steps are needed to pass the delimiter.
                    sb = reallySe + 1;
                    if (ignore != 0)
                        sb += ignore;
                } else {
					int se = sb;
                    while (se < len && _delimiters.indexOf(line.charAt(se)) < 0)
                        se++;

					int trimmedSe = se;
					while (trimmedSe >= sb && isNonDelimiterWhtespace(line.charAt(trimmedSe - 1)))
						trimmedSe--;

                    _objectBuffer.add(line.substring(sb, trimmedSe));

                    sb = se + 1;
                }
            } else {
                // A delimiter where a field should start gives an empty field, so ",a" gives ""
                // and "a".
                _objectBuffer.add("");
                sb++;
            }
        }

        // The loop ends without producing a field after a trailing delimiter, so one is added
        // here: "a," gives "a" and "".
        int index = _delimiters.indexOf(line.charAt(len - 1));

        if (index >= 0)
            _objectBuffer.add("");

        String[] list = new String[_objectBuffer.size()];
        _objectBuffer.toArray((Object[])list);
        _objectBuffer.clear();

        return list;
    }


    /**
     * Reads lines until every column has had a non-empty value and more than ten lines have come
     * from the reader, or until input ends. A column that never gets a value stays NULL, and
     * fields beyond columnCount are ignored.
     */
    public FieldType[] parseTypes(LineNumberReader reader, int columnCount) throws IOException {
        String avalue;
        FieldType[] types = new FieldType[columnCount];
        Arrays.fill(types, FieldType.NULL);

        boolean[] isEmpty = new boolean[columnCount];
        Arrays.fill(isEmpty, false);

        List dateTypes = null;

        while ((avalue = reader.readLine()) != null) {
            // parseStrings clears _objectBuffer, so it must run before candidate types are
            // collected in that buffer.
            String[] values = parseStrings(avalue);

            for (int i = 0; i < values.length && i < columnCount; i++) {
                if (values[i].length() == 0)
                    continue;

                // Once column i has had a value, isEmpty[i] becomes true. Reading continues while
                // any entry is still false.
                isEmpty[i] = true;

                // Because this value is not empty, we need to try to figure out
                // what it is.

                _objectBuffer.clear();

                // Candidates are tried in the order date, number, HTML, boolean, and the first
                // match on a column's first value fixes its type. A later value that does not also
                // match that type turns the column into STRING for good, because STRING is never
                // added as a candidate.
                DateValue dv = LineParser.parseDate(values[i], null);
                if (dv != null) {
                    FieldType type = FieldType.NULL;
                    if (dv.getType() == DateValue.DATE_TIME)
                        type = FieldType.DATE_TIME;
                    else if (dv.getType() == DateValue.DATE)
                        type = FieldType.DATE;
                    else if (dv.getType() == DateValue.TIME)
                        type = FieldType.TIME;

                    if (type != FieldType.NULL) {
                        if (types[i] == FieldType.NULL)
                            types[i] = type;
                        _objectBuffer.add(type);
                    }
                }

                if (LineParser.parseNumber(values[i], false) != null) {
                    if (types[i] == FieldType.NULL)
                        types[i] = FieldType.NUMBER;
                    _objectBuffer.add(FieldType.NUMBER);
                }

                HTMLTagValue tag = parseHTMLTag(values[i]);
                if (tag != null) {
                    if (types[i] == FieldType.NULL)
                        types[i] = FieldType.HTML;
                    _objectBuffer.add(FieldType.HTML);
                }

				if (values[i].equalsIgnoreCase("true") || values[i].equalsIgnoreCase("false")) {
					if (types[i] == FieldType.NULL)
						types[i] = FieldType.BOOLEAN;
					_objectBuffer.add(FieldType.BOOLEAN);
				}

                // If we weren't able to figure out a better field type, then
                // we just make the field type a string.
				if (types[i] == FieldType.NULL || !_objectBuffer.contains(types[i]))
					types[i] = FieldType.STRING;
			}

            // If there are empty columns left, then we should keep going.
            boolean keepGoing = false;
            for (int i = 0; i < isEmpty.length; i++)
                if (!isEmpty[i]) {
                    keepGoing = true;
                    break;
                }

            // Don't try parsing too many lines, unless some column has not
            // had a value yet.
            if (reader.getLineNumber() > 10 && !keepGoing)
                break;
        }

        _objectBuffer.clear();

        return types;
    }


    /**
     * Returns one entry per type. Missing trailing fields give null, extra fields are ignored, and
     * a field that does not parse as its column's type gives null. Numbers use the smallest class
     * that fits, and an unrecognised type throws IllegalArgumentException.
     */
    public List parseValues(String line, FieldType[] types) {
        List objects = new MyArrayList(types.length);
        String[] values = parseStrings(line);

        for (int i = 0; i < types.length; i++) {
            if (i >= values.length)
                objects.add(null);
            else if (types[i] == FieldType.NULL)
                objects.add(null);
            else if (types[i].getDateType() != DateValue.NONE)
                objects.add(LineParser.parseDate(values[i], types[i].getDateType()));
			else if (types[i] == FieldType.STRING)
				objects.add(values[i]);
            else if (types[i] == FieldType.NUMBER)
                objects.add(LineParser.parseNumber(values[i], true));
			else if (types[i] == FieldType.BOOLEAN) {
				if (values[i].equalsIgnoreCase("true") || values[i].equalsIgnoreCase("false"))
					objects.add(new Boolean(values[i]));
				else
					objects.add(null);
			} else if (types[i] == FieldType.HTML)
                objects.add(parseHTMLTag(values[i]));
            else
                throw new IllegalArgumentException("unknown field type: " + types[i]);
        }

        return objects;
	}

	private boolean isNonDelimiterWhtespace(char c) {
		return Character.isWhitespace(c) && _delimiters.indexOf(c) < 0;
	}
}
