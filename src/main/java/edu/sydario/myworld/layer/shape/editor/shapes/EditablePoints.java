/*
 * Turns a multipoint feature into editable PointPart objects in projected coordinates, and back
 * again. The constructor forward-projects each radian coordinate into one part, and inverseProject
 * rebuilds a points feature from the parts' current locations.
 */
package edu.sydario.myworld.layer.shape.editor.shapes;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapPoints;
import edu.sydario.myworld.geom.MapPointsBuilder;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.geom.Point2D;

public class EditablePoints extends EditableShape {
    
    /**
     * Creates a new instance of EditablePoints
     */
    public EditablePoints(MapPoints points, Projection projection) {
        super(points);
        // Creates one PointPart for each source point, in source order, so part i matches point i
        // until parts are added or removed.
        for(int i = 0; i<points.getPointCount(); i++) {
            Point2D pt = projection.forwardPoint(points.getX(i), points.getY(i), AngularUnit.RADIAN);
            addPart(new PointPart(pt));
        }
        // Each addPart call marked the shape modified, so this resets the flag and a freshly
        // loaded shape counts as unchanged.
        savedNotify();
    }
    
    public void addPart(EditableShapePart pt) {
        if(!(pt instanceof PointPart))
            throw new IllegalArgumentException("attempt to add a non-point to a DrawingPoints");
        super.addPart(pt);
    }
    
    public MapFeature inverseProject(Projection projection) {
        MapPointsBuilder pb = new MapPointsBuilder();
        pb.beginPoints();
        for(int i = 0; i<getPartCount(); i++) {
            PointPart pt = (PointPart)getPart(i);
            LatLonPoint ll = projection.inversePoint(pt.getLocation());
            pb.add(ll);
        }
        return pb.finishPoints();
    }
    
}
