package edu.sydario.myworld.layer.shape.editor.shapes;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.math.GeometryUtils;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * A base class for outlined polygons and polylines.
 *
 */
public abstract class RingPart extends EditableShapePart
{
  /**
   * Create a GeneralPath from a set of points.
   */
  protected static final GeneralPath composeShape (List points, boolean close)
  {
    // create a "null" path
    GeneralPath path = new GeneralPath();

    // add the vertices to the path
    float x, y;

    // An empty list gives a path with no segments at all, so getBounds checks for that case itself
    // instead of asking the path.
    if (points.size() > 0) {
      Point2D point = (Point2D)points.get(0);
      x = (float)point.getX();
      y = (float)point.getY();
      path.moveTo(x, y);

      for (int i = 1; i < points.size(); i++) {
        point = (Point2D)points.get(i);
        x = (float)point.getX();
        y = (float)point.getY();
        path.lineTo(x, y);
      }

      // closePath adds the segment from the last vertex back to the first, which is what separates
      // a polygon from a polyline.
      if (close)
        path.closePath();
    }

    return path;
  }

  /**
   * Construct the part from a set of points, and flag to determine if it is
   * a polygon (true) or polyline (false).
   */
  public RingPart (List points, boolean close)
  {
    // copy the list of points
    _points = new MyArrayList(points);

    // build the shape
    _shape = composeShape(_points, close);

    // record closed status
    _isFilled = close;
  }

  /**
   * Get the index in the point list at which a new point should be inserted
   * given its click location.
   */
  protected abstract int getVertexInsertIndex (Point2D point);

  /**
   * Get a copy of the points in the part
   */
  public List getPoints()
  {
    return (List)((MyArrayList)_points).clone();
  }

  /**
   * Remove consecutive points which have the same coordinates.
   */
  public void removeDuplicatePoints()
  {
    Point2D point0;
    Point2D point;
    // Walks backwards so removing index i never shifts the indices still to be checked; stops at 1
    // because vertex 0 has no predecessor. A run such as A A A collapses to a single A.
    for (int i = _points.size() - 1; i > 0; i--) {
      point = (Point2D)_points.get(i);
      point0 = (Point2D)_points.get(i - 1);

      if (point.getX() == point0.getX() && point.getY() == point0.getY())
        _points.remove(i);
    }
  }

  /**
   * Relies on the points being in the same order... could be changed if too
   * restrictive.
   */
  public boolean equals (Object o)
  {
    // Equality depends on vertex order and the closed flag, so the same ring starting at a
    // different vertex is not equal.
    if (o == null || !(o instanceof RingPart))
      return false;

    return ((((RingPart) o)._points).equals(_points) &&
      ((RingPart) o)._isFilled == _isFilled);
  }

  /**
   * Return the bounding box of the part in model coordinates.
   */
  public Rectangle2D getBounds()
  {
    // An empty part reports the shared EMPTY_RECT rather than the bounds of an empty path.
    if (_points.size() > 0)
      return _shape.getBounds2D();
    else
      return GeometryUtils.EMPTY_RECT;
  }

  /**
   * Draw the path to the screen.
   */
  public void draw (Graphics2D g, ModelToPixelTransform xform)
  {
    g.draw(xform.forward(_shape));
  }

  /**
   * Draw a fragment of the ring part (defined by the vertex at the specified
   * index) to the screen.
   */
  public void drawVertex (Graphics2D g, ModelToPixelTransform xform, int index)
  {
    // point before and after the drawable vertex location
    Point2D prev, current, next;
    prev = next = null;

    // In a closed ring the first vertex joins the last, so both neighbours wrap around; an open
    // line's end vertices draw only one segment.
    if (index > 0)
      prev = xform.forwardPoint((Point2D)_points.get(index - 1));
    else if (_isFilled)
      prev = xform.forwardPoint((Point2D)_points.get(_points.size() - 1));

    current = xform.forwardPoint((Point2D)_points.get(index));

    if (index < _points.size() - 1)
      next = xform.forwardPoint((Point2D)_points.get(index + 1));
    else if (_isFilled)
      next = xform.forwardPoint((Point2D)_points.get(0));

    // draw the ring fragment to the graphics object
    if (prev != null)
      g.drawLine(
        (int)Math.round(prev.getX()), (int)Math.round(prev.getY()),
        (int)Math.round(current.getX()), (int)Math.round(current.getY())
      );

    if (next != null)
      g.drawLine(
        (int)Math.round(current.getX()), (int)Math.round(current.getY()),
        (int)Math.round(next.getX()), (int)Math.round(next.getY())
      );
  }

