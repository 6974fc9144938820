/*
 * Supplies the pie-chart shapes a map uses for its numeric levels: generate builds one
 * PieChartGenerator per level, with fill fractions stepping evenly up from 0, while NaN and
 * +infinity map to a plain circle and -infinity maps to a hollow ring built once at class load.
 * One shared instance comes from getInstance, and any two instances compare equal.
 */
package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.database.maps.MapValueFactory;
import edu.sydario.myworld.util.I18n;

import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;

/**
 * Generates a range of pie charts from empty to full sized in the same size.
 */
public final class PieChartFactory implements MapValueFactory {
 
    /**
     * The shape to use for <CODE>NaN</CODE> values.
     */
    private static final ShapeGenerator MISSING_VALUE_SHAPE =
            UnitShapeGenerator.CIRCLE;

    /**
     * The shape to use for +infinity values.
     */
    private static final ShapeGenerator POSITIVE_INFINITY_SHAPE =
            UnitShapeGenerator.CIRCLE;

    /**
     * The shape to use for -infinity values.
     */
    private static final ShapeGenerator NEGATIVE_INFINITY_SHAPE;

    static {
        // The inner circle is traced in the opposite direction and joined to the outer one, so
        // under the path's non-zero winding rule only the thin band between them fills.
        GeneralPath genPath = new GeneralPath();
        genPath.append(new Arc2D.Float(-1f, -1f, 2f, 2f, 0, 360,
                Arc2D.OPEN), false);
        genPath.append(new Arc2D.Float(-.995f, -.995f, 1.99f, 1.99f, 360,
                -360, Arc2D.OPEN), true);

        // Passing false keeps this ring out of the list of all registered shape generators.
        NEGATIVE_INFINITY_SHAPE = new UnitShapeGenerator(
                "Empty Pie", genPath, false);
    }

    private static PieChartFactory _instance = null;

    public static PieChartFactory getInstance() {
        if (_instance == null) {
            _instance = new PieChartFactory();
        }
        return _instance;
    }

    protected PieChartFactory() {
        // Do nothing
    }

    /**
     * @see MapValueFactory#equals(Object)
     */
    public boolean equals(Object o) {
        return (o instanceof PieChartFactory);
    }

    public String toString() {
        return I18n.getString("database.maps.shape.factory.piechart.name");
    }

    public Object[] generate(int numLevels) {
        ShapeGenerator[] icons = new ShapeGenerator[numLevels];

        float percent = 0;
        // Five levels give an increment of 0.25 and fractions 0, 0.25, 0.5, 0.75 and 1. With one
        // level the float division yields infinity, but it is never added, so the only chart is
        // empty.
        float percentIncrement = 1/((float)numLevels - 1);

        for (int i = 0; i < numLevels; i++) {
            icons[i] = new PieChartGenerator(percent);
            percent += percentIncrement;
        }

        return icons;
    }

    /**
     * @see MapValueFactory#getMissingValueValue()
     */
    public Object getMissingValueValue() {
        return MISSING_VALUE_SHAPE;
    }

    /**
     * @see MapValueFactory#getPositiveInfinityValue()
     */
    public Object getPositiveInfinityValue() {
        return POSITIVE_INFINITY_SHAPE;
    }

    /**
     * @see MapValueFactory#getNegativeInfinityValue()
     */
    public Object getNegativeInfinityValue() {
        return NEGATIVE_INFINITY_SHAPE;
    }
}
