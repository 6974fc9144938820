/*
 * Adapts a Projection to JTS by offering two GeometryTransformers that rebuild every coordinate
 * sequence of a geometry and keep its structure. The forward transformer reads each coordinate as
 * angles in radians and writes projected x and y. The inverse transformer projects back and writes
 * longitude as x and latitude as y, as returned by LatLonPoint.
 */
package edu.sydario.myworld.geom;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.util.GeometryTransformer;

import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.geom.Point2D;

public class JTSProjectionFilter {
    private final Projection _projection;
    private GeometryTransformer _forwardTransformer = new GeometryTransformer() {
        // The point returned by the projection replaces temp, so one buffer is reused for every
        // coordinate and every call.
        private Point2D temp = new Point2D.Double();

        protected CoordinateSequence transformCoordinates(CoordinateSequence sequence, Geometry geometry) {
            Coordinate[] coords = new Coordinate[sequence.size()];
            for (int i = 0; i < sequence.size(); i++) {
                // Coordinates are narrowed to float and passed with the RADIAN unit.
                temp = _projection.forwardPoint((float) sequence.getX(i), (float) sequence.getY(i), AngularUnit.RADIAN, temp);
                coords[i] = new Coordinate(temp.getX(), temp.getY());
            }
            return factory.getCoordinateSequenceFactory().create(coords);
        }
    };

    private GeometryTransformer _inverseTransformer = new GeometryTransformer() {
        // Like the forward buffer, this point is replaced by each inversePoint result and reused.
        private LatLonPoint temp = new LatLonPoint.Double(0,0);

        protected CoordinateSequence transformCoordinates(CoordinateSequence sequence, Geometry geometry) {
            Coordinate[] coords = new Coordinate[sequence.size()];
            for (int i = 0; i < sequence.size(); i++) {
                temp = _projection.inversePoint((float) sequence.getX(i), (float) sequence.getY(i), temp);
                // The result is longitude as x and latitude as y, in the radians that LatLonPoint
                // stores.
                coords[i] = new Coordinate(temp.getLongitude(), temp.getLatitude());
            }
            return factory.getCoordinateSequenceFactory().create(coords);
        }
    };

    public JTSProjectionFilter(Projection p) {
        _projection = p;
    }

    public GeometryTransformer getForwardTransformer() { return _forwardTransformer; }
    public GeometryTransformer getInverseTransformer() { return _inverseTransformer; }
}
