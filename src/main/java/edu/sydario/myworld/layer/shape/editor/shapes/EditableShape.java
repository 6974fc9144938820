/*
 * Base for an editable projected shape that owns an ordered list of parts and passes moving,
 * drawing, handles, bounds and cloning on to them. Subclasses fill the list through addPart in
 * their constructors and then call savedNotify. After that, wasModified reports true once the part
 * list changes or any part reports its own change. Subclasses turn the parts back into a feature
 * through inverseProject.
 */
package edu.sydario.myworld.layer.shape.editor.shapes;

import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.math.GeometryUtils;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.List;

public abstract class EditableShape implements Cloneable, Serializable {
    
    /**
     * Elements are EditableShapePart instances, kept in the order they were added, which is also
     * the order they are drawn and inverse-projected.
     */
    private List _parts = new MyArrayList();
    /**
     * Tracks changes to the part list only; edits inside a part are tracked by that part and
     * combined with this flag in wasModified.
     */
    private boolean _wasModified = false;
    
    /**
     * The feature argument is not used here; subclass constructors read it themselves.
     */
    public EditableShape(MapFeature feature) {
    }
    
    public abstract MapFeature inverseProject(Projection projection);
    
    public int getPartCount() {
        return _parts.size();
    }
    
    
    /**
     * Returns a part at a given index.
     * @param index The index of the desired part
     * @return requested part
     */
    
    public EditableShapePart getPart(int index) {
        return (EditableShapePart)_parts.get(index);
    }
    
    public void addPart(EditableShapePart part) {
        _parts.add(part);
        
        
        modifiedNotify();
    }
    
    public void addParts(EditableShape shape) {
        // Parts are copied over only from a shape of exactly the same class, and the same part
        // objects are added, not copies. The shape is marked modified even when nothing was added.
        if(shape.getClass() == this.getClass()) {
            for(int i = 0; i<shape._parts.size(); i++) {
                addPart((EditableShapePart)(shape._parts.get(i)));
            }
        }
        modifiedNotify();
    }
    
    public void removePart(EditableShapePart part) {
        _parts.remove(part);
        
        
        modifiedNotify();
    }
    
    public void removeAllParts() {
        _parts.clear();
        
        
        modifiedNotify();
    }
    
    /**
     * Moves the shape by a given amount.
     * @param pt change in x and y coordinates.
     */
    
    public void move(Point2D pt) {
        for(int i = 0; i<_parts.size(); i++) {
            EditableShapePart part = (EditableShapePart)(_parts.get(i));
            part.move(pt);
        }
    }
    
    
    /**
     * Draws a shape on a graphics context.
     * @param g The graphics context to draw on.
     * @param transform The transform from model to pixel coordinates.
     */
    
    public void draw(Graphics2D g, ModelToPixelTransform transform) {
        for(int i = 0; i<_parts.size(); i++) {
            ((EditableShapePart)(_parts.get(i))).draw(g, transform);
        }
    }
    /**
     * Draws a shape on a graphics context.
     * @param g The graphics context to draw on.
     * @param transform The transform from model to pixel coordinates.
     * @param clip Only draw parts that overlap this rect
     */
    public void draw(Graphics2D g, ModelToPixelTransform transform, Rectangle2D clip) {
        for(int i = 0; i<_parts.size(); i++) {
            EditableShapePart part = ((EditableShapePart)(_parts.get(i)));
            // A part whose bounds only touch the clip edge still counts as overlapping and is
            // drawn.
            if(GeometryUtils.intersectIncludingEdges(clip, part.getBounds())) {
                part.draw(g, transform);
            }
        }
        
    }
    
    
    public void drawSelectionHandles(Graphics2D g, ModelToPixelTransform transform) {
        for(int i = 0; i<_parts.size(); i++) {
            EditableShapePart part = (EditableShapePart)(_parts.get(i));
            part.drawSelectionHandles(g, transform);
        }
    }
    
    public Rectangle2D getBounds() {
        if(_parts.size()>0) {
            // Clones the first part's bounds because Rectangle2D.add grows the rectangle in place,
            // and PointPart hands out its cached bounds object.
            Rectangle2D rect = (Rectangle2D)((EditableShapePart)(_parts.get(0))).getBounds().clone();
            for(int i = 1; i<_parts.size(); i++) {
                EditableShapePart part = (EditableShapePart)(_parts.get(i));
                rect.add(part.getBounds());
            }
            return rect;
        } else {
            // An empty shape returns the shared GeometryUtils.EMPTY_RECT instance rather than a
            // new rectangle.
            return GeometryUtils.EMPTY_RECT;
        }
    }
    
    public boolean equals(Object obj) {
        if(obj == null || (obj instanceof EditableShape == false))
            return false;
        EditableShape other = (EditableShape)obj;
        // Two empty shapes are equal only when they are the same object; otherwise equality is
        // list equality over the parts, in order.
        if(_parts.size()==0 && other._parts.size()==0) {
            return other==this;
        } else {
            return other._parts.equals(this._parts);
        }
    }
    
    public boolean wasModified() {
        if(_wasModified) return true;
        for(int i = 0; i<_parts.size(); i++) {
            if(((EditableShapePart)(_parts.get(i))).wasModified()) return true;
        }
        return false;
    }
    
    protected void modifiedNotify() {
        _wasModified = true;
    }
    
    public void savedNotify() {
        _wasModified = false;
        for(int i = 0; i<_parts.size(); i++) {
            ((EditableShapePart)(_parts.get(i))).savedNotify();
        }
    }
    
    public Object clone() {
        try {
            EditableShape s = (EditableShape)(super.clone());
            // The copied list starts out shallow, and the loop replaces each entry with a clone of
            // its part, so editing the copy leaves this shape's parts alone.
            s._parts = (List)((MyArrayList)_parts).clone();
            for(int i = 0; i<_parts.size(); i++) {
                s._parts.set(i, ((EditableShapePart)(_parts.get(i))).clone());
            }
            return s;
        } catch(CloneNotSupportedException e) {
            InternalError err = new InternalError("this should never happen");
            err.initCause(e);
            throw err;
        }
    }
    
    
}
