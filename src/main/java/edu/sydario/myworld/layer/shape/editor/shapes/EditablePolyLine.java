/*
 * Converts a polyline feature to editable projected line parts and back. Each source ring is
 * forward-projected as straight segments, and every ring of the resulting Poly becomes its own
 * PolyLineRingPart. inverseProject walks the parts in order and inverse-projects each point into
 * one ring of a new polyline.
 */
package edu.sydario.myworld.layer.shape.editor.shapes;

import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapLineType;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.MapPolyLine;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.awt.geom.Poly;
import edu.sydario.myworld.projection.awt.geom.Ring;
import edu.sydario.myworld.util.MyArrayList;

import java.awt.geom.Point2D;
import java.util.List;

public class EditablePolyLine extends EditableShape {
    
    /** Creates a new instance of EditablePolyLine */
    public EditablePolyLine(MapPolyLine PolyLine, Projection projection) {
        super(PolyLine);
        for(int ringIdx = 0; ringIdx<PolyLine.getRingCount(); ringIdx++) {
            Poly poly = projection.forwardPoly(PolyLine.getRing(ringIdx), MapLineType.STRAIGHT, false);
            // The projected Poly can hold more than one ring, so a single source ring may yield
            // several parts.
            for(int partIdx = 0; partIdx<poly.getRingCount(); partIdx++) {
                Ring ring = poly.getRing(partIdx);
                List lst = new MyArrayList(ring.getPointCount());
                for(int i = 0; i<ring.getPointCount(); i++) {
                    lst.add(ring.getPoint(i));
                }
                addPart(new PolyLineRingPart(lst));
            }
        }
        // Resets the modified flag that each addPart call set while the shape was loading.
        savedNotify();
    }
    
    /**
     * Rejects every other part type, which keeps the cast in inverseProject valid because every
     * part enters the list through this method.
     */
    public void addPart(EditableShapePart pt) {
        if(!(pt instanceof PolyLineRingPart))
            throw new IllegalArgumentException("attempted to add a non-line part to a DrawingPolyLine");
        super.addPart(pt);
    }
    
    public MapFeature inverseProject(Projection projection) {
        MapPolyBuilder pb = new MapPolyBuilder();
        pb.beginPoly();
        for(int partIdx = 0; partIdx<getPartCount(); partIdx++) {
            PolyLineRingPart part = (PolyLineRingPart)(getPart(partIdx));
            List lst = part.getPoints();
            // Parts that editing has emptied are left out, so no zero-point ring is written.
            if(lst.size()>0) {
                pb.beginRing(lst.size());
                for(int idx = 0; idx<lst.size(); idx++) {
                    pb.add(projection.inversePoint((Point2D)lst.get(idx)));
                }
                pb.finishRing();
            }
        }
        return pb.finishPolyLine();
    }
    
}
