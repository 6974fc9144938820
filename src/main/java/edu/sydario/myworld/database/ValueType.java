/*
 * Defines a small fixed set of value types, each named from a resource string and given a running
 * ordinal in the order it is built, so UNKNOWN, AVERAGE and SUM get 0, 1 and 2. marshal writes
 * both the name and the ordinal, while unmarshal reads only the ordinal and uses it as an index
 * into VALUE_TYPES.
 */
package edu.sydario.myworld.database;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;

import org.jdom.Element;

/**
 *  Determines how to combine values over regions.  If a data file does not
 *  specify value types, the default value type should be
 *  <code>UNKNOWN</code>.<p>
 *
 *  Currently there are three types:  <code>UNKNOWN</code>,
 *  <code>AVERAGE</code>, and <code>SUM</code>.
 */
public final class ValueType {

	public static final String NAME_PROPERTY = "name";
	public static final String ORDINAL_PROPERTY = "valueTypeOrdinal";


    private final int _ordinal;

    private transient String _name;

    private static int _valueTypeOrdinal = 0;


	public static final ValueType UNKNOWN = new ValueType(I18n.getString("valuetype.unknown"));
	public static final ValueType AVERAGE = new ValueType(I18n.getString("valuetype.average"));
	public static final ValueType SUM = new ValueType(I18n.getString("valuetype.sum"));


    /**
     * Must list the constants in the order they are built, so that each one's ordinal matches its
     * index here.
     */
    private static final ValueType[] VALUE_TYPES = { UNKNOWN, AVERAGE, SUM };


	public static ValueType unmarshal(Element element) {
		return unmarshal(element, UNKNOWN);
	}


	public static ValueType unmarshal(Element element,
									  ValueType defaultValueType) {
		if (element == null)
			return defaultValueType;

        try {
            // A missing ordinal child gives -1, so any ordinal outside 0 to 2 falls to the
            // default: 2 returns SUM, while 5 or a missing child returns the default.
            return VALUE_TYPES[JDOMUtils.getChildContentAsint(element, ORDINAL_PROPERTY, -1)];
        } catch (ArrayIndexOutOfBoundsException e) {
			return defaultValueType;
        }
    }


    public ValueType(String name) {
        // Takes the current counter value and then increments it, so each new instance gets the
        // next ordinal.
        _ordinal = _valueTypeOrdinal++;
        _name = name;
    }


    public Element marshal(Element element) {
        element.addContent(JDOMUtils.createElement(NAME_PROPERTY, _name));
        element.addContent(JDOMUtils.createElement(ORDINAL_PROPERTY, _ordinal));
        return element;
    }


    public String toString() {
        return _name;
    }
}
