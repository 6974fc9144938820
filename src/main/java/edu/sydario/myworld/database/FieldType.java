package edu.sydario.myworld.database;

import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.HTMLTagValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;

import java.text.ParseException;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import org.jdom.Element;

/**
 * Contains all of the possible field types that might be present. A
 * <code>FieldType</code> is used to coerce values into the java object
 * appropriate for a field.
 */
public abstract class FieldType
{
    /**
     * The XML element name under which marshal writes the ordinal and unmarshal reads it.
     */
    public static final String ORDINAL_PROPERTY = "fieldTypeOrdinal";

    /**
     * Static initializers run in textual order, so the constants below get ordinals 0 to 8 in the
     * order they are declared. Reordering or inserting constants changes the ordinals that marshal
     * writes.
     */
    private static int _fieldTypeOrdinal = 0;

    /**
     * The null field type.  Values are passed through unchanged and
     * {@link #isNull()} returns <code>true</code>.
     */
	public static final FieldType NULL = new FieldType(I18n.getString("database.fieldtype.null"), false)
    {
        public boolean isNull()
        {
            return true;
        }

        // Returns any value unchanged, including null.
        Object coerce(Object value, DatabaseValueFormat format)
        {
            return value;
        }
    };

    /** Contains database values that are interpreted as String values. */
	public static final FieldType STRING = new FieldType(I18n.getString("database.fieldtype.string"), false, new DatabaseValueFormat[] { DatabaseValueFormatList.DEFAULT_FORMAT })
    {
        Object coerce(Object value, DatabaseValueFormat format)
        {
            // Every value, whatever its class, becomes whatever the format produces.
            return format.format(value);
        }
    };

    /** Contains database values that are interpreted as date values. */
	public static final FieldType DATE = new FieldType(I18n.getString("database.fieldtype.date"), true, new DatabaseValueFormat[] { DatabaseValueFormatList.DEFAULT_FORMAT })
    {
        public DateValue.Type getDateType()
        {
            return DateValue.DATE;
        }

        Object coerce(Object value, DatabaseValueFormat format)
        {
            // A DateValue of another date type is rebuilt as DATE from the same long value.
            if (value instanceof DateValue)
            {
                DateValue dateValue = (DateValue)value;

                if (dateValue.getType() == DateValue.DATE)
                    return dateValue;
                else
                    return new DateValue(DateValue.DATE, dateValue.longValue());
            }

            if (value instanceof String)
                try
                {
                    return I18n.parseDate((String)value, DateValue.DATE);
                }
                catch (ParseException e)
                {
                    return null;
                }

            if (value instanceof Number)
                return new DateValue(DateValue.DATE, ((Number)value).longValue());

            return null;
        }
    };

    /** Contains database values that are interpreted as number values. */
    public static final FieldType NUMBER = new FieldType(I18n.getString("database.fieldtype.number"), true)
    {
        // Numbers offer the shared format list. The NUMBER constructor passes no formats, so
        // without this override the list would be empty.
        public ComboBoxModel getAvailableFormats()
        {
            return DatabaseValueFormatList.getInstance().getComboBoxModel();
        }

        Object coerce(Object value, DatabaseValueFormat format)
        {
                 if (value instanceof Number)
                return value;

            else if (value instanceof String)
                try
                {
                    return I18n.parseNumber((String)value);
                }
                catch (ParseException e)
                {
                    return null;
                }

            else if (value instanceof Boolean)
                return new Integer((((Boolean)(value)).booleanValue()) ? 1 : 0);

            else
                return null;
        }
    };

    /** Contains database values that are interpreted as boolean values. */
	public static final FieldType BOOLEAN = new FieldType(I18n.getString("database.fieldtype.boolean"), false, new DatabaseValueFormat[] { DatabaseValueFormatList.DEFAULT_FORMAT })
    {
        Object coerce(Object value, DatabaseValueFormat format)
        {
            if (value instanceof Boolean)
                return value;

            if (value instanceof String)
            {
                // Only "true" or "false", in any letter case, are accepted. Any other string gives
                // null.
                if (((String)(value)).equalsIgnoreCase("true"))
                    return Boolean.TRUE;
                else if (((String)(value)).equalsIgnoreCase("false"))
                    return Boolean.FALSE;
            }
            else if (value instanceof Number)
            {
                // Compares intValue, so a fractional number is truncated first: 1.5 gives TRUE and
                // 0.9 gives FALSE. Any other integer gives null.
                if (((Number)(value)).intValue() == 1)
                    return Boolean.TRUE;
                else if (((Number)(value)).intValue() == 0)
                    return Boolean.FALSE;
            }

            return null;
        }
    };

