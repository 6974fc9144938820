/*
 * Builds point symbols from outlines laid out in the square from -1 to 1 around the origin. The
 * outlines come from hand-made paths, from a symbol-font glyph stretched into that square, or from
 * a JDOM element. generateInternal scales the unit outline by half the requested diameter in
 * pixels and wraps it in a ShapePointIcon. marshal writes the outline's path segments into an
 * element, and the Element constructor replays them, with each segment's values stored in reverse
 * order on both sides.
 */
package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.SymbolFont;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jdom.Element;

/**
 * To support user generated shapes.
 */
public class UnitShapeGenerator extends ShapeGenerator {
  //Constants used while constructing Element.
  public static final String UNIT_SHAPE_PROPERTY = "unitShapePoints";
  public static final String POINT_PROPERTY = "point";
  public static final String SEGMENT_TYPE_PROPERTY = "segmentType";
  public static final String VALUE_PROPERTY = "value";

  /**
   * FONT and FRC must stay declared above the glyph constants. Static fields initialize in textual
   * order, so a glyph constant placed earlier would find them still null.
   */
  private static final Font FONT = SymbolFont.getInstance().
      deriveFont(72.0f);
  /**
   * The render context for createGlyphVector, with antialiasing off and fractional metrics on. The
   * glyph constructor rescales whatever outline size results to the unit square.
   */
  private static final FontRenderContext FRC = new FontRenderContext(
      new AffineTransform(10000.0f, 0.0f, 0.0f, 10000.0f, 0.0f, 0.0f),
      false, true);

  // GENERIC SHAPE AND LINE GENERATORS

  public static final ShapeGenerator CIRCLE =
      new UnitShapeGenerator(
          "Circle",
          new Arc2D.Double(-1, -1, 2, 2, 0, 360, Arc2D.CHORD));

  public static final ShapeGenerator STAR;

  static {
    // Y grows downward on screen, so (0, -1) is the top tip. The outer tips lie on the unit circle
    // 72 degrees apart, for example (0.9511, -0.309), which is (sin 72, -cos 72). The inner
    // corners sit closer in, such as (0, 0.382).
    GeneralPath star = new GeneralPath();
    star.moveTo(0f, -1f);
    star.lineTo(0.22450f, 0f - 0.30900f);
    star.lineTo(0.95110f, 0f - 0.30900f);
    star.lineTo(0.33290f, 0.10820f);
    star.lineTo(0.58780f, 0.80900f);
    star.lineTo(0f, 0.38200f);
    star.lineTo(0f - 0.58780f, 0.80900f);
    star.lineTo(0f - 0.33290f, 0.10820f);
    star.lineTo(0f - 0.95110f, 0f - 0.30900f);
    star.lineTo(0f - 0.22450f, 0f - 0.30900f);
    star.lineTo(0f, -1f);

    STAR =
        new UnitShapeGenerator(
            "Star",
            star);
  }

  public static final ShapeGenerator TRIANGLE;

  static {
    // Vertices lie on the unit circle 120 degrees apart: 0.866 is sin 60 and 0.5 is cos 60, so the
    // triangle points up with its base at y = 0.5.
    GeneralPath triangle = new GeneralPath();
    triangle.moveTo(0, -1f);
    triangle.lineTo(0.866f, 0.5f);
    triangle.lineTo( -0.866f, 0.5f);
    triangle.lineTo(0, -1f);

    TRIANGLE =
        new UnitShapeGenerator(
            "Triangle",
            triangle);
  }

  public static final ShapeGenerator PENTAGON;

  static {
    GeneralPath pentagon = new GeneralPath();
    pentagon.moveTo(0f, -1f);
    pentagon.lineTo(0.95110f, 0f - 0.30900f);
    pentagon.lineTo(0.58780f, 0.80900f);
    pentagon.lineTo( -0.58780f, 0.80900f);
    pentagon.lineTo( -0.95110f, 0f - 0.30900f);
    pentagon.lineTo(0, -1f);

    PENTAGON =
        new UnitShapeGenerator(
            "Pentagon",
            pentagon);
  }

  public static final ShapeGenerator HEXAGON;

  static {
    GeneralPath hexagon = new GeneralPath();
    hexagon.moveTo(0f, -1f);
    hexagon.lineTo(0.866f, 0f - 0.5f);
    hexagon.lineTo(0.866f, 0.5f);
    hexagon.lineTo(0f, 1f);
    hexagon.lineTo( -0.866f, 0.5f);
    hexagon.lineTo( -0.866f, 0f - 0.5f);
    hexagon.lineTo(0f, -1f);

    HEXAGON =
        new UnitShapeGenerator(
            "Hexagon",
            hexagon);
  }

