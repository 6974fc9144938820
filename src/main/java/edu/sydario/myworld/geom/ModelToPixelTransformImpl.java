package edu.sydario.myworld.geom;

import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Concrete implementation of ModelToPixelTransform.  This is a fairly
 * straightforward implementation using an underlying Java2D affine
 * transformation.  The model center and pixel center that are
 * associated with the affine transform are also stored directly so
 * that they can be retrieved.  Note that the objects for the model
 * center and pixel center are stored directly rather than cloned,
 * which is fastest, but means it is necessary to be careful about who
 * has access to them (the real model center and pixel center are
 * never exposed directly by this implementation, only clones of them
 * are given out when requested).
 */
public class ModelToPixelTransformImpl
    implements ModelToPixelTransform
{
    /**
     * The model coordinates corresponding to the pixel center.
     */
    private Point2D _modelCenter;

    /**
     * The scale as ratio of pixels to model units.
     */
    private double _scale;

    /**
     * The pixel coordinates corresponding to the model center.
     */
    private Point2D _pixelCenter;

    /**
     * The affine transform used to convert model to pixel coordinates.
     */
    private AffineTransform _transform;

    /**
     * Constructor for making a model to pixel transform.
     * 
     * @param modelCenter the model coordinates corresponding to the
     * pixel center.
     * @param scale the scale as ratio of pixels to model units.
     * @param pixelCenter the pixel coordinates corresponding to the
     * model center.
     */
    public ModelToPixelTransformImpl(Point2D modelCenter, double scale,
                                     Point2D pixelCenter)
    {
        // save the values
        _modelCenter = modelCenter;
        // The two points are kept by reference, not cloned. The setters below change these same
        // objects in place, so a point passed here changes along with this transform.
        _scale = scale;
        _pixelCenter = pixelCenter;

        // make the transform and compute appropriate values
        _transform = new AffineTransform();
        // Must follow the field assignments, since the transform is built from all three fields.
        recomputeTransform();
    }

    /**
     * Change the model center.
     * 
     * @param center the new model center.
     */
    public void setModelCenter(Point2D center)
    {
        // save into _modelCenter and recompute _transform
        _modelCenter.setLocation(center.getX(), center.getY());
        // Every setter ends by rebuilding the transform. A field changed without this call leaves
        // forwardPoint and inversePoint using the old mapping.
        recomputeTransform();
    }

    /**
     * Change the scale.
     * 
     * @param scale the new scale.
     */
    public void setScale(double scale)
    {
        // change if different
        if (scale != _scale) {
            // save into _scale and recompute _transform
            _scale = scale;
            // Skipped when the scale is unchanged. A scale of zero makes the transform
            // noninvertible, so the inverse methods then report an error and return null.
            recomputeTransform();
        }
    }

    /**
     * Get the pixel center.
     * 
     * @return the clone of the pixel center.
     */
    public Point2D getPixelCenter()
    {
        // Only copies leave this object, so a caller cannot move the center without going through
        // a setter that recomputes the transform.
        return (Point2D)_pixelCenter.clone();
    }

    /**
     * Change the pixel center.
     * 
     * @param center the new pixel center.
     */
    public void setPixelCenter(Point2D center)
    {
        // save into _pixelCenter and recompute _transform
        _pixelCenter.setLocation(center.getX(), center.getY());
        recomputeTransform();
    }

    /**
     * Test for equality between this object and the given object.  An
     * object is considered equal if all of the internal fields (model
     * center, scale and pixel center) are equal.
     */
    public boolean equals(Object o)
    {
        // if non-null and right type...
        if (o != null && o instanceof ModelToPixelTransformImpl) {
            // if matching model center, scale and pixel center then...
            ModelToPixelTransformImpl impl = (ModelToPixelTransformImpl)o;
            // Scales compare with ==, so 0.0 equals -0.0, and NaN never matches, not even itself.
            return (impl._modelCenter.equals(this._modelCenter) &&
                    impl._scale == this._scale &&
                    impl._pixelCenter.equals(this._pixelCenter));
        }

        // not an equal object
        return false;
    }

    /**
     * Use the internal fields to compute the affine transform used to
     * do the model to pixel coordinate conversion.
     */
    private void recomputeTransform()
    {
        // the translation to the pixel center follows the scale (with
        // the y axis flipped), which follows the translation of the
        // model center to the origin.  (recall these transforms
        // operate in opposite order from how you write sequential
        // transform code)
        _transform.setToTranslation(_pixelCenter.getX(), _pixelCenter.getY());
        // The net effect is pixel = pixelCenter + (scale, -scale) * (model - modelCenter). With
        // model center (10, 20), scale 2 and pixel center (100, 50), model (11, 20) maps to (102,
        // 50) and model (10, 21) maps to (100, 48), so model y up becomes pixel y down.
        _transform.scale(_scale, -_scale);
        _transform.translate(-_modelCenter.getX(), -_modelCenter.getY());
    }

    /**
     * Since this class is not suitable for direct Object.clone()
     * because it has references to objects that need cloning too, we
     * need to do all the work in this method.  First we use
     * Object.clone() to clone the field data of this object, then we
     * clone the Point2D objects and the AffineTransform object.
     */
    public Object clone()
    {
        // Object.clone copies _scale and the field references. The three mutable objects are then
        // replaced with copies, so the clone and this object do not share state.
        try {
            // first do the system level cloning and cast (no other
            // choice) to the derived type
            ModelToPixelTransformImpl impl =
                (ModelToPixelTransformImpl)super.clone();

            // clone the Point2D objects and the AffineTransform
            impl._modelCenter = (Point2D)_modelCenter.clone();
            impl._pixelCenter = (Point2D)_pixelCenter.clone();
            impl._transform = (AffineTransform)_transform.clone();

            // return the object
            return impl;
        }

        // cloning is supported by this class, so this is not expected
        // to be reached
        catch (CloneNotSupportedException e) {
            // Reached only if Cloneable is absent from this type's hierarchy, which makes
            // Object.clone throw.
            InternalError error =
                new InternalError("this should never happen");
            error.initCause(e);
            throw error;
        }
    }

    /**
     * Get the model center.
     * 
     * @return the clone of the model center.
     */
    public Point2D getModelCenter()
    {
        return (Point2D)_modelCenter.clone();
    }

    /**
     * Get the scale (the number of pixels per unit in the model
     * coordinate system).
     * 
     * @return the scale.
     */
    public double getScale()
    {
        return _scale;
    }

    /**
     * Use this transform to transform a <code>Point2D</code> from a
     * model coordinate point to a display point.  The given
     * <code>Point2D</code> is not modified.  A new
     * <code>Point2D</code> with the transformed coordinates is
     * returned.
     * 
     * @param point the point to transform.
     * @return the transformed point.
     */
    public Point2D forwardPoint(Point2D point)
    {
        return forwardPoint(point, null);
    }

    /**
     * Use this transform to transform a <code>Point2D</code> from a
     * model coordinate point to a display point.  The given
     * <code>Point2D</code> is not modified.  The
     * <code>Point2D</code> given in the second argument (which may be
     * null) is modified and returned.  If the <code>Point2D</code> is
     * null then a new <code>Point2D</code> is created.
     * 
     * @param point the point to transform.
     * @param result the <code>Point2D</code> to use to compute the
     * transform into.  The contents of this <code>Point2D</code> are
     * modified from the input and used as the return value.
     * @return the transformed point (identical to second argument if
     * it was non-null).
     */
    public Point2D forwardPoint(Point2D point, Point2D result)
    {
        // With a null result the library allocates a new point. Point and result may be the same
        // object.
        return _transform.transform(point, result);
    }

    /**
     * Use this transform to transform a <code>Point2D</code> from a
     * display point to a model point.  The given <code>Point2D</code>
     * is not modified.  A new <code>Point2D</code> with the
     * transformed coordinates is returned.
     * 
     * @param point the point to transform.
     * @return the transformed point.
     */
    public Point2D inversePoint(Point2D point)
    {
        return inversePoint(point, null);
    }

    /**
     * Use this transform to transform a <code>Point2D</code> from a
     * display point to a model point.  The given <code>Point2D</code>
     * is not modified.  The <code>Point2D</code> given in the second
     * argument (which may be null) is modified and returned.  If the
     * <code>Point2D</code> is null then a new <code>Point2D</code> is
     * created.
     * 
     * @param point the point to transform.
     * @param result the <code>Point2D</code> to use to compute the
     * transform into.  The contents of this <code>Point2D</code> are
     * modified from the input and used as the return value.
     * @return the transformed point (identical to second argument if
     * it was non-null), or null if the transform is noninvertible.
     */
    public Point2D inversePoint(Point2D point, Point2D result)
    {
        // if the transform is not invertible...
        try {
            // As with forwardPoint, a null result makes a new point.
            return _transform.inverseTransform(point, result);
        }
        catch (NoninvertibleTransformException e) {
            // The exception is reported here rather than thrown, and null is returned below, so
            // callers must check for null.
            ErrorReporter.getInstance().reportSeriousException
                (I18n.getString("error.action.transforming"),
                 "noninvertible transform " + _transform,
                 e);
        }

        // return null
        return null;
    }

    /**
     * Use this transform to transform a <code>Rectange2D</code> from
     * a model coordinate rectangle to a display rectangle.  The given
     * <code>Rectangle2D</code> is not modified.  A new
     * <code>Rectangle2D</code> with the transformed coordinates is
     * returned.
     * 
     * @param rect the rectangle to transform.
     * @return the transformed rectangle.
     */
    public Rectangle2D forwardRect(Rectangle2D rect)
    {
        // since this is flipped to map coordinates, the upper left
        // point of the model coords is at the lower left of the pixel
        // coords.
        Point2D src1 = new Point2D.Float((float)rect.getX(),
                                         (float)(rect.getY() +
                                                 rect.getHeight()));
        // Corners pass through float, so coordinates beyond float precision are rounded before
        // they are transformed.
        Point2D src2 = new Point2D.Float((float)(rect.getX() +
                                                 rect.getWidth()),
                                         (float)rect.getY());
        
        // do the transformation, saving each result in place
        _transform.transform(src1, src1);
        // The corners are the model top-left and bottom-right. The y flip turns them into the
        // pixel top-left and bottom-right, so width and height come out positive for a positive
        // scale. With the example transform above, model rect (10, 20, 1, 1) gives corners (100,
        // 48) and (102, 50), so the pixel rect is (100, 48, 2, 2).
        _transform.transform(src2, src2);

        // return the result
        return new Rectangle2D.Double(src1.getX(),
                                      src1.getY(),
                                      src2.getX() - src1.getX(),
                                      src2.getY() - src1.getY());
    }

    /**
     * Use this transform to transform a <code>Rectangle2D</code> from
     * a display coordinate rectangle to a model rectangle.  The given
     * <code>Rectangle2D</code> is not modified.  A new
     * <code>Rectangle2D</code> with the transformed coordinates is
     * returned.  If the transform is noninvertible then a null value
     * is returned.
     * 
     * @param rect the rectangle to transform.
     * @return the transformed rectangle.
     */
    public Rectangle2D inverseRect(Rectangle2D rect)
    {
        // if the transform is not invertible...
        try {
            // since this is flipped to map coordinates, the upper left
            // point of the model coords is at the lower left of the pixel
            // coords.
            Point2D src1 = new Point2D.Float((float)rect.getX(),
                                             (float)(rect.getY() +
                                                     rect.getHeight()));
            // This is the same corner pairing in reverse. Pixel rect (100, 48, 2, 2) yields model
            // corners (10, 20) and (11, 21), so the model rect is (10, 20, 1, 1), matching
            // forwardRect.
            Point2D src2 = new Point2D.Float((float)(rect.getX() +
                                                     rect.getWidth()),
                                             (float)rect.getY());

            // do the transformation, saving each result in place
            _transform.inverseTransform(src1, src1);
            // If the transform is noninvertible, the first call throws and null is returned below.
            _transform.inverseTransform(src2, src2);

            // return the result
            return new Rectangle2D.Double(src1.getX(),
                                          src1.getY(),
                                          src2.getX() - src1.getX(),
                                          src2.getY() - src1.getY());
        }

        // the transform is not invertible
        catch (NoninvertibleTransformException e) {
            ErrorReporter.getInstance().reportSeriousException
                (I18n.getString("error.action.transforming"),
                 "noninvertible transform " + _transform,
                 e);
        }

        // return null
        return null;
    }

    /**
     * Use this transform to transform an array of floats from source
     * coordinates to destination coordinates.
     * 
     * @param src the array of floats to transform.
     * @param srcStart the offset into <code>src</code> to start
     * transforming.
     * @param dst the array to put the transformed data into.
     * @param dstStart the offset into <code>dst</code> to start
     * putting the transformed data into.
     * @param count the number of points to transform.
     */
    public void forward(float[] src, int srcStart,
                        float[] dst, int dstStart,
                        int count)
    {
        // count is in points, not floats: 2 * count values are read from src starting at srcStart
        // and written to dst starting at dstStart.
        _transform.transform(src, srcStart, dst, dstStart, count);
    }

    /**
     * Use this transform to transform a <code>Shape</code> from
     * source coordinates to destination coordinates.  The returned
     * <code>Shape</code> is generally a <code>GeneralPath</code>
     * object rather than the original class of <code>Shape</code>.
     * 
     * @param shape the shape to transform.
     * @return the transformed shape.
     */
    public Shape forward(Shape shape)
    {
        // A new shape is returned; the given shape is left unchanged.
        return _transform.createTransformedShape(shape);
    }

    /**
     * Copy this transform into an <code>AffineTransform</code>, a
     * form that can be used by <code>Graphics2D.drawImage(src,
     * transform, observer)</code>.  The <code>destination</code>,
     * which must be non-null, is set to the value of the underlying
     * <code>AffineTransform</code>.
     * 
     * @param destination the transform to set.
     */ 
    public void copyTo(AffineTransform destination)
    {
        // Overwrites every element of destination, so anything it held before is discarded. Later
        // changes to this object are not reflected in it.
        destination.setTransform(_transform);
    }
}
