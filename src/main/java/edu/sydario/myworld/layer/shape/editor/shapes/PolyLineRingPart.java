/*
 * Open polyline part that places a new vertex by the nearest segment or end point and tests hits
 * against each segment.
 */
package edu.sydario.myworld.layer.shape.editor.shapes;

import edu.sydario.myworld.util.math.GeometryUtils;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;

public class PolyLineRingPart extends RingPart {
    
    /** Creates a new instance of PolyLineRingPart */
    public PolyLineRingPart(List pts) {
        super(pts, false);
    }
    
    /**
     * Index 0 means before the first point, i means between points i-1 and i, and size means after
     * the last point. For (0,0),(10,0) and p = (12,0): the start distance is 144 and the segment
     * distance is 4, giving index 1. The end distance of 4 ties, and a tie goes to the end, so the
     * result is 2.
     */
    protected int getVertexInsertIndex(Point2D p) {
        Point2D last = (Point2D)_points.get(0);
        double minDistance = Point2D.distanceSq(last.getX(), last.getY(), p.getX(), p.getY());
        int minIndex = 0;
        for(int i = 1; i<_points.size(); i++) {
            Point2D pt = (Point2D)_points.get(i);
            double distance = Line2D.ptSegDistSq(last.getX(), last.getY(), pt.getX(), pt.getY(), p.getX(), p.getY());
            if(distance<minDistance) {
                minDistance = distance;
                minIndex = i;
            }
            last = pt;
        }
        double endDist = Point2D.distanceSq(last.getX(), last.getY(), p.getX(), p.getY());
        if(endDist<=minDistance) minIndex = _points.size();
        return minIndex;
    }
    
    public boolean isHitBy(Point2D p, double sensitivity) {
        if(_points.size()==0) return false;
        Point2D last = (Point2D)_points.get(0);
        for(int i = 1; i<_points.size(); i++) {
            Point2D pt = (Point2D)_points.get(i);
            // Coordinates are passed as (y, x) pairs narrowed to float. With fewer than two points
            // there is no segment, so the result is false.
            if(GeometryUtils.isPointOnLine((float)p.getY(), (float)p.getX(), (float)last.getY(), (float)last.getX(), (float)pt.getY(), (float)pt.getX(), (float)sensitivity)) {
                return true;
            }
            last = pt;
        }
        return false;
    }
    
}