  public static final ShapeGenerator PLUS;

  static {
    // The arms run from -0.3333 to 0.3333, one third of the square's width, and reach its edges.
    GeneralPath plus = new GeneralPath();
    plus.moveTo( -0.3333f, -1f);
    plus.lineTo(0.3333f, -1f);
    plus.lineTo(0.3333f, 0f - 0.3333f);
    plus.lineTo(1f, 0f - 0.3333f);
    plus.lineTo(1f, 0.3333f);
    plus.lineTo(0.3333f, 0.3333f);
    plus.lineTo(0.3333f, 1f);
    plus.lineTo( -0.3333f, 1f);
    plus.lineTo( -0.3333f, 0.3333f);
    plus.lineTo( -1f, 0.3333f);
    plus.lineTo( -1f, 0f - 0.3333f);
    plus.lineTo( -0.3333f, 0f - 0.3333f);
    plus.lineTo( -0.3333f, -1f);

    PLUS =
        new UnitShapeGenerator(
            "Plus Sign",
            plus);
  }

  public static final ShapeGenerator X;

  static {
    GeneralPath xGen = new GeneralPath();
    xGen.moveTo(0f, 0f - 0.35540f);
    xGen.lineTo(0.35540f, 0f - 0.71070f);
    xGen.lineTo(0.71070f, 0f - 0.35540f);
    xGen.lineTo(0.35540f, 0f);
    xGen.lineTo(0.71070f, 0.35540f);
    xGen.lineTo(0.35540f, 0.71070f);
    xGen.lineTo(0f, 0.35540f);
    xGen.lineTo( -0.35540f, 0.71070f);
    xGen.lineTo( -0.71070f, 0.35540f);
    xGen.lineTo( -0.35540f, 0f);
    xGen.lineTo( -0.71070f, 0f - 0.35540f);
    xGen.lineTo( -0.35540f, 0f - 0.71070f);
    xGen.lineTo(0f, 0f - 0.35540f);

    X =
        new UnitShapeGenerator(
            "X",
            xGen);
  }

  public static final ShapeGenerator DIAMOND;

  static {
    GeneralPath diamond = new GeneralPath();
    // Spans -0.6 to 0.67 across and -1 to 1 down, so it is taller than it is wide.
    diamond.moveTo( -0.60000f, 0);
    diamond.lineTo(0, 1f);
    diamond.lineTo(0.67000f, 0);
    diamond.lineTo(0, -1f);
    diamond.lineTo( -0.60000f, 0);

    DIAMOND =
        new UnitShapeGenerator(
            "Diamond",
            diamond);
  }

  // SYMBOL GENERATORS

  public static final ShapeGenerator CITY =
      new UnitShapeGenerator(
          "City",
          FONT, "<");

  /**
   * Each glyph constant takes one character of the symbol font, and the glyph constructor
   * stretches its outline to fill the unit square.
   */
  public static final ShapeGenerator FLAG =
      new UnitShapeGenerator(
          "Flag",
          FONT, "7");

  public static final ShapeGenerator PUSHPIN =
      new UnitShapeGenerator(
          "Pushpin",
          FONT, "E");

  public static final ShapeGenerator SCHOOL =
      new UnitShapeGenerator(
          "School",
          FONT, "6");

  public static final ShapeGenerator CHURCH =
      new UnitShapeGenerator(
          "Church",
          FONT, "B");

  public static final ShapeGenerator CAMPGROUND =
      new UnitShapeGenerator(
          "Campground",
          FONT, ":");

  public static final ShapeGenerator MINE =
      new UnitShapeGenerator(
          "Mine",
          FONT, "A");

  public static final ShapeGenerator AIRPORT =
      new UnitShapeGenerator(
          "Airport",
          FONT, "5");

  public static final ShapeGenerator SEAPORT =
      new UnitShapeGenerator(
          "Seaport",
          FONT, ";");

  public static final ShapeGenerator FISH;

