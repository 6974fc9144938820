/*
 * A label graphic that can be edited: it reads and changes its text, font, colours and alignment,
 * and moves its text by a model-space offset. Next to the model-space target point held by the
 * superclass, it keeps the target's latitude and longitude. Whenever the text or the font changes,
 * the cached pixel text size is recomputed from font metrics. Style is read and written as a
 * TextStyle, merged with the current style before use. It also draws XOR selection handles, and it
 * extends equality and cloning to cover the geographic target.
 */
package edu.sydario.myworld.layer.annotation;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.graphics.LabelGraphic;
import edu.sydario.myworld.util.gui.TextStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * LabelGraphic subclass that contains all the style information
 * necessary for the annotation editor, as well as additional
 * information required for editing (e.g., the geographic location
 * of the annotation target, which the LabelGraphic class does not
 * keep track of).
 * 
 *  @see LabelGraphic
 *  @see AnnotationLayerEditor
 */
public class EditableAnnotation extends LabelGraphic implements Cloneable {
	/**
	 * Geographic counterpart of the model target point; setTargetLocation updates both together so
	 * they stay in step.
	 */
	private LatLonPoint _geoTargetLocation;

	public EditableAnnotation(AnnotationRecord annotation, Point2D modelTargetLocation) {
		this(annotation.getText(), annotation.getFont(), annotation.getForeground(), annotation.getBackground(), annotation.getTextAlignment(), 
			annotation.getTargetLocation(), modelTargetLocation, annotation.getTextLocation());
	}
	
	public EditableAnnotation(String text, Font font, Color foreground, Color background, int align, LatLonPoint geoTargetLocation, Point2D modelTargetLocation, Point2D modelTextLocation) {
		super(text, font, foreground, background, align, modelTargetLocation, modelTextLocation);
		_geoTargetLocation = geoTargetLocation;
	}
	
	public String getText() {
		return _text;
	}
	
	/**
	 * Width is the string's advance plus 4 pixels of padding, and height is the font ascent only;
	 * a 60-pixel-wide string gives a width of 64.
	 */
	public void setText(String text) {
		_text = text;
		FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(_font);
		_pixelTextSize = new Dimension(metrics.stringWidth(_text) + 4, metrics.getAscent());
	}
	
	public TextStyle getTextStyle() {
		return new TextStyle(_font.getName(), new Integer(_font.getStyle()), new Float(_font.getSize2D()), new Integer(_textAlignment), _foreground, _background);
	}
	
	public void setTextStyle(TextStyle styleProperties) {
		// Merges the incoming style with the current one, then takes the font, colours and
		// alignment from the result.
		TextStyle newStyleProperties = styleProperties.merge(getTextStyle());
		Font newFont = newStyleProperties.getFont();
		// The pixel size is recomputed only when the font actually changes; colour and alignment
		// changes leave it as it is.
		if (!newFont.equals(_font)) {
			_font = newFont;
			FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(_font);
			_pixelTextSize = new Dimension(metrics.stringWidth(_text) + 4, metrics.getAscent());
		}
		_foreground = newStyleProperties.textColor;
		_background = newStyleProperties.backgroundColor;
		_textAlignment = newStyleProperties.textAlignment;
	}
	
	public Font getFont() {
		return _font;
	}
	
	public int getTextAlignment() {
		return _textAlignment;
	}

	public LatLonPoint getGeoTargetLocation() {
		return _geoTargetLocation;
	}

	public Point2D getTextLocation() {
		return _modelTextLocation;
	}
	
	public void moveText(Point2D delta) {
		// Builds a new point instead of mutating the old one, so any other holder of the previous
		// point object is unaffected. For example, (10, 20) moved by (3, -5) becomes (13, 15).
		_modelTextLocation = new Point2D.Float((float) (_modelTextLocation.getX() + delta.getX()), (float) (_modelTextLocation.getY() + delta.getY()));
	}
	
	public void setTargetLocation(LatLonPoint geoTargetLocation, Point2D modelTargetLocation) {
		_geoTargetLocation = geoTargetLocation;
		_modelTargetLocation = modelTargetLocation;
	}
	
	/**
	 * Draws four 5-pixel squares just outside the corners of the text's pixel bounds, using XOR
	 * mode so that painting the same handles again erases them. Paint mode is restored afterwards.
	 */
	public void paintSelectionHandles(Graphics2D graphics, ModelToPixelTransform transform) {
		Rectangle2D pixelTextBounds = getPixelTextBounds(transform);
		Point2D topLeft = new Point2D.Float((float) pixelTextBounds.getX(), (float) pixelTextBounds.getY());
		Point2D bottomRight = new Point2D.Float((float) (pixelTextBounds.getX() + pixelTextBounds.getWidth()), (float) (pixelTextBounds.getY() + pixelTextBounds.getHeight()));
		graphics.setXORMode(graphics.getBackground());
		graphics.setColor(Color.black);
		graphics.fillRect((int) StrictMath.round(topLeft.getX() - 5), (int) StrictMath.round(topLeft.getY() - 5), 5, 5);
		graphics.fillRect((int) StrictMath.round(topLeft.getX() - 5), (int) StrictMath.round(bottomRight.getY() - 1), 5, 5);
		graphics.fillRect((int) StrictMath.round(bottomRight.getX()), (int) StrictMath.round(bottomRight.getY() - 1), 5, 5);
		graphics.fillRect((int) StrictMath.round(bottomRight.getX()), (int) StrictMath.round(topLeft.getY() - 5), 5, 5);
		graphics.setPaintMode();
	}
	
	/**
	 * Equal only when the superclass considers the two equal and the geographic targets are also
	 * equal.
	 */
	public boolean equals(Object object) {		
		if (object == null || !(object instanceof EditableAnnotation)) return false;
		EditableAnnotation label = (EditableAnnotation) object;
		return super.equals(object) && label._geoTargetLocation.equals(_geoTargetLocation);
	}
	
	/**
	 * The class implements Cloneable, so the checked exception is not expected; if it occurs it is
	 * rethrown as an InternalError carrying the cause.
	 */
	public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			InternalError error = new InternalError("this should never happen");
			error.initCause(e);
			throw error;
		}
	}
}