  /**
   * Draw the selection handles around the shape.
   */
  public void drawSelectionHandles (Graphics2D g, ModelToPixelTransform xform)
  {
    // Handles sit at the transformed corners (minX, maxY) and (maxX, minY) of the model bounds.
    // Each is offset 3 pixels from that corner.
    Rectangle2D bounds = _shape.getBounds2D();

    Point2D.Float fpoint;

    fpoint =
      new Point2D.Float(
        (float)bounds.getX(),
        (float)(bounds.getY() + bounds.getHeight()));

    // The scratch point is reused as the destination, so it must be read before it is reassigned.
    Point2D lowerLeft = xform.forwardPoint(fpoint, fpoint);

    fpoint =
      new Point2D.Float(
        (float)(bounds.getX() + bounds.getWidth()),
        (float)bounds.getY());

    Point2D upperRight = xform.forwardPoint(fpoint, fpoint);

    drawSelectionRect(g, lowerLeft.getX() - 3, lowerLeft.getY() - 3);
    drawSelectionRect(g, lowerLeft.getX() - 3, upperRight.getY() + 3);
    drawSelectionRect(g, upperRight.getX() + 3, upperRight.getY() + 3);
    drawSelectionRect(g, upperRight.getX() + 3, lowerLeft.getY() - 3);
  }

  /**
   * Draw the selection handles for each vertex.
   */
  public void drawVertexHandles (
    Graphics2D g, ModelToPixelTransform xform, int selectedVertex)
  {
    // One scratch point serves every vertex, and each result is drawn before the next call
    // overwrites it. A selectedVertex of -1 matches no vertex.
    Point2D.Float fscratch = new Point2D.Float();

    for (int i = 0; i < _points.size(); i ++) {
      if (i == selectedVertex) {
        drawSelectionCircle(
          g,
          xform.forwardPoint((Point2D)_points.get(i), fscratch));
      } else {
        drawSelectionRect(
          g,
          xform.forwardPoint((Point2D)_points.get(i), fscratch));
      }
    }
  }

  /**
   * Move all vertices by the specified distance in model coordinates.
   */
  public void move (Point2D delta)
  {
    // Points and path are translated in place by the same transform, so the path needs no rebuild,
    // but the two must always move together.
    AffineTransform xform = AffineTransform.getTranslateInstance(
      delta.getX(), delta.getY());

    Point2D point;
    for (int i = 0; i < _points.size(); i ++) {
      point = (Point2D)_points.get(i);
      xform.transform(point, point);
    }

    _shape.transform(xform);

    modifiedNotify();
  }