  static {
    // Faces right, spanning x from -1 to 0.9 and y from -0.5 to 0.5. The path ends at (-1, 0.2)
    // without a closePath and without returning to its start at (-0.9, 0).
    GeneralPath fish = new GeneralPath();
    //tail
    fish.moveTo( -0.90f, 0);
    fish.lineTo( -1.00f, 0f - 0.20f);
    fish.lineTo( -0.90f, 0f - 0.50f);
    //top fin
    fish.lineTo( -0.80f, 0f - 0.50f);
    fish.lineTo( -0.60f, 0f - 0.10f);

    //top
    fish.lineTo(0, 0f - 0.50f);

    //nose
    fish.lineTo(0.50f, 0f - 0.50f);
    fish.lineTo(0.80f, 0f - 0.30f);
    fish.lineTo(0.90f, 0f - 0.10f);

    fish.lineTo(0.90f, 0.10f);
    fish.lineTo(0.80f, 0.30f);
    fish.lineTo(0.50f, 0.5f);

    //bottom
    fish.lineTo(0, 0.5f);

    //bottom fin
    fish.lineTo( -0.60f, 0.10f);
    fish.lineTo( -0.80f, 0.50f);
    fish.lineTo( -0.90f, 0.50f);

    //tail
    fish.lineTo( -1.00f, 0.20f);

    FISH =
        new UnitShapeGenerator(
            "Fish",
            fish);
  }

  /**
   * Has this class been loaded yet.
   */
  public static boolean loaded = false;

  /**
   * The unit shape we must transform to generate other ShapePointGenerators.
   */
  private Shape _unitShape;
  /**
   * A caching AffineTransform used to transform points and generate Shape
   * objects.
   */
  private AffineTransform _transform;

  /**
   * Constructs a new UnitShapeGenerator.
   */
  public UnitShapeGenerator(String name, Shape s) {
    this(name, s, true);
  } //UnitShapeGenerator


  public UnitShapeGenerator(String name, Shape s, boolean all) {
    super(name, all);
    // The given shape is stored as is, so it should already lie in the -1 to 1 square that
    // generateInternal scales from.
    _unitShape = s;
    _transform = new AffineTransform();
  } //UnitShapeGenerator

  public UnitShapeGenerator(String name, Font font, String s) {
    super(name, true);
    Shape shape = font.createGlyphVector(FRC, s).getOutline();
    Rectangle2D b2 = shape.getBounds2D();
    // AffineTransform concatenation applies the last call to points first: shift the bounds'
    // corner to the origin, scale width and height to 2, then shift by -1. For bounds at x 10, y
    // -50 with width 40 and height 50, the corner (10, -50) becomes (0, 0) and then (-1, -1), and
    // the far corner (50, 0) becomes (40, 50), then (2, 2), then (1, 1).
    AffineTransform tmp = new AffineTransform();
    tmp.translate( -1.0f, -1.0f);
    // Width and height are scaled separately, so the glyph's aspect ratio is not kept.
    tmp.scale( (float) (2 / b2.getWidth()), (float) (2 / b2.getHeight()));
    tmp.translate( (float)( -b2.getX()), (float)( -b2.getY()));
    _unitShape = tmp.createTransformedShape(shape);
    _transform = new AffineTransform();
  } //UnitShapeGenerator


  /**
   * reconsititues the unit shape form the element
   * @param e Element
   */
  public UnitShapeGenerator(Element e) {
    super(e);

    //re-create the shape
    GeneralPath shape = new GeneralPath();
    // Each child describes one path segment in the order marshal wrote them, so replaying the list
    // in order rebuilds the same path.
    List shapeElements = JDOMUtils.getChildContentAsList(e,
        UNIT_SHAPE_PROPERTY);

    int segmentType = -1;
    Element loop;
    List points;

    for (int segNum = 0; segNum < shapeElements.size(); segNum++) {

      loop = (Element) shapeElements.get(segNum);
      // -1 is the fallback, and it matches no case in the switch, so such a segment adds nothing.
      segmentType = JDOMUtils.getAttributeAsint(loop,
          SEGMENT_TYPE_PROPERTY, -1);
      points = loop.getChildren();

      // marshal stores values last coordinate first, so reading from the highest index down
      // restores the argument order. For a line to (0.5, -1) the stored values are -1 then 0.5,
      // and lineTo gets get(1) = 0.5 and get(0) = -1.
      switch (segmentType) {
        case PathIterator.SEG_CUBICTO:
          // Needs six value children: with fewer, List.get throws IndexOutOfBoundsException, and
          // an unparsable value falls back to Float.NaN.
          shape.curveTo(
              JDOMUtils.getContentAsfloat( (Element) points.
                                          get(5), Float.NaN),
              JDOMUtils.getContentAsfloat( (Element) points.
                                          get(4), Float.NaN),
              JDOMUtils.getContentAsfloat( (Element) points.
                                          get(3), Float.NaN),
              JDOMUtils.getContentAsfloat( (Element) points.
                                          get(2), Float.NaN),
              JDOMUtils.getContentAsfloat( (Element) points.
                                          get(1), Float.NaN),
              JDOMUtils.getContentAsfloat( (Element) points.
                                          get(0), Float.NaN)
              );
          break;

        case PathIterator.SEG_QUADTO:
          shape.quadTo(JDOMUtils.getContentAsfloat( (Element) points.
                                                   get(3), Float.NaN),
                       JDOMUtils.getContentAsfloat( (Element) points.
                                                   get(2), Float.NaN),
                       JDOMUtils.getContentAsfloat( (Element) points.
                                                   get(1), Float.NaN),
                       JDOMUtils.getContentAsfloat( (Element) points.
                                                   get(0), Float.NaN)
              );
          break;

        case PathIterator.SEG_MOVETO:

          shape.moveTo(JDOMUtils.getContentAsfloat( (Element) points.
                                                   get(1), Float.NaN),
                       JDOMUtils.getContentAsfloat( (Element) points.
                                                   get(0), Float.NaN)
              );
          break;

        case PathIterator.SEG_LINETO:
          shape.lineTo(JDOMUtils.getContentAsfloat( (Element) points.
                                                   get(1), Float.NaN),
                       JDOMUtils.getContentAsfloat( (Element) points.
                                                   get(0), Float.NaN)
              );
          break;

        case PathIterator.SEG_CLOSE:
          shape.closePath();
          break;
      }
    }
    _unitShape = shape;
    _transform = new AffineTransform();
  }

