package edu.sydario.myworld.util;

import java.text.ParseException;
import java.util.Date;

import org.jdom.Element;

/**
 * Identifies a range of time in terms of beginning and ending times.
 */
public class TimeWindow
{
    /** property denoting the start of the object */
    public static final String START_PROPERTY = "start";

    /** property denoting the end of the object */
    public static final String END_PROPERTY = "end";

    private DateValue _start;
    private DateValue _end;

    /**
     * Creates a new time window with no start and end values.
     */
    public TimeWindow()
    {
        _start = new DateValue(DateValue.NONE, true);
        _end = new DateValue(DateValue.NONE, true);
    }

    /**
     * Creates a time window with the specified start and end values.
     *
     * @param start the start value
     * @param end the end value
     */
    public TimeWindow(DateValue start, DateValue end)
    {
        // The references are stored as given, with no ordering check. If start is not before end,
        // contains always returns false.
        _start = start;
        _end = end;
    }

    /**
     * Creates a time window from an XML representation.
     */
    public TimeWindow(Element elmt)
    {
        try
        {
            // Each end falls back to NONE on its own when its value cannot be parsed. Other
            // exceptions propagate.
            _start = DateValue.parse(JDOMUtils.getChildContentAsString(elmt, START_PROPERTY, ""));
        }
        catch (ParseException _e)
        {
            _start = new DateValue(DateValue.NONE, true);
        }
        try
        {
            _end = DateValue.parse(JDOMUtils.getChildContentAsString(elmt, END_PROPERTY, ""));
        }
        catch (ParseException _e)
        {
            _end = new DateValue(DateValue.NONE, true);
        }
    }

    /**
     * Tells whether the specified time lies within this time window,
     * including the start and excluding the end.
     *
     * @param date the time to check
     */
    public boolean contains(DateValue date)
    {
        // The window is half-open, [start, end). Two windows sharing a boundary never both contain
        // that instant.
        return date.longValue() >= _start.longValue() &&
               date.longValue() < _end.longValue();
    }

    /**
     * Tells whether the specified date lies within this time window,
     * including the start and excluding the end. The date is converted
     * to whole seconds before comparing.
     *
     * @param date the time to check
     */
    public boolean contains(Date date)
    {
        // Date holds milliseconds, while the window bounds are compared in whole seconds. Integer
        // division truncates toward zero: 1500 ms becomes 1 and -1500 ms becomes -1.
        long _sec = date.getTime()/1000L;
        return _sec >= _start.longValue() &&
        _sec < _end.longValue();
    }

    /**
     * Gets the time value at the start of this time window.
     *
     * @see DateValue
     */
    public DateValue getStart()
    {
        return _start;
    }

    /**
     * Gets the time value at the end of this time window.
     *
     * @see DateValue
     */
    public DateValue getEnd()
    {
        return _end;
    }

    /**
     * Adds XML marshalling to the supplied DOM element.
     */
    public Element marshal(Element elmt)
    {
        // These element names are the ones the XML constructor reads, so a marshalled window can
        // be read back.
        elmt.addContent(JDOMUtils.createElement(START_PROPERTY,
            _start.toString()));
        elmt.addContent(JDOMUtils.createElement(END_PROPERTY,
            _end.toString()));
        return elmt;
    }
}
