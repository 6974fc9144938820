package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

import org.jdom.Element;

/**
* The Conic class is the base of the conic projections with two standard parallels. The bean
* properties give the parallels in degrees; setStandardParallels takes radians. Equal parallels
* give the one parallel (tangent) form.
*
* @see Projection
*/

public abstract class Conic extends AbstractProjectedProjection {

    public static final transient String STANDARD_PARALLEL_1_PROPERTY = "standardParallel1";
    public static final transient String STANDARD_PARALLEL_2_PROPERTY = "standardParallel2";

    /** The smallest cone constant used; parallels symmetric about the equator give this one. */
    protected static final double MIN_CONE_CONSTANT = 1e-3;

    /** The standard parallels in degrees, kept as given so that equal ones stay the same object. */
    private Double _standardParallel1;
    private Double _standardParallel2;

    /** The standard parallels in radians. */
    protected double _phi1;
    protected double _phi2;

    /** Creates the projection; origin and parallels in radians. */
    protected Conic(Ellipsoid e, LatLonPoint origin, LinearUnit units, double falseEasting,
        double falseNorthing, double standardParallel1, double standardParallel2) {
        super(e, origin, units, falseEasting, falseNorthing);
        setParallels(new Double(Math.toDegrees(standardParallel1)),
            new Double(Math.toDegrees(standardParallel2)));
    }

    /** Constructor from XML; the parallels default to 30 and 60 degrees. */
    protected Conic(Element elem, String defaultName) {
        super(elem, defaultName);
        setParallels(new Double(JDOMUtils.getChildContentAsdouble(elem, STANDARD_PARALLEL_1_PROPERTY, 30)),
            new Double(JDOMUtils.getChildContentAsdouble(elem, STANDARD_PARALLEL_2_PROPERTY, 60)));
    }

    /** Equal parallels share one Double, so the one parallel form is recognised by identity. */
    private void setParallels(Double sp1, Double sp2) {
        _standardParallel1 = sp1;
        _standardParallel2 = sp2.equals(sp1) ? sp1 : sp2;
        _phi1 = Math.toRadians(sp1.doubleValue());
        _phi2 = Math.toRadians(sp2.doubleValue());
    }

    /** Sets both standard parallels, in radians. */
    public void setStandardParallels(double standardParallel1, double standardParallel2) {
        Double old1 = _standardParallel1;
        Double old2 = _standardParallel2;
        setParallels(new Double(Math.toDegrees(standardParallel1)),
            new Double(Math.toDegrees(standardParallel2)));
        computeParameters();
        firePropertyChange(STANDARD_PARALLEL_1_PROPERTY, old1, _standardParallel1);
        firePropertyChange(STANDARD_PARALLEL_2_PROPERTY, old2, _standardParallel2);
    }

    /** The first standard parallel in degrees. */
    public Double getStandardParallel1() {
        return _standardParallel1;
    }

    public void setStandardParallel1(Double degrees) throws PropertyVetoException {
        Double old = _standardParallel1;
        checkParallel(STANDARD_PARALLEL_1_PROPERTY, old, degrees);
        if (!degrees.equals(old)) {
            setParallels(degrees, _standardParallel2);
            computeParameters();
            firePropertyChange(STANDARD_PARALLEL_1_PROPERTY, old, degrees);
        }
    }

    /** The second standard parallel in degrees. */
    public Double getStandardParallel2() {
        return _standardParallel2;
    }

    public void setStandardParallel2(Double degrees) throws PropertyVetoException {
        Double old = _standardParallel2;
        checkParallel(STANDARD_PARALLEL_2_PROPERTY, old, degrees);
        if (!degrees.equals(old)) {
            setParallels(_standardParallel1, degrees);
            computeParameters();
            firePropertyChange(STANDARD_PARALLEL_2_PROPERTY, old, degrees);
        }
    }

    private void checkParallel(String property, Double oldValue, Double value)
        throws PropertyVetoException {
        if (!(Math.abs(value.doubleValue()) < 90))
            throw new PropertyVetoException("a standard parallel must lie between -90 and 90",
                new PropertyChangeEvent(this, property, oldValue, value));
    }

    /** Keeps a cone constant away from zero, keeping its sign. */
    protected static double limitConeConstant(double n) {
        if (Math.abs(n) < MIN_CONE_CONSTANT)
            return n < 0 ? -MIN_CONE_CONSTANT : MIN_CONE_CONSTANT;
        return n;
    }
}
