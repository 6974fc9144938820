package edu.sydario.myworld.layer.io.shapefile;

import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.I18n;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;

/**
 * One field of a dBASE III table: its name, type character, width and decimal count, and the
 * conversion of its values to and from the fixed-width text of a record.
 * <br>
 * Types: C character, N and F number, D date (YYYYMMDD), L logical.
 *
 * @see DBaseFileReader
 * @see DBaseFileWriter
 */
public class DBaseFieldDescriptor {

    /**
     * dBASE text is single-byte; Latin-1 keeps every byte.
     */
    static final Charset CHARSET = Charset.forName("ISO-8859-1");

    /**
     * Size of a field descriptor in the table header.
     */
    static final int DESCRIPTOR_SIZE = 32;

    /**
     * The longest name a dBASE field can have.
     */
    public static final int MAX_NAME_LENGTH = 10;

    private static final int MAX_CHARACTER_LENGTH = 254;
    private static final int MAX_NUMBER_LENGTH = 20;
    private static final int MAX_DECIMALS = 15;

    private final String _name;
    private final char _type;
    private final int _length;
    private final int _decimals;

    /**
     * Makes a field name dBASE can store: at most ten characters, letters, digits and underscores
     * only, starting with a letter. For example "Area (km2)" gives "Area__km2_".
     */
    public static String makeLegalFieldName(String name) {
        StringBuffer buffer = new StringBuffer(MAX_NAME_LENGTH);
        for (int i = 0; i < name.length() && buffer.length() < MAX_NAME_LENGTH; i++) {
            char c = name.charAt(i);
            if (c < 128 && (Character.isLetterOrDigit(c) || c == '_')) {
                buffer.append(c);
            } else {
                buffer.append('_');
            }
        }
        if (buffer.length() == 0 || !Character.isLetter(buffer.charAt(0))) {
            buffer.insert(0, 'F');
            buffer.setLength(Math.min(buffer.length(), MAX_NAME_LENGTH));
        }
        return buffer.toString();
    }

    public DBaseFieldDescriptor(String name, char type, int length, int decimals) {
        _name = name;
        _type = Character.toUpperCase(type);
        _length = length;
        _decimals = decimals;
    }

    /**
     * Reads a descriptor from the table header at the given offset.
     */
    static DBaseFieldDescriptor read(byte[] header, int offset) {
        int nameEnd = offset;
        while (nameEnd < offset + 11 && header[nameEnd] != 0) {
            nameEnd++;
        }
        String name = new String(header, offset, nameEnd - offset, CHARSET).trim();
        return new DBaseFieldDescriptor(name, (char) (header[offset + 11] & 0xff),
                                        header[offset + 16] & 0xff, header[offset + 17] & 0xff);
    }

    /**
     * Sizes a field for the given values of the given type. Character fields take the longest
     * text; number fields take the widest integer part and the most decimals any value needs.
     */
    static DBaseFieldDescriptor create(String name, FieldType type, Object[] values) {
        if (type == FieldType.DATE) {
            return new DBaseFieldDescriptor(name, 'D', 8, 0);
        } else if (type == FieldType.BOOLEAN) {
            return new DBaseFieldDescriptor(name, 'L', 1, 0);
        } else if (type == FieldType.NUMBER) {
            int integerDigits = 1;
            int decimals = 0;
            for (int i = 0; i < values.length; i++) {
                BigDecimal value = toDecimal(values[i]);
                if (value != null) {
                    value = value.stripTrailingZeros();
                    decimals = Math.max(decimals, Math.min(MAX_DECIMALS, Math.max(0, value.scale())));
                    integerDigits = Math.max(integerDigits,
                                             value.setScale(0, BigDecimal.ROUND_DOWN).abs().toPlainString().length()
                                             + (value.signum() < 0 ? 1 : 0));
                }
            }
            int length = integerDigits + (decimals > 0 ? decimals + 1 : 0);
            if (length > MAX_NUMBER_LENGTH) {
                // Precision is given up before magnitude.
                decimals = Math.max(0, decimals - (length - MAX_NUMBER_LENGTH));
                length = Math.min(MAX_NUMBER_LENGTH, integerDigits + (decimals > 0 ? decimals + 1 : 0));
            }
            return new DBaseFieldDescriptor(name, 'N', length, decimals);
        } else {
            int length = 1;
            for (int i = 0; i < values.length; i++) {
                length = Math.max(length, toText(values[i]).getBytes(CHARSET).length);
            }
            return new DBaseFieldDescriptor(name, 'C', Math.min(length, MAX_CHARACTER_LENGTH), 0);
        }
    }

    public String getName() {
        return _name;
    }

    /**
     * The dBASE type character: C, N, F, D or L.
     */
    public char getType() {
        return _type;
    }

    public int getLength() {
        return _length;
    }

    public int getDecimalCount() {
        return _decimals;
    }

