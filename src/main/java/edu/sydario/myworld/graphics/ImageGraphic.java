package edu.sydario.myworld.graphics;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.util.math.GeometryUtils;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;

/**
 * Simple graphic that draws an image, placed into model coordinates
 * by an affine transform.
 */
public class ImageGraphic
    implements Graphic
{
    /**
     * Image being drawn.
     */
    private RenderedImage _image;

    /**
     * AffineTransform that transforms the image model coordinates to
     * model coordinates.
     */
    private AffineTransform _imageToModel;

    /**
     * AffineTransform that transforms the image model coordinates to
     * pixel coordinates.
     */
    private AffineTransform _imageToPixel;

    /**
     * Bounding box of this graphic in model coordinates.
     */
    private Rectangle2D _modelBounds;

    /**
     * The scale for this graphic.
     */
    private Number _scale;

    /**
     * Create an image graphic representing a given image that is
     * translated and rotated into model units by a transform.
     * 
     * @param image the image to display.
     * @param transform from image model to real model coordinates.
     */
    public ImageGraphic(RenderedImage image, AffineTransform transform)
    {
        // save these for later
        _image = image;
        // Stored by reference and returned as is by getTransform. The model bounds below are
        // computed only once, so they do not follow later changes to this transform.
        _imageToModel = transform;

        // make an image to pixel transform
        _imageToPixel = new AffineTransform();

        // bounds of image in model coordinates.  This has to be
        // explicit corner points added to a rect to avoid
        // asymmetries.
        float xMin = _image.getMinX();
        float xMax = _image.getMinX() + _image.getWidth();
        float yMin = _image.getMinY();
        float yMax = _image.getMinY() + _image.getHeight();
        // With rotation, any of the four corners can be an extreme, so all four are transformed
        // and added. Two opposite corners alone could miss the true bounds.
        Point2D topLeft = transform.transform
            (new Point2D.Float(xMin, yMin), null);
        // Starts as a zero-size rectangle at the first corner, so add() grows it from that corner
        // alone.
        _modelBounds = new Rectangle2D.Float((float)topLeft.getX(),
                                             (float)topLeft.getY(),
                                             0f, 0f);
        _modelBounds.add(transform.transform
                         (new Point2D.Float(xMin, yMax), null));
        _modelBounds.add(transform.transform
                         (new Point2D.Float(xMax, yMax), null));
        _modelBounds.add(transform.transform
                         (new Point2D.Float(xMax, yMin), null));

        // start with unknown scale
        _scale = null;
    }

    /**
     * Get the image this is displaying.
     * 
     * @return the image.
     */
    public RenderedImage getImage()
    {
        return _image;
    }

    /**
     * Get the transform.
     * 
     * @return the image to model transform.
     */
    public AffineTransform getTransform()
    {
        return _imageToModel;
    }
    
    /**
     * Get the scale for this image, if previously set.
     * 
     * @return the scale, or null if unknown.
     */
    public Number getScale()
    {
        return _scale;
    }

    /**
     * Set the scale for this image.
     * 
     * @param scale the scale.
     */
    public void setScale(Number scale)
    {
        // The scale is only stored and returned; painting does not use it.
        _scale = scale;
    }

    /**
     * Get the bounds of this graphic in model coordinates.
     *
     * @return the bounds in model coordinates.
     */
    public Rectangle2D getBounds()
    {
        return _modelBounds;
    }

    /**
     * Paint this image graphic.
     *
     * @param graphics the graphics to draw on.
     * @param transform from model to pixels.
     * @param clip the portion of the model shown in the graphics.
     */
    public void paint(Graphics2D graphics, ModelToPixelTransform transform,
                      Rectangle2D clip)
    {
        // if the clip rect intersects this image's bounds then draw
        // the image
        if (GeometryUtils.intersectIncludingEdges(clip, _modelBounds)) {
            // build the real transform
            transform.copyTo(_imageToPixel);
            // Order matters: concatenate applies the image-to-model step first, then
            // model-to-pixel. _imageToPixel is reused between paints and is fully reset by copyTo
            // before this step.
            _imageToPixel.concatenate
                (_imageToModel);

            // draw the image
            graphics.drawRenderedImage(_image, _imageToPixel);
        }
    }
}
