/*
 * Polygon ring part that keeps a required orientation. getPoints reverses points whose signed area
 * disagrees with the flag, vertex insertion also considers the closing edge, and a hit means
 * containment in the part's shape.
 */
package edu.sydario.myworld.layer.shape.editor.shapes;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

public class PolygonRingPart extends RingPart {
    
    private boolean _isCCW;
    
    /** Creates a new instance of PolygonRingPart */
    public PolygonRingPart(List pts) {
        this(pts, false);
    }
    
    public PolygonRingPart(List pts, boolean CCW) {
        super(pts, true);
        _isCCW = CCW;
    }
    
    public List getPoints() {
        List pts = super.getPoints();
        
        if(pts.size()==0) return pts;
        
        // assure points are in specified order
        double area = 0;
        Point2D last = (Point2D)pts.get(pts.size()-1);
        // Shoelace sum of twice the signed area, starting with the closing edge. For
        // (0,0),(1,0),(0,1) it is 1, so the points are reversed unless the flag says
        // counter-clockwise. A zero area leaves the order unchanged.
        for(int idx = 0; idx<pts.size(); idx++) {
            Point2D current = (Point2D)pts.get(idx);
            area += last.getX() * current.getY() - current.getX() * last.getY();
            last = current;
        }
        if((area>0 && !_isCCW) || (area<0 && _isCCW)) Collections.reverse(pts);
        return pts;
    }
    
    protected int getVertexInsertIndex(Point2D p) {
        double minDistance = Double.MAX_VALUE;
        int index = -1;
        // Starting from the last point makes index 0 stand for the closing edge; index i means
        // insert before point i.
        Point2D last = (Point2D)_points.get(_points.size() - 1);
        for(int i = 0; i<_points.size(); i++) {
            Point2D pt = (Point2D)_points.get(i);
            double distance = Line2D.ptSegDistSq(last.getX(), last.getY(), pt.getX(), pt.getY(), p.getX(), p.getY());
            if(distance<minDistance) {
                minDistance = distance;
                index = i;
            }
            last = pt;
        }
        return index;
    }
    
    public boolean isHitBy(Point2D p, double sensitivity) {
        // Ignores the sensitivity, so any point inside the filled ring counts as a hit.
        return _shape.contains(p);
    }
    
}
