/*
 * Base for one editable piece of a shape. Subclasses supply bounds, drawing, hit tests and vertex
 * editing. This class adds XOR-drawn handle helpers, a modified flag that subclasses set through
 * modifiedNotify, and a shallow clone.
 */
package edu.sydario.myworld.layer.shape.editor.shapes;

import edu.sydario.myworld.geom.ModelToPixelTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

public abstract class EditableShapePart implements Cloneable, Serializable {
    
    protected static void drawSelectionRect(Graphics2D g, Point2D pt) {
        drawSelectionRect(g, pt.getX(), pt.getY());
    }
    
    /**
     * Draws in XOR mode against the background, so painting the same handle twice restores the
     * pixels underneath.
     */
    protected static void drawSelectionRect(Graphics2D g, double x, double y) {
        Color oldC = g.getColor();
        g.setColor(Color.black);
        g.setXORMode(g.getBackground());
        // A 5 by 5 pixel square that, after rounding, covers pixels x-3 through x+1 and y-3
        // through y+1.
        g.fillRect((int)StrictMath.round(x-3), (int)StrictMath.round(y-3), 5, 5);
        // Leaves the graphics context in paint mode with the caller's color.
        g.setPaintMode();
        g.setColor(oldC);
    }
    
    protected static void drawSelectionCircle(Graphics2D g, Point2D pt) {
        drawSelectionCircle(g, pt.getX(), pt.getY());
    }
    
    protected static void drawSelectionCircle(Graphics2D g, double x, double y) {
        Color oldColor = g.getColor();
        g.setColor(Color.red);
        g.setXORMode(g.getBackground());
        // A 9-pixel circle whose box starts 4.5 pixels up and left of (x, y), which centres it on
        // that position.
        g.fillOval((int)StrictMath.round(x-4.5), (int)StrictMath.round(y-4.5), 9, 9);
        g.setPaintMode();
        g.setColor(oldColor);
    }
    
    public abstract Rectangle2D getBounds();
    
    public abstract void draw(Graphics2D g, ModelToPixelTransform transform);
    
    public abstract void drawVertex(Graphics2D g, ModelToPixelTransform transform, int vertexIndex);
    
    public abstract void drawSelectionHandles(Graphics2D g, ModelToPixelTransform transform);
    
    public abstract void drawVertexHandles(Graphics2D g, ModelToPixelTransform transform, int vertexIndex);
    
    public abstract boolean isHitBy(Point2D p, double sensitivity);
    
    public abstract void move(Point2D pt);
    
    public abstract int getVertexHitBy(Point2D p, double vertexSensitivity);
    
    public abstract Point2D getVertex(int vertexIndex);
    
    public abstract void setVertex(int vertexIndex, Point2D newPoint);
    
    public abstract int deleteVertex(int vertexIndex);
    
    public abstract int insertVertex(Point2D p);
    
    public abstract int getNextVertexIndex(int vertexIndex);
    
    public abstract int getPreviousVertexIndex(int vertexIndex);
    
    /**
     * Subclasses set this when their geometry changes and savedNotify clears it;
     * EditableShape.wasModified polls it.
     */
    private boolean _wasModified = false;
    
    public boolean wasModified() {
        return _wasModified;
    }
    
    protected void modifiedNotify() {
        _wasModified = true;
    }
    
    public void savedNotify() {
        _wasModified = false;
    }
    
    public Object clone() {
        try {
            // Makes a shallow copy; subclasses with mutable fields replace them afterwards, as
            // PointPart does for its location.
            return super.clone();
        } catch(CloneNotSupportedException e) {
            InternalError err = new InternalError("this should never happen");
            err.initCause(e);
            throw err;
        }
    }
    
}
