/*
 * Builds arrow point icons. The constructor rotates a fixed unit arrow path once by the given
 * angle, and each generateInternal call then scales that rotated shape to the requested size. The
 * angle is the only state that marshal writes out and that the Element constructor reads back,
 * defaulting to 0.
 */
package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import org.jdom.Element;

public class ArrowGenerator extends ShapeGenerator {
  public static final String ANGLE_PROPERTY = "arrowAngle";
  
  /**
   * Unit arrow with its tip at (0,-1), a head 1.5 wide along y=0 and a shaft 0.5 wide down to y=1.
   * It is centred on the origin, so rotation spins it in place.
   */
  private final static GeneralPath ARROW = new GeneralPath();
  static {
    ARROW.moveTo(0, -1);
    ARROW.lineTo( 0.75f, 0);
    ARROW.lineTo( 0.25f, 0);
    ARROW.lineTo( 0.25f, 1);
    ARROW.lineTo(-0.25f, 1);
    ARROW.lineTo(-0.25f, 0);
    ARROW.lineTo(-0.75f, 0);
    ARROW.lineTo(0, -1);
    ARROW.closePath();
  }
  
  private float _angle;
  private Shape _unitShape;
  private AffineTransform _transform;

  public ArrowGenerator(float theta) {
    super(I18n.getString("database.maps.shape.factory.arrow.name"), false);
    
    _transform = new AffineTransform();
    
    _angle = theta;
    // A zero angle shares the static path rather than building a transformed copy.
    if (_angle == 0) {
      _unitShape = ARROW;
    }
    else {
      _unitShape = AffineTransform.getRotateInstance(theta).createTransformedShape(ARROW);
    }
  }

  public ArrowGenerator(Element e) {
    this(JDOMUtils.getChildContentAsfloat(e, ANGLE_PROPERTY, 0));
  }

  public PointIcon generateInternal(Number n) {
    // The number is treated as inches and converted to pixels. The unrotated arrow spans 2 units
    // tall, so a scale of radius/2 makes it radius pixels high; the icon box is radius by radius
    // after rounding.
    float radius = n.floatValue() * PIXELS_PER_INCH;
    float scale = radius / 2;
    // The shared transform is overwritten on each call, so nothing from an earlier call carries
    // over.
    _transform.setTransform(scale, 0, 0, scale, 0, 0);

    Shape iconShape = _transform.createTransformedShape(_unitShape);
    return new ShapePointIcon(iconShape,
        new Dimension(StrictMath.round(radius), StrictMath.round(radius)));
  }

  public Element marshal(Element root) {
    Element e = super.marshal(root);
    e.addContent(JDOMUtils.createElement(ANGLE_PROPERTY, _angle));
    return e;
  }

}