  /**
   * Indicate whether the specified vertex coordinates lie within tolerance of
   * any of the vertices in the list.
   */
  public int getVertexHitBy (Point2D pt, double tol)
  {
    // The tolerance is a square box, not a circle. The first vertex in list order wins, and -1
    // means no hit.
    for (int i = 0; i < _points.size(); i ++) {
      Point2D vertex = (Point2D)_points.get(i);

      if (Math.abs(pt.getX() - vertex.getX()) <= tol &&
          Math.abs(pt.getY() - vertex.getY()) <= tol)
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Get the vertex given by the vertex index.
   */
  public Point2D getVertex (int index)
  {
    return (Point2D)_points.get(index);
  }

  /**
   * Update the location of the vertex given by the index.
   */
  public void setVertex (int index, Point2D loc)
  {
    // The stored point object is updated in place and the path is rebuilt, because the path holds
    // its own copy of the coordinates.
    Point2D vertex = (Point2D)_points.get(index);
    vertex.setLocation(loc.getX(), loc.getY());
    _shape = composeShape(_points, _isFilled);

    modifiedNotify();
  }

  /**
   * Remove the vertex given by the vertex index.  If the remaining vertices
   * leave the part in an invalid state the function returns -1.
   * @return the new vertex index which should be set as the currently
   *  selected vertex.
   */
  public int deleteVertex (int index)
  {
    _points.remove(index);
    _shape = composeShape(_points, _isFilled);

    modifiedNotify();

    // A closed ring needs at least 3 vertices and an open line at least 2. The shape is already
    // rebuilt and listeners notified before -1 is returned. Deleting the last vertex moves the
    // selection back to 0.
    if (_points.size() <= (_isFilled ? 2 : 1))
      return -1;
    else if (index == _points.size())
      return 0;
    else
      return index;
  }

  /**
   * Insert a vertex at the specified point and return the vertex index.
   */
  public int insertVertex (Point2D pt)
  {
    int index = getVertexInsertIndex(pt);
    // The given point object itself is stored, so later moves and setVertex calls change it in
    // place.
    _points.add(index, pt);

    _shape = composeShape(_points, _isFilled);
    modifiedNotify();

    return index;
  }

  /**
   * Given an index into the list of vertices, get the next vertex's index in
   * a cycle of all the part's vertices.
   */
  public int getNextVertexIndex (int index)
  {
    // Wraps past the last vertex back to 0.
    if (++index == _points.size())
      return 0;

    return index;
  }

  /**
   * Given an index into the list of vertices, get the previous vertex's index
   * in a cycle of all the part's vertices.
   */
  public int getPreviousVertexIndex (int index)
  {
    // Wraps from 0 to the last vertex; on an empty list this returns -1.
    if (--index < 0)
      return _points.size() - 1;

    return index;
  }

  /**
   * Make a fully independent deep copy of the object.
   */
  public Object clone()
  {
    // super.clone shares the list, the points and the path, so all three are replaced below.
    RingPart newPart = (RingPart)super.clone();

    // deep copy the point list
    newPart._points = (List)((MyArrayList)_points).clone();

    for (int i = 0; i < _points.size(); i ++)
      newPart._points.set(i, ((Point2D)_points.get(i)).clone());

    // clone the part shape
    newPart._shape = (GeneralPath)_shape.clone();

    return newPart;
  }

  /**
   * On serialization write out the vertex coordinates as doubles.
   */
  private synchronized void writeObject (ObjectOutputStream out)
    throws IOException
  {
    // _points and _shape are transient. The default fields, including _isFilled, are written first
    // so readObject can read them in the same order.
    out.defaultWriteObject();

    // Layout: the point count, then an x and y double for each point.
    out.writeInt(_points.size());
    Point2D point;
    for (int i = 0; i < _points.size(); i ++) {
      point = (Point2D)_points.get(i);
      out.writeDouble(point.getX());
      out.writeDouble(point.getY());
    }
  }

  /**
   * On deserialization, read the point list and rebuild the part shape.
   */
  private synchronized void readObject (ObjectInputStream in)
    throws ClassNotFoundException, IOException
  {
    // _isFilled must be restored here before composeShape uses it.
    in.defaultReadObject();

    int nPoints = in.readInt();

    // Points always come back as Point2D.Float, so the coordinates are narrowed to float whatever
    // type they had before.
    _points = new MyArrayList(nPoints);
    for (int i = 0; i < nPoints; i ++)
      _points.add(new Point2D.Float(
        (float)in.readDouble(), (float)in.readDouble()));

    // build the shape
    _shape = composeShape(_points, _isFilled);
  }

  /**
   * The vertex list.
   */
  protected transient List _points;

  /**
   * The shape defined by the vertices.
   */
  protected transient GeneralPath _shape;

  /**
   * The state of whether the part is an open polygonal ring or closed.
   */
  protected boolean _isFilled;
}