    /** Contains database values that are interpreted as HTMLTagValues. */
	public static final FieldType HTML = new FieldType(I18n.getString("database.fieldtype.link"), false, new DatabaseValueFormat[] { DatabaseValueFormatList.DEFAULT_FORMAT })
    {
        Object coerce(Object value, DatabaseValueFormat format)
        {
            if (value instanceof HTMLTagValue)
                return value;
            else if (value instanceof String)
                try
                {
                    return I18n.parseTag((String)(value));
                }
                catch (ParseException e)
                {
                    return null;
                }
            return null;
        }
    };

    /** Contains database values that are interpreted as date/time values. */
	public static final FieldType DATE_TIME= new FieldType(I18n.getString("database.fieldtype.datetime"), true, new DatabaseValueFormat[] { DatabaseValueFormatList.DEFAULT_FORMAT })
    {
        public DateValue.Type getDateType()
        {
            return DateValue.DATE_TIME;
        }

        Object coerce(Object value, DatabaseValueFormat format)
        {
            if (value instanceof DateValue)
            {
                DateValue dateValue = (DateValue)value;

                // A DateValue of another date type is rebuilt as DATE_TIME from the same long
                // value.
                if (dateValue.getType() == DateValue.DATE_TIME)
                    return dateValue;
                else
                    return new DateValue(DateValue.DATE_TIME, dateValue.longValue());
            }

            if (value instanceof String)
                try
                {
                    return I18n.parseDate((String)value, DateValue.DATE_TIME);
                }
                catch (ParseException e)
                {
                    return null;
                }
            if (value instanceof Number)
                return new DateValue(DateValue.DATE_TIME, ((Number)value).longValue());

            return null;
        }
    };

    /** Contains database values that are interpreted as time values. */
	public static final FieldType TIME = new FieldType(I18n.getString("database.fieldtype.time"), true, new DatabaseValueFormat[] { DatabaseValueFormatList.DEFAULT_FORMAT })
    {
        public DateValue.Type getDateType()
        {
            return DateValue.TIME;
        }

        Object coerce(Object value, DatabaseValueFormat format)
        {
            if (value instanceof DateValue)
            {
                DateValue dateValue = (DateValue)value;

                if (dateValue.getType() == DateValue.TIME)
                    return dateValue;
                else
                    return new DateValue(DateValue.TIME, dateValue.longValue());
            }

            if (value instanceof String)
                try
                {
                    return I18n.parseDate((String)value, DateValue.TIME);
                }
                catch (ParseException e)
                {
                    return null;
                }

            if (value instanceof Number)
                return new DateValue(DateValue.TIME, ((Number)value).longValue());

            return null;
        }
    };

    /** contains database values that are interpreted as year values. */
    public static final FieldType YEAR = new FieldType(I18n.getString("database.fieldtype.year"), true, new DatabaseValueFormat[] { DatabaseValueFormatList.DEFAULT_FORMAT })
    {
        public DateValue.Type getDateType()
        {
            return DateValue.YEAR;
        }

        Object coerce(Object value, DatabaseValueFormat format)
        {
            if (value instanceof DateValue)
            {
                DateValue dateValue = (DateValue)value;

                if (dateValue.getType() == DateValue.YEAR)
                    return dateValue;
                else
                    return new DateValue(DateValue.YEAR, dateValue.longValue());
            }

            if (value instanceof String)
                try
                {
                    return I18n.parseDate((String)value, DateValue.YEAR);
                }
                catch (ParseException e)
                {
                    return null;
                }

            if (value instanceof Number)
                return new DateValue(((Number)value).intValue());

            return null;
        }
    };



