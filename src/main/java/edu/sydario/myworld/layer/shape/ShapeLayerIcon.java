/*
 * Paints a small layer icon in one of three forms: a supplied shape icon centered and painted with
 * the foreground paint, a filled outlined polygon when a fill paint is set, or otherwise a zigzag
 * line. Foreground and fill may be colors or gradients; gradients are sized to the shape icon when
 * one is set, else to the icon's own size.
 */
package edu.sydario.myworld.layer.shape;

import edu.sydario.myworld.database.gui.Gradient;
import edu.sydario.myworld.database.gui.GradientPaint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;

class ShapeLayerIcon implements Icon
{
	private Dimension _size;
	private Icon _shapeIcon;
	
	private Paint _foreground;
	private Paint _background;
	private float _lineWidth;
	
	public ShapeLayerIcon(Dimension size)
	{
		_size = size;
		_foreground = null;
		_background = null;
		_lineWidth = 1;
		_shapeIcon = null;
	}
	
	/**
	 * setColor and setLineColor both set the foreground paint, so whichever is called last wins.
	 */
	public void setColor(Color color) {_foreground = color;}
	public void setGradient(Gradient gradient)
	{
		Dimension size = (_shapeIcon == null) ? _size :
			new Dimension(_shapeIcon.getIconWidth(), _shapeIcon.getIconHeight());
		_foreground = new GradientPaint(gradient, false, size);
	}

	public void setLineColor(Color color) {_foreground = color;}
	public void setLineGradient(Gradient gradient)
	{
		Dimension size = (_shapeIcon == null) ? _size :
			new Dimension(_shapeIcon.getIconWidth(), _shapeIcon.getIconHeight());
		_foreground = new GradientPaint(gradient, false, size);
	}
	
	public void setFillColor(Color color) {_background = color;}
	/**
	 * The fill gradient is sized to the full icon here, not to a shape icon.
	 */
	public void setFillGradient(Gradient gradient) {_background = new GradientPaint(gradient, false, _size);}
	
	public void setLineWidth(float lineWidth) {_lineWidth = lineWidth;}
	public void setShapeIcon(Icon shapeIcon)
	{
		_shapeIcon = shapeIcon;
		Dimension size = (_shapeIcon == null) ? _size :
			new Dimension(_shapeIcon.getIconWidth(), _shapeIcon.getIconHeight());
		// Gradients set earlier are rebuilt at the new size so they span the shape icon.
		if (_foreground instanceof GradientPaint)
			_foreground = new GradientPaint(((GradientPaint)_foreground).getGradient(), false, size);
		if (_background instanceof GradientPaint)
			_background = new GradientPaint(((GradientPaint)_background).getGradient(), false, size);
	}
		 
	public int getIconWidth() {return _size.width;}
	public int getIconHeight() {return _size.height;}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		Graphics2D g2 = (Graphics2D)g;
		if (_shapeIcon != null)
		{
			// The color also goes to the component, so the shape icon gets it through the
			// component's foreground as well as the paint.
			if (_foreground instanceof Color) c.setForeground((Color)_foreground);
			g2.setPaint(_foreground);
			// Centers the shape icon: a 16 by 16 shape in a 24 by 24 icon is drawn at x + 4, y +
			// 4.
			_shapeIcon.paintIcon(c, g2, x + (getIconWidth() - _shapeIcon.getIconWidth()) / 2,
					y + (getIconHeight() - _shapeIcon.getIconHeight()) / 2);
		}
		else if (_background != null)
		{
			// Insetting by half the stroke width plus one keeps the outline inside the icon; a
			// width of 2 gives an inset of 2 pixels.
			float offset=_lineWidth / 2.0f;
			GeneralPath shape = new GeneralPath();
			shape.moveTo(x + offset + 1, y + getIconHeight() - offset - 1);
			shape.lineTo(x + offset + 1, y + getIconHeight() * 0.3333f);
			shape.lineTo(x + getIconWidth() * 0.3333f, y + offset + 1);
			shape.lineTo(x + getIconWidth() - offset - 1, y + offset + 1);
			shape.lineTo(x + getIconWidth() * 0.6667f, y + getIconHeight() * 0.3333f);
			shape.lineTo(x + getIconWidth() - offset - 1, y + getIconHeight() * 0.6667f);
			shape.lineTo(x + getIconWidth() - offset - 1, y + getIconHeight() - offset - 1);
			shape.lineTo(x + offset + 1, y + getIconHeight()- offset - 1);
			g2.setStroke(new BasicStroke(_lineWidth));
			g2.setPaint(_background);
			g2.fill(shape);
			// The outline is drawn one pixel up and left of the fill, then the translation is
			// undone.
			g2.translate(-1,-1);
			g2.setPaint(_foreground);
			g2.draw(shape);
			g2.translate(1,1);
		}
		else
		{
			g2.setStroke(new BasicStroke(_lineWidth));
			g2.setPaint(_foreground);
			// Three segments meeting at thirds of the width; for width 24 the x points are 0, 7,
			// 16 and 24.
			g2.drawLine(x, y, x + (int)(getIconWidth() * 0.3333),
						y + getIconHeight());
			g2.drawLine(x + (int)(getIconWidth() * 0.3333),
						y + getIconHeight(),
						x + (int)(getIconWidth() * 0.6667), y);
			g2.drawLine(x + (int)(getIconWidth() * 0.6667), y,
						x + getIconWidth(), y + getIconHeight());
		}
	}
}
