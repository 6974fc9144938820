/*
 * Holds one annotation: its text, a latitude/longitude target, colours, font, alignment and an
 * optional text location, with conversion to and from a JDOM element. The element constructor and
 * marshal use the same child names from the *_PROPERTY constants. Optional parts (text location,
 * background) are written only when present and are read back as null when absent.
 */
package edu.sydario.myworld.layer.annotation;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.JDOMUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;

import org.jdom.Element;

public class AnnotationRecord {
    public static final Color DEFAULT_COLOR = Color.black;
    public static final Font DEFAULT_FONT = new Font("dialog", Font.PLAIN, 10);

    /**
     * These child element names are shared by marshal and the element constructor, so changing one
     * changes the stored format for both.
     */
    public static final String TEXT_PROPERTY = "text";
    public static final String TARGET_LATITUDE_PROPERTY = "targetLatitude";
    public static final String TARGET_LONGITUDE_PROPERTY = "targetLongiutde";
    public static final String TEXT_X_PROPERTY = "textX";
    public static final String TEXT_Y_PROPERTY = "textY";
    public static final String FOREGROUND_COLOR_PROPERTY = "color";
    public static final String BACKGROUND_COLOR_PROPERTY = "backgroundColor";
    public static final String FONT_PROPERTY = "font";
    public static final String ALIGNMENT_PROPERTY = "textAlignment";

    private String _text;
    private LatLonPoint _targetLocation;
    private Point2D _textLocation;
    private Color _foreground, _background;
    private Font _font;
    private int _textAlignment;

    public AnnotationRecord(String text, LatLonPoint target, Color fg, Color bg, Font f, int alignment) {
	this(text, target, fg, bg, f, alignment, null);
    }

    /**
     * Location may be null, meaning no text location is set yet; setTextLocation then creates one.
     */
    public AnnotationRecord(String text, LatLonPoint target, Color fg, Color bg, Font f, int alignment, Point2D location) {
	_text = text;
	_targetLocation = target;
	_foreground = fg;
	_background = bg;
	_font = f;
	_textAlignment = alignment;
	_textLocation = location;
    }

    /** Construct AnnotationRecord from JDOM element. */

    public AnnotationRecord(Element root) {
	_text = JDOMUtils.getChildContentAsString(root, TEXT_PROPERTY, "");
	// A missing latitude or longitude child becomes 0.
	double lat = JDOMUtils.getChildContentAsdouble(root, TARGET_LATITUDE_PROPERTY, 0);
	double lon = JDOMUtils.getChildContentAsdouble(root, TARGET_LONGITUDE_PROPERTY, 0);
	_targetLocation = new LatLonPoint.Double(lat, lon);
	
	Double x = JDOMUtils.getChildContentAsDouble(root, TEXT_X_PROPERTY, null);
	Double y = JDOMUtils.getChildContentAsDouble(root, TEXT_Y_PROPERTY, null);
	
	// The text location is kept only when both X and Y are present; if either is missing it stays
	// null.
	if(x != null && y != null) _textLocation = new Point2D.Double(x.doubleValue(), y.doubleValue());
	else _textLocation = null;
	
	// The field is still 0 at this point, so a missing alignment child gives alignment 0.
	_textAlignment = JDOMUtils.getChildContentAsint(root, ALIGNMENT_PROPERTY, _textAlignment);
	_foreground = JDOMUtils.getChildContentAsColor(root, FOREGROUND_COLOR_PROPERTY, DEFAULT_COLOR);
	// A missing background child gives a null background, which marshal then omits.
	_background = JDOMUtils.getChildContentAsColor(root, BACKGROUND_COLOR_PROPERTY, null);
	_font = JDOMUtils.getChildContentAsFont(root, FONT_PROPERTY, DEFAULT_FONT);
    }

    public String getText() { return _text; }
    public LatLonPoint getTargetLocation() { return _targetLocation; }
    public Color getForeground() { return _foreground; }
    public Color getBackground() { return _background; }
    public Font getFont() { return _font; }
    public int getTextAlignment() { return _textAlignment; }
    public Point2D getTextLocation() { return _textLocation; }

    public void setTextLocation(Point2D location) {
	// The first location is cloned so the record owns its point. Later calls copy into that same
	// point, so a reference obtained from getTextLocation sees the update.
	if(_textLocation == null) _textLocation = (Point2D)location.clone();
	else _textLocation.setLocation(location);
    }

    /** Marshal to JDOM element. */

    public Element marshal(Element root) {
	root.addContent(JDOMUtils.createElement(TEXT_PROPERTY, _text));
	root.addContent(JDOMUtils.createElement(TARGET_LATITUDE_PROPERTY, _targetLocation.getLatitude()));
	root.addContent(JDOMUtils.createElement(TARGET_LONGITUDE_PROPERTY, _targetLocation.getLongitude()));
	
	// X and Y are written only together, matching the constructor, which needs both.
	if(_textLocation != null) {
	    root.addContent(JDOMUtils.createElement(TEXT_X_PROPERTY, _textLocation.getX()));
	    root.addContent(JDOMUtils.createElement(TEXT_Y_PROPERTY, _textLocation.getY()));
	}
	
	root.addContent(JDOMUtils.createElement(FOREGROUND_COLOR_PROPERTY, _foreground));
	
	if(_background != null) {
	    root.addContent(JDOMUtils.createElement(BACKGROUND_COLOR_PROPERTY, _background));
	}

	root.addContent(JDOMUtils.createElement(FONT_PROPERTY, _font));
	root.addContent(JDOMUtils.createElement(ALIGNMENT_PROPERTY, _textAlignment));
	return root;
    }

    public boolean equals(Object o) {
	// Text, target, foreground and font are dereferenced on the other record, so they must be
	// non-null there. Background and text location may be null and match only another null.
	if(o instanceof AnnotationRecord == false || o == null) return false;
	AnnotationRecord a = (AnnotationRecord)o;

	return a._text.equals(_text) &&
	       a._targetLocation.equals(_targetLocation) &&
	       a._foreground.equals(_foreground) &&
	       (a._background == null ? _background == null : a._background.equals(_background)) &&
	       a._font.equals(_font) &&
	       (a._textLocation == null ? _textLocation == null : a._textLocation.equals(_textLocation)) ;
    }
}

/* eof */
