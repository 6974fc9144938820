package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.database.maps.MapValueFactory;
import edu.sydario.myworld.util.MyArrayList;

import java.util.Collections;
import java.util.List;

/**
 * Generates a range of line widths based on a fixed set of increasing line
 * widths.
 */
public final class LineWidthFactory implements MapValueFactory {
    
    /**
     * The default line width.
     */
    public static final Number DEFAULT_WIDTH = new Float(1.0f);

    /**
     * The width to use for <CODE>NaN</CODE> values.
     */
    private static final Number MISSING_VALUE_WIDTH = new Float(0.0f);

    /**
     * The width to use for -infinity values.
     */
    private static final Number NEGATIVE_INFINITY_WIDTH = new Float(0.0f);

    /**
     * The width to use for +infinity values.
     */
    private static final Number POSITIVE_INFINITY_WIDTH = new Float(9.0f);

    /**
     * The full list of line widths.
     */
    private static final List ALL_WIDTHS = new MyArrayList();

    /**
     * The singleton instance of the line width factory.
     */
    private static LineWidthFactory _instance;

    static {
        // Widths run 1 through 8 in increasing order. generate picks them by index, so this order
        // is the order of the levels.
        ALL_WIDTHS.add(DEFAULT_WIDTH);
        ALL_WIDTHS.add(new Float(2));
        ALL_WIDTHS.add(new Float(3));
        ALL_WIDTHS.add(new Float(4));
        ALL_WIDTHS.add(new Float(5));
        ALL_WIDTHS.add(new Float(6));
        ALL_WIDTHS.add(new Float(7));
        ALL_WIDTHS.add(new Float(8));
    }

    /**
     * Returns the singleton instance of the line width factory.
     * 
     * @return the singleton instance of the line width factory
     */
    public static LineWidthFactory getInstance() {
        if (_instance == null) {
            _instance = new LineWidthFactory();
        }
        return _instance;
    }

    /**
     * Returns a list of all possible line widths.
     * 
     * @return a list of all possible line widths
     */
    public static List getAllWidths() {
        return Collections.unmodifiableList(ALL_WIDTHS);
    }

    /**
     * There can only be one <CODE>LineWidthFactory</CODE>.
     */
    private LineWidthFactory() {
        // Do nothing
    }

    /**
     * @see MapValueFactory#equals(Object)
     */
    public boolean equals(Object o) {
        // Every instance compares equal, since there is only one fixed set of widths.
        return (o instanceof LineWidthFactory);
    }

    /**
     * Assigns widths in list order and wraps around once the list runs out: 10 levels give 1, 2,
     * ..., 8, 1, 2. Zero levels give an empty array.
     */
    public Object[] generate(int numLevels) {
        Number[] widths = new Number[numLevels];
        for (int i = 0; i < numLevels; i++) {
            widths[i] = (Number)ALL_WIDTHS.get(i % ALL_WIDTHS.size());
        }
        return widths;
    }

    /**
     * @see MapValueFactory#getMissingValueValue()
     */
    public Object getMissingValueValue() {
        return MISSING_VALUE_WIDTH;
    }

    /**
     * @see MapValueFactory#getNegativeInfinityValue()
     */
    public Object getNegativeInfinityValue() {
        return NEGATIVE_INFINITY_WIDTH;
    }

    /**
     * @see MapValueFactory#getPositiveInfinityValue()
     */
    public Object getPositiveInfinityValue() {
        // Wider than any generated level. NaN and -infinity both get width 0.
        return POSITIVE_INFINITY_WIDTH;
    }
}
