package edu.sydario.myworld.projection;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.unit.LinearUnit;

import org.jdom.Element;

/**
* The Cylindrical class is the base of the normal cylindrical projections, whose meridians and
* parallels are straight orthogonal lines. The seam is the meridian opposite the center.
*
* @see Projection
*/

public abstract class Cylindrical extends AbstractProjectedProjection {

    protected Cylindrical(Ellipsoid e, LatLonPoint origin, LinearUnit units,
        double falseEasting, double falseNorthing) {
        super(e, origin, units, falseEasting, falseNorthing);
    }

    protected Cylindrical(Element elem, String defaultName) {
        super(elem, defaultName);
    }

    public boolean isRhumbRectangular() {
        return true;
    }
}