    // Ordered by ordinal: the index of each field type equals its ordinal
    private final static FieldType FIELD_TYPES[] = { NULL, STRING, DATE, NUMBER, BOOLEAN, HTML, DATE_TIME, TIME, YEAR };

    private final int                  _ordinal = _fieldTypeOrdinal++;
    private final String               _name;
    private final boolean              _isNumeric;
    private final DatabaseValueFormat  _availableFormats[];


    public static FieldType[] getAllFieldTypes()
    {
        // NULL is left out, and the order differs from ordinal order, so a position in this array
        // is not an ordinal.
        return new FieldType[] { STRING, NUMBER, BOOLEAN, HTML, DATE_TIME, DATE, TIME, YEAR };
    }

    /**
     * Compares against each type's name from I18n, ignoring case. NULL is included in the search.
     * Returns null when no name matches.
     */
    public static FieldType find(String fieldTypeName)
    {
	    for (int i = 0; i < FIELD_TYPES.length; i++)
		    if (FIELD_TYPES[i].toString().equalsIgnoreCase(fieldTypeName))
			    return FIELD_TYPES[i];

	    return null;
    }

    public static FieldType unmarshal(Element element, FieldType defaultFieldType)
    {
        // The stored ordinal is the index of the field type in FIELD_TYPES;
        // a missing or unknown ordinal falls back to the default field type

        if (element == null)
            return defaultFieldType;

        try
        {
            // A missing ordinal reads as -1, and both -1 and any value of 9 or more throw
            // ArrayIndexOutOfBoundsException. Either case yields the default.
            return FIELD_TYPES[JDOMUtils.getChildContentAsint(element, ORDINAL_PROPERTY, -1)];
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
	        return defaultFieldType;
        }
    }



    /**
     * Constructs a database field type.
     *
     * @param name  The name of the database field type.
     */
    protected FieldType(final String name, final boolean isNumeric)
    {
        // Types built with this constructor offer no formats unless they override
        // getAvailableFormats.
        this(name, isNumeric, new DatabaseValueFormat[0]);
    }

    /**
     * Constructs a database field type.
     *
     * @param name  The name of the database field type.
     */
    protected FieldType(final String name, final boolean isNumeric, final DatabaseValueFormat[] availableFormats)
    {
        _name             = name;
        _availableFormats = availableFormats;
        _isNumeric        = isNumeric;
    }

    /**
     * Coerce the specified value into an object of this field type.
     *
     * @param value         The value to coerce into the appropriate java
     *                      object for this field type.
     * @param valueFormat   A valid format object to be used to coerce some
     *                      types of objects
     * @return              The coerced object or null if coercion is not
     *                      possible.
     */
    abstract Object coerce(Object value, DatabaseValueFormat valueFormat);


    public String toString()
    {
        return _name;
    }

    public Object coerce(Object value)
    {
        // Uses DatabaseValueFormatList.DEFAULT_FORMAT, which only STRING's coercion consults.
        return coerce(value, DatabaseValueFormatList.DEFAULT_FORMAT);
    }

    /**
     * True for NUMBER and for the date, date/time, time and year types.
     */
    public boolean isNumeric()
    {
        return _isNumeric;
    }

    /**
     * Returns a combo box model that contains all of the available
     * value formats that can be used with this field type
     */
    public ComboBoxModel getAvailableFormats()
    {
        return new DefaultComboBoxModel(_availableFormats);
    }

    /**
     * Returns <code>true</code> if this FieldType is the null field type
     */
    public boolean isNull()
    {
        return false;
    }

    /**
     * Return one of the enumerated date types to identify this date
     * field types's actual date data type
     */
    public DateValue.Type getDateType()
    {
        return DateValue.NONE;
    }

    public Element marshal(Element element)
    {
        // Store the ordinal, with the name as an attribute

	    Element fieldTypeOrdinal = JDOMUtils.createElement(ORDINAL_PROPERTY, _ordinal);
        // The name attribute is written alongside the ordinal, but unmarshal reads only the
        // ordinal.
        fieldTypeOrdinal.setAttribute("name", _name);

	    element.addContent(fieldTypeOrdinal);

        return element;
    }
}
