package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;

import org.jdom.Element;

/**
 * Generates pie chart shapes that are various percentages of full.  A pie-chart
 * is a circle drawn from the top with a clockwise arc drawn the specified
 * size.
 */
public class PieChartGenerator extends ShapeGenerator {

    /**
     * The name of the property that is used to store the percentage for the
     * pie chart generator being marshalled to a JDOM element.
     */
    public static final String PERCENT_PROPERTY = "pieChartPercent";

    /**
     * The percentage of the pie chart to fill.
     */
    private float _percent;

    /**
     * The (normalized) shape of the pie chart.  Only one copy of this shape is
     * created and reused instead of recreating it for each point shape icon
     * generated.
     */
    private GeneralPath _unitShape;

    /**
     * The affine transformation of the unit shape for the given scale/size
     * being generated.  This affine transformation is reused instead of
     * recreating it for each point icon generated.
     */
    private AffineTransform _transform = new AffineTransform();

    public PieChartGenerator(float percent) {
        // This name is one of the two the ShapeGenerator constructor refuses to register, and
        // false skips registration anyway, so pie charts never appear in the list of all
        // generators.
        super(I18n.getString("database.maps.shape.factory.piechart.name"), false);
        _percent = percent;

        // Create the unit shape for filling
        _unitShape = new GeneralPath();
        // The outer circle is traced one way and the inner circle is traced back the other way and
        // joined to it. With the non-zero winding rule, the fill covers only the thin ring between
        // radius 0.99 and 1.
        _unitShape.append(new Arc2D.Float(-1f, -1f, 2f, 2f, 0f, 360f,
                Arc2D.OPEN), false);
        _unitShape.append(new Arc2D.Float(-.99f, -.99f, 1.98f, 1.98f, 360f,
                -360f, Arc2D.OPEN), true);

        // The wedge starts at 90 degrees, the top, and a negative extent sweeps clockwise: 0.25
        // fills the quarter from twelve to three o'clock.
        if (percent > 0) {
            // Only add the filled arc for a positive percent.
            _unitShape.append(new Arc2D.Float(-1f, -1f, 2f, 2f, 90f,
                    percent * -360f, Arc2D.PIE), false);
        }
    }

    /**
     * Creates a new point pie chart generator from the given marshalled XML
     * jdom element.
     * 
     * @param element
     *            the jdom element representing the pie chart generator
     */
    public PieChartGenerator(Element element) {
        // A missing percent property reads as 0, which gives an empty ring.
        this(JDOMUtils.getChildContentAsfloat(element, PERCENT_PROPERTY, 0f));
    }

    /**
     * @see ShapeGenerator#generateInternal(Number)
     */
    public PointIcon generateInternal(Number size) {
        // The unit shape is a circle with diameter 2, so it is scaled by half
        // the pixel size to generate it at the correct size.
        float dimension = size.floatValue() * PIXELS_PER_INCH;
        // At 96 pixels per inch, a size of 0.25 gives a 24 pixel icon and a scale of 12.
        float scale = dimension / 2;
        // The transform is shared across calls, so each call overwrites it before use.
        _transform.setTransform(scale, 0, 0, scale, 0, 0);

        return new ShapePointIcon(_transform.createTransformedShape(_unitShape),
                new Dimension(StrictMath.round(dimension),
                StrictMath.round(dimension)));
    }

    /**
     * @see ShapeGenerator#marshal(Element)
     */
    public Element marshal(Element element) {
        // The superclass writes the class and name first. The percent follows as an extra child.
        Element ownElement = super.marshal(element);

        ownElement.addContent(JDOMUtils.createElement(PERCENT_PROPERTY,
                _percent));

        return ownElement;
    }
}
