/*
 * Converts a polygon feature to editable projected ring parts and back. Each projected ring is
 * stored open, without a repeated closing point, along with an orientation taken from the sign of
 * its area. inverseProject removes duplicate points from each part, lets PolygonRingPart restore
 * the stored orientation, and closes the ring again by repeating the first coordinate.
 */
package edu.sydario.myworld.layer.shape.editor.shapes;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapLineType;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.awt.geom.Poly;
import edu.sydario.myworld.projection.awt.geom.Ring;
import edu.sydario.myworld.util.MyArrayList;

import java.awt.geom.Point2D;
import java.util.List;

public class EditablePolygon extends EditableShape {
    
    public EditablePolygon(MapPolygon polygon, Projection projection) {
        super(polygon);
        for(int ringIdx = 0; ringIdx<polygon.getRingCount(); ringIdx++) {
            Poly poly = projection.forwardPoly(polygon.getRing(ringIdx), MapLineType.STRAIGHT, true);
            for(int partIdx = 0; partIdx<poly.getRingCount(); partIdx++) {
                Ring ring = poly.getRing(partIdx);
                // A positive area is recorded as counter-clockwise, and PolygonRingPart.getPoints
                // later reorders the points to match this flag.
                boolean isCCW = ring.getArea() > 0;
                List lst = new MyArrayList(ring.getPointCount());
                for(int i = 0; i<ring.getPointCount(); i++) {
                    lst.add(ring.getPoint(i));
                }
                // Drops an explicit closing vertex that equals the first one, so the part holds
                // each corner once; inverseProject adds the closing point back.
                if(((Point2D)lst.get(0)).equals(lst.get(lst.size()-1))) {
                    lst.remove(lst.size()-1);
                }
                addPart(new PolygonRingPart(lst, isCCW));
            }
        }
        savedNotify();
    }
    
    public void addPart(EditableShapePart pt) {
        if(!(pt instanceof PolygonRingPart))
            throw new IllegalArgumentException("attempted to add a non-polygon part to a DrawingPolygon");
        super.addPart(pt);
    }
    
    public MapFeature inverseProject(Projection projection) {
        MapPolyBuilder pb = new MapPolyBuilder();
        pb.beginPoly();
        for(int partIdx = 0; partIdx<getPartCount(); partIdx++) {
            PolygonRingPart ringpart = (PolygonRingPart)(getPart(partIdx));
            ringpart.removeDuplicatePoints();
            List lst = ringpart.getPoints();
            if(lst.size()>0) {
                // Reserves one extra slot for the closing point, so a 3-vertex triangle becomes a
                // 4-point ring.
                pb.beginRing(lst.size() + 1);
                LatLonPoint llFirst = projection.inversePoint((Point2D)lst.get(0));
                pb.add(llFirst);
                for(int idx = 1; idx<lst.size(); idx++) {
                    pb.add(projection.inversePoint((Point2D)lst.get(idx)));
                }
                // Reuses the first point's inverse result, so the ring closes on exactly the same
                // coordinate.
                pb.add(llFirst);
                pb.finishRing();
            }
        }
        return pb.finishPolygon();
    }
    
}
