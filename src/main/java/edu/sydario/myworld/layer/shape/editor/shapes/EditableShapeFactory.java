package edu.sydario.myworld.layer.shape.editor.shapes;

import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapFeatureVisitor;
import edu.sydario.myworld.geom.MapPoints;
import edu.sydario.myworld.geom.MapPolyLine;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.projection.Projection;

/**
 * Factory for creating EditableShape objects from MapFeature objects
 */
public class EditableShapeFactory implements MapFeatureVisitor {
    
    private Projection _projection;
    
    /**
     * This projection is applied to every feature the factory converts.
     */
    public EditableShapeFactory(Projection proj) {
        _projection = proj;
    }
    
    /**
     * Creates the appropriate EditableShape subclass using the
     * mapfeature and projection used to create this factory.
     */
    public EditableShape createShape(MapFeature geom) {
        // Visitor dispatch picks the subclass from the feature type, and accept returns the new
        // shape.
        return (EditableShape)(geom.accept(this));
    }
    
    public Object visit(MapPoints points) {
        return new EditablePoints(points, _projection);
    }
    
    public Object visit(MapPolyLine poly) {
        return new EditablePolyLine(poly, _projection);
    }
    
    public Object visit(MapPolygon poly) {
        return new EditablePolygon(poly, _projection);
    }
    
}
