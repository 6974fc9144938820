package edu.sydario.myworld.geom;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** The collection of methods associated with all model-centric
    transformations to 'plot-space'. An example Model-centric
    transformation is the elementary type of {@link AffineTransform},
    which allows a point from the 'model' frame of reference, to be
    drawn on a canvas with a {@link java.awt.Graphics2D} device.
*/

public interface ModelToPixelTransform extends Cloneable {
  /** The transformation builder uses this interface to ask the
      transform for what point in the model is its center (the point
      about which scaling takes place). This point, combined with the
      result of getPixelCenter(), will be used to determine a
      translation component for the transform such that
      forward(getModelCenter()) == getPixelCenter(). */

  public Point2D getModelCenter();

  /** The transformation builder uses this interface to ask the
      transform for it's current scale. */

  public double getScale();

  /** The transformation builder uses this interface to ask the
      transform for where the center of the model should be drawn on
      the screen. */
  
  public Point2D getPixelCenter();

  /** Returns a copy of the given <code>Point2D</code> projected using
      the model-to-pixel transform. Implementations should be careful not to
      modify the original. */

  public Point2D forwardPoint(Point2D pt);

  /** Projects the given source point using this transform into the
      destination point and returns the result. If the parameter
      <code>dst</code> is null, a new Point2D will be returned. */

  public Point2D forwardPoint(Point2D src, Point2D dst);

  /** Returns a copy of the given <code>Point2D</code> projected using
      the inverse of the model-to-pixel transform. Implementations should be careful not to
      modify the original. */

  public Point2D inversePoint(Point2D pt);

  /** Projects the given source point using the inverse transform into
      the destination point and returns the result. If the parameter
      <code>dst</code> is null, a new Point2D will be returned. */

  public Point2D inversePoint(Point2D src, Point2D dst);
  
  /** Projects the model rectangle into a transformation
      dependant <code>Rectangle2D</code> structure.
      @param rect the rectangle to project. */

  public Rectangle2D  forwardRect(Rectangle2D rect);

  /** Reverse projects the given pixel rectangle into a transformation
      dependant <code>Rectangle2D</code>. Depending upon the rotation
      of the transformation, a rectangle may have to be projected and
      translated into the most applicable bounding box for the
      rotation. */ 

  public Rectangle2D inverseRect(Rectangle2D rect);

  /** Projects a list of source floating point points in alternating x,y format
      using this transform into the destination float array.
      @param src the source float array to reproject.
      @param srcOffset the position in the source array at which to start.
      @param dst the destination float array in which to insert the projected values.
      @param dstOffset the position in the destination array at which to start.
      @param numPts the number of points to project. */

  public void forward(float[] src, int srcOffset, float[] dst, int dstOffset, int numPts);

  /** return a copy of the given shape that is transformed by this transform. */

  public Shape forward(Shape shape);

  /** Copies the transform information into the given AffineTransform.
      @param dst the transform to store the forward transform into. */
  public void copyTo(AffineTransform dst);

  /**
   * Redeclared public because Object.clone() is protected. This lets callers copy a transform
   * through the interface type.
   */
  public Object clone();
}