  public PointIcon generateInternal(Number d) {
    float diameter = d.floatValue() * PIXELS_PER_INCH;

    // d is in inches and is converted to pixels with the inherited PIXELS_PER_INCH. setTransform
    // overwrites the cached transform, so no earlier scale carries over. A diameter of 20 pixels
    // gives scale 10, which maps unit point (1, 1) to (10, 10) and gives a 20 by 20 icon.
    _transform.setTransform(diameter / 2, 0, 0, diameter / 2, 0, 0);
    // createTransformedShape returns a new shape, so each icon keeps its own outline while
    // _transform is reused. The outline stays centred on the origin.
    return new ShapePointIcon(_transform.createTransformedShape(
        _unitShape), new Dimension(StrictMath.round(diameter),
                                   StrictMath.round(diameter)));
  } //generateInternal

  /**
   * Adds a new Element inside the input Element representing this
   * MapAttribute and returns it.
   * @param e Element
   * @return Element
   */
  public Element marshal(Element e) {
    e = super.marshal(e);
    Element shape = new Element(UNIT_SHAPE_PROPERTY);

    // A null transform yields the stored unit coordinates, so what is written is the unscaled
    // outline the Element constructor rebuilds.
    PathIterator iterator = _unitShape.getPathIterator(null);
    int segment;
    // Six slots fit a cubic segment, the largest. Each segment type uses only its first two, four
    // or six values, so stale slots are never written.
    float[] coords = new float[6];
    Element point;

    while (!iterator.isDone()) {
      point = new Element(POINT_PROPERTY);
      segment = iterator.currentSegment(coords);
      JDOMUtils.setAttribute(point,
                             SEGMENT_TYPE_PROPERTY, segment);
      switch (segment) {
        case PathIterator.SEG_MOVETO:
        case PathIterator.SEG_LINETO:
          // Y goes out before x, and the Element constructor undoes this by reading from the
          // highest index down.
          point.addContent(JDOMUtils.createElement(VALUE_PROPERTY, coords[1]));
          point.addContent(JDOMUtils.createElement(VALUE_PROPERTY, coords[0]));
          break;

        case PathIterator.SEG_QUADTO:
          point.addContent(JDOMUtils.createElement(VALUE_PROPERTY, coords[3]));
          point.addContent(JDOMUtils.createElement(VALUE_PROPERTY, coords[2]));
          point.addContent(JDOMUtils.createElement(VALUE_PROPERTY, coords[1]));
          point.addContent(JDOMUtils.createElement(VALUE_PROPERTY, coords[0]));
          break;

        case PathIterator.SEG_CUBICTO:
          point.addContent(JDOMUtils.createElement(VALUE_PROPERTY, coords[5]));
          point.addContent(JDOMUtils.createElement(VALUE_PROPERTY, coords[4]));
          point.addContent(JDOMUtils.createElement(VALUE_PROPERTY, coords[3]));
          point.addContent(JDOMUtils.createElement(VALUE_PROPERTY, coords[2]));
          point.addContent(JDOMUtils.createElement(VALUE_PROPERTY, coords[1]));
          point.addContent(JDOMUtils.createElement(VALUE_PROPERTY, coords[0]));
          break;

        case PathIterator.SEG_CLOSE:
          // No attributes.
          break;

      }

      shape.addContent(point);
      iterator.next();
    }
    e.addContent(shape);
    return e;
  } //marshal
}
