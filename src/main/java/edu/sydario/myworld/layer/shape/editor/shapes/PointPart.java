/*
 * Editable single point in projected coordinates, with one vertex at index 0. Its location is kept
 * as a float point, and its zero-size bounds rectangle is cached until the location changes. Both
 * fields are transient, and the custom serialization methods write and read the location as two
 * doubles.
 */
package edu.sydario.myworld.layer.shape.editor.shapes;

import edu.sydario.myworld.geom.ModelToPixelTransform;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PointPart extends EditableShapePart {
    
    /**
     * Stored as Point2D.Float, so every coordinate set here is narrowed to float precision.
     */
    private transient Point2D _location;
    /**
     * getBounds builds and caches this rectangle, and every location change sets it back to null.
     */
    private transient Rectangle2D _bounds;
    
    public PointPart(Point2D pt) {
        _location = new Point2D.Float();
        _bounds = null;
        setLocation(pt);
    }
    
    Point2D getLocation() {
        return _location;
    }
    
    void setLocation(Point2D pt) {
        // Copies the coordinates instead of keeping the caller's object, so later changes to pt do
        // not move this part.
        _location.setLocation(pt.getX(), pt.getY());
        _bounds = null;
    }
    
    public boolean equals(Object object) {
        return(object!=null && object instanceof PointPart && ((PointPart)object)._location.equals(_location));
    }
    
    public Rectangle2D getBounds() {
        if(_bounds == null) {
            _bounds = new Rectangle2D.Float((float)_location.getX(), (float)_location.getY(), 0, 0);
        }
        return _bounds;
    }
    
    public void draw(Graphics2D g, ModelToPixelTransform transform) {
        Point2D toDraw = transform.forwardPoint(_location);
        // Fills a 7-pixel dot whose box starts 3 pixels up and left of the truncated pixel
        // position.
        g.fillOval((int)(toDraw.getX() - 3), (int)(toDraw.getY() - 3), 7, 7);
    }
    
    public void drawVertex(Graphics2D g, ModelToPixelTransform transform, int vertexIndex) {
        if(vertexIndex == 0)
            draw(g, transform);
    }
    
    public void drawSelectionHandles(Graphics2D g, ModelToPixelTransform transform) {
        Point2D toDraw = transform.forwardPoint(_location);
        // Draws four XOR squares, each 6 pixels diagonally from the point, one at each corner.
        drawSelectionRect(g, toDraw.getX() - 6, toDraw.getY() - 6);
        drawSelectionRect(g, toDraw.getX() + 6, toDraw.getY() - 6);
        drawSelectionRect(g, toDraw.getX() + 6, toDraw.getY() + 6);
        drawSelectionRect(g, toDraw.getX() - 6, toDraw.getY() + 6);
    }
    
    public void drawVertexHandles(Graphics2D g, ModelToPixelTransform transform, int vertexIndex) {
        if(vertexIndex == 0)
            drawSelectionHandles(g, transform);
    }
    
    public boolean isHitBy(Point2D p, double vertexSensitivity) {
        // A square test, not a circle: both the x and y distances must be strictly below the
        // sensitivity, in the units of the location.
        return(Math.abs(p.getX() - _location.getX()) < vertexSensitivity
        && Math.abs(p.getY() - _location.getY()) < vertexSensitivity);
    }
    
    public void move(Point2D pt) {
        Point2D newloc = new Point2D.Double(_location.getX() + pt.getX(), _location.getY() + pt.getY());
        setLocation(newloc);
        modifiedNotify();
    }
    
    public int getVertexHitBy(Point2D p, double vertexSensitivity) {
        return(isHitBy(p, vertexSensitivity)) ? 0 : -1;
    }
    
    public Point2D getVertex(int vertexIndex) {
        return(vertexIndex == 0) ? _location : null;
    }
    
    /**
     * The index is ignored, since the only vertex is 0.
     */
    public void setVertex(int vertexIndex, Point2D newPoint) {
        setLocation(newPoint);
        modifiedNotify();
    }
    
    /**
     * Always returns -1, and vertex insertion does the same.
     */
    public int deleteVertex(int vertexIndex) {
        return -1;
    }
    
    public int insertVertex(Point2D p) {
        return -1;
    }
    
    public int getNextVertexIndex(int vertexIndex) {
        return 0;
    }
    
    public int getPreviousVertexIndex(int vertexIndex) {
        return 0;
    }
    
    public Object clone() {
        PointPart p = (PointPart)super.clone();
        // Gives the clone its own location. _bounds stays shared, but setLocation only drops that
        // reference.
        p._location = (Point2D)(p._location.clone());
        return p;
    }
    
    private synchronized void writeObject(ObjectOutputStream out) throws java.io.IOException {
        // The default write covers no fields, since both are transient, so the coordinates follow
        // as doubles.
        out.defaultWriteObject();
        out.writeDouble(_location.getX());
        out.writeDouble(_location.getY());
    }
    
    private synchronized void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        // The transient location is null after defaultReadObject, so it is recreated before
        // setLocation copies into it and resets the bounds cache.
        _location = new Point2D.Float();
        setLocation(new Point2D.Double(in.readDouble(), in.readDouble()));
    }
    
    
}