    /**
     * The program's field type for this dBASE type; unknown types are read as text.
     */
    public FieldType getFieldType() {
        switch (_type) {
        case 'N':
        case 'F':
            return FieldType.NUMBER;
        case 'D':
            return FieldType.DATE;
        case 'L':
            return FieldType.BOOLEAN;
        default:
            return FieldType.STRING;
        }
    }

    /**
     * Writes this descriptor into the table header at the given offset.
     */
    void write(byte[] header, int offset) {
        byte[] name = _name.getBytes(CHARSET);
        System.arraycopy(name, 0, header, offset, Math.min(name.length, MAX_NAME_LENGTH));
        header[offset + 11] = (byte) _type;
        header[offset + 16] = (byte) _length;
        header[offset + 17] = (byte) _decimals;
    }

    /**
     * Parses this field's value from a record; blank values give null.
     */
    Object parseValue(byte[] record, int offset) {
        String text = new String(record, offset, _length, CHARSET);
        String trimmed = text.trim();
        switch (_type) {
        case 'N':
        case 'F':
            return parseNumber(trimmed);
        case 'D':
            return parseDate(trimmed);
        case 'L':
            if (trimmed.length() == 0) {
                return null;
            }
            switch (trimmed.charAt(0)) {
            case 'T': case 't': case 'Y': case 'y':
                return Boolean.TRUE;
            case 'F': case 'f': case 'N': case 'n':
                return Boolean.FALSE;
            default:
                return null;
            }
        default:
            // Character values are padded on the right only.
            int end = text.length();
            while (end > 0 && text.charAt(end - 1) == ' ') {
                end--;
            }
            return text.substring(0, end);
        }
    }

    /**
     * Formats a value into this field's place in a record, padded to the field width. A value
     * that does not fit a number field is written as asterisks, as dBASE does.
     */
    void formatValue(Object value, byte[] record, int offset) {
        String text;
        boolean rightAligned = false;
        switch (_type) {
        case 'N':
        case 'F':
            rightAligned = true;
            BigDecimal decimal = toDecimal(value);
            if (decimal == null) {
                text = "";
            } else {
                text = decimal.setScale(_decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
                if (text.length() > _length) {
                    text = "**********************".substring(0, Math.min(_length, 22));
                }
            }
            break;
        case 'D':
            text = formatDate(value);
            break;
        case 'L':
            text = (value instanceof Boolean) ? (((Boolean) value).booleanValue() ? "T" : "F") : "?";
            break;
        default:
            text = toText(value);
            break;
        }
        byte[] bytes = text.getBytes(CHARSET);
        int count = Math.min(bytes.length, _length);
        int start = rightAligned ? offset + _length - count : offset;
        for (int i = offset; i < offset + _length; i++) {
            record[i] = (byte) ' ';
        }
        System.arraycopy(bytes, 0, record, start, count);
    }

    /**
     * Numbers without a decimal point come back as Integer or Long, others as Float or Double, by
     * length, as I18n.parseNumber does.
     */
    private static Number parseNumber(String text) {
        if (text.length() == 0 || text.charAt(0) == '*') {
            return null;
        }
        try {
            if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                if (text.length() > 18) {
                    return new Double(text);
                } else if (text.length() > 9) {
                    return new Long(text);
                } else {
                    return new Integer(text);
                }
            } else if (text.length() > 7) {
                return new Double(text);
            } else {
                return new Float(text);
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static DateValue parseDate(String text) {
        if (text.length() != 8) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance(DateValue.TIME_ZONE);
            calendar.clear();
            calendar.set(Integer.parseInt(text.substring(0, 4)),
                         Integer.parseInt(text.substring(4, 6)) - 1,
                         Integer.parseInt(text.substring(6, 8)));
            return new DateValue(calendar.getTime(), DateValue.DATE);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String formatDate(Object value) {
        if (!(value instanceof DateValue)) {
            return "";
        }
        Calendar calendar = Calendar.getInstance(DateValue.TIME_ZONE);
        calendar.setTime(new Date(((DateValue) value).getTime()));
        int date = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                   + calendar.get(Calendar.DAY_OF_MONTH);
        String text = String.valueOf(date);
        return "00000000".substring(text.length()) + text;
    }

    private static BigDecimal toDecimal(Object value) {
        if (value instanceof DateValue) {
            return BigDecimal.valueOf(((DateValue) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return null;
            }
            // The shortest text of the value keeps a float's 0.1 as 0.1.
            return new BigDecimal(value.toString());
        } else if (value instanceof Number) {
            try {
                return new BigDecimal(value.toString());
            } catch (NumberFormatException e) {
                return BigDecimal.valueOf(((Number) value).doubleValue());
            }
        } else {
            return null;
        }
    }

    private static String toText(Object value) {
        return I18n.formatObject(value);
    }
}
