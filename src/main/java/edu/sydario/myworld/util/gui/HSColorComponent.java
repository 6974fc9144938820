package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.event.ChangeSupport;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * A circular GUI for choosing a hue and saturation.  The hue is given by the
 * angle around the center and the saturation by the distance from the center.
 * The brightness and alpha of the returned color are as specified by
 * {@link #setBrightness} and {@link #setAlpha}.
 *
 */
public final class HSColorComponent extends JComponent implements MouseListener, MouseMotionListener {

	/** A lock on the root image. */
	private static final Object ROOT_IMAGE_LOCK = new Object();

	/** The radius of the root image. */
	private static final int ROOT_IMAGE_RADIUS = 30;

	/** Whether the root image is being loaded. */
	private static boolean _isRootImageLoading = false;

	/** The root image, null while it is loading. */
	private static BufferedImage _rootImage = null;

	/**
	 * Start loading the root image for this class in a background thread.
	 */
	public static void loadRootImage() {
		// The flag is raised before the thread starts, so constructors that run afterwards do not
		// start a second load.
		_isRootImageLoading = true;
		new Thread() {
			public void run() {
				int radius = ROOT_IMAGE_RADIUS;
				
				// draw the wheel through the image's Graphics so that the pixels
				// outside the circle stay transparent
				int diameter = radius * 2;
				// A new image starts with every pixel zero, which is fully transparent, so pixels
				// that are never drawn stay outside the wheel.
				BufferedImage image = new BufferedImage(diameter, diameter, BufferedImage.TYPE_INT_ARGB_PRE);
				Graphics graphics = GraphicsEnvironment.getLocalGraphicsEnvironment().createGraphics(image);
				graphics.setClip(0, 0, diameter, diameter);
		
				// add each color
				for (int y = 0; y < diameter; y++) {
					for (int x = 0; x < diameter; x++) {
						if (y != 0 || x >= radius) {
							if (circleContains(x, y, radius)) {
								float dx = radius - x;
								float dy = radius - y;
								// Saturation is the distance from the center divided by the
								// radius: 0 at the center and 1 on the rim. With radius 30, pixel
								// (30, 0) is 30 away and gets 1.
								float saturation = (float) StrictMath.sqrt(dx * dx + dy * dy) / radius;
								float hue;
								
								// On the vertical center line dx is 0, which atan(dy / dx) cannot
								// take, so the hue is fixed: .75 above the center and .25 below.
								if (dx == 0) {
									if (y < radius) hue = .75F;
									else hue = .25F;
								}
								else {
									// atan yields a value in (-π/2, π/2), so this hue lies in
									// (-.25, .25), and the left half adds .5. Negative hues are
									// allowed because HSBtoRGB uses only the fractional part. The
									// wheel is drawn with 1 - hue, the same inversion getColorAt
									// and paintComponent use.
									hue = (float) (StrictMath.atan(dy / dx) / StrictMath.PI / 2);
									// if in the left half
									if (x <= radius) hue += .5F;
								}
								
								// set the graphics color
								graphics.setColor(new Color(Color.HSBtoRGB(1 - hue, saturation, 1)));
								
								// draw the pixel
								graphics.drawLine(x, y, x, y);
							}
						}
					}
				}

				graphics.dispose();
		
				// The image is published under the lock the constructor polls with, and only after
				// drawing has finished, so a constructor never sees a half-drawn wheel.
				synchronized (ROOT_IMAGE_LOCK) {
					_rootImage = image;
				}
			}
		}.start();
	}
	
	/**
	 * Return whether the given point lies within the circle of the given radius
	 * centered at (radius, radius).
	 */
	private static boolean circleContains(int x, int y, int radius) {
		// The second expression reduces to |radius - y|; both values are distances from the center
		// (radius, radius).
		double dx = Math.abs(x - radius);
		double dy = Math.abs((radius << 1) - y - radius);
		
		// The axis cases avoid dividing by zero in dy / dx below.
		if (dx == 0) return dy <= radius;
		if (dy == 0) return dx <= radius;
		
		// dx / cos(atan(dy / dx)) is the straight-line distance: dx 3 and dy 4 give 3 / 0.6 = 5.
		return dx / StrictMath.cos(StrictMath.atan(dy / dx)) <= radius;
	}

	/**
	 * The brightness of the color, as a number between 0 and 1, where 0 is
	 * black and 1 is white.
	 */
	private float _brightness;

	/** The alpha [0, 255] of the color. */
	private int _alpha;
	
	/**
	 * When not <code>null</code>, this represents the currently selected color.
	 * It is updated after a mouse click or drag.
	 */
	private Color _selectedColor;
	
	/** The hue of the selected color, kept while its brightness is 0. */
	private float _selectedHue;
	
	/** The saturation of the selected color, kept while its brightness is 0. */
	private float _selectedSaturation;
	
	/**
	 * The radius of the current circle.  It is rounded to a whole number so
	 * that the circle paints with sharp pixels.
	 */
	private float _radius;
	
	/**
	 * The "real" integer diameter.  By reshaping to this height and width, and
	 * then centering appropriately, circles will paint with sharp edges.
	 */
	private int _diameter;
	
	/**
	 * The current image, after changes to brightness and alpha have been made.
	 */
	private BufferedImage _currentImage;
	
	/** An array used for HSB conversions. */
	private float[] _hsbCache = new float[3];
	
	/** To manage listeners. */
	private ChangeSupport _changeSupport = new ChangeSupport(this);
	
	/**
	 * Make a new picture.
	 */
	public HSColorComponent() {
		this(null);
	}
	
	/**
	 * Make a new picture, with the given color selected initially.  If the color
	 * is <code>null</code>, then no color will be selected.
	 */
	public HSColorComponent(Color color) {
		this(color, 1, 255);
	}
	
	/**
	 * Make a new color component with an initial selected color, a brightness,
	 * and an alpha.
	 * @param color The current color, or <code>null</code> if no color is
	 *              selected.
	 * @param brightness The brightness.
	 * @param alpha The alpha, in [0, 255].
	 */
	public HSColorComponent(Color color, float brightness, int alpha) {
		// The current image is 60 by 60, which is twice ROOT_IMAGE_RADIUS. setBrightness and
		// setAlpha read both images at the same coordinates, so the two sizes must stay equal.
		super();
		
		// make the image
		_currentImage = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
		
		// start loading the root image if it hasn't been done yet
		if (!_isRootImageLoading) loadRootImage();

		// wait until the root image is not null
		while (true) {
			// The constructor blocks until the background thread publishes the root image,
			// checking every 60 ms. An interrupt does not end the wait.
			synchronized (ROOT_IMAGE_LOCK) {
				if (_rootImage != null) break;
			}
			
			try {
				Thread.sleep(60);
			}
			catch (InterruptedException exception) {
				// do nothing
			}
		}

		// apply settings
		setBrightness(brightness);
		// Brightness goes first because it fills each pixel's RGB from the root image and keeps
		// that pixel's alpha; setAlpha then sets alpha only where the root image is painted. Both
		// setters act only when the value differs from the current field.
		setAlpha(alpha);
		// The color is assigned last and directly, so the setters above neither adjust it nor fire
		// change events during construction.
		_selectedColor = color;
		rememberHueSaturation(color);
		
		// add listeners
	  addMouseListener(this);
	  addMouseMotionListener(this);
	}

	/**
	 * Return the brightness of the color, as a number between 0 and 1, where 0
	 * is black and 1 is white.
	 */
	public float getBrightness() {
		return _brightness;
	}
	
	/**
	 * Set the brightness of the color, as a number between 0 and 1, where 0 is
	 * black and 1 is white.
	 */
	public void setBrightness(float brightness) {
		if (brightness != _brightness) {
			_brightness = brightness;
			
			// update the image
			for (int row = 0; row < _currentImage.getHeight(); row++) {
				for (int col = 0; col < _currentImage.getWidth(); col++) {
					// Each pixel keeps its alpha from the current image and takes hue and
					// saturation from the root image at the new brightness. Adding the alpha byte
					// equals OR-ing it, since the RGB part is masked to 24 bits.
					int rootRGB = _rootImage.getRGB(col, row);
					int alpha = _currentImage.getRGB(col, row) & 0xFF000000;
					Color.RGBtoHSB((rootRGB >> 16) & 0xFF, (rootRGB >> 8) & 0xFF, rootRGB & 0xFF, _hsbCache);
					_currentImage.setRGB(col, row, (Color.HSBtoRGB(_hsbCache[0], _hsbCache[1], brightness) & 0xFFFFFF) + alpha);
				}
			}

			// if there is a selected color, change it
			if (_selectedColor != null) {
				int rgb = Color.HSBtoRGB(_selectedHue, _selectedSaturation, brightness);
				// The selection keeps its hue and saturation, takes the new brightness and the
				// current alpha, and fires a change event if the result differs.
				setSelectedColor(new Color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, _alpha));
			}
		}
	}
	
	
	/** Return the alpha.  This will be between 0 and 255. */
	public int getAlpha() {
		return _alpha;
	}
	
	/** Set the alpha.  This should be between 0 and 255, inclusive. */
	public void setAlpha(int alpha) {
		if (alpha != _alpha) {
			_alpha = alpha;
			
			// update the image
			for (int row = 0; row < _currentImage.getHeight(); row++) {
				for (int col = 0; col < _currentImage.getWidth(); col++) {
					int currentRGB = _currentImage.getRGB(col, row);
					// Nonzero when the root pixel lies inside the wheel; pixels outside keep alpha
					// 0.
					int rootAlpha = _rootImage.getRGB(col, row) & 0xFF000000;

					// if there is something to be painted here
					if (rootAlpha != 0) {
						// For alpha 255 the shift gives a negative int, which is still the right
						// ARGB word because the RGB part is masked to 24 bits.
						_currentImage.setRGB(col, row, (alpha << 24) + (currentRGB & 0xFFFFFF));
					}
				}
			}

			// change the selected color
			if (_selectedColor != null) {
				setSelectedColor(new Color(_selectedColor.getRed(), _selectedColor.getGreen(), _selectedColor.getBlue(), _alpha));
			}
		}
	}
	
	/**
	 * Get the selected color.
	 * @return The selected color, or <code>null</code> if no color is selected.
	 */
	public Color getSelectedColor() {
		return _selectedColor;
	}
	
	/**
	 * Set the selected color to the given color.  If the given color is
	 * <code>null</code>, then no color will be selected.
	 */
	public void setSelectedColor(Color color) {
		// Handles null on either side and fires only on a real change, so repeating an equal color
		// while dragging does not notify listeners.
		if (color == null ? _selectedColor != null : !color.equals(_selectedColor)) {
			_selectedColor = color;
			rememberHueSaturation(color);
			repaint();
			_changeSupport.fireChange();
		}
	}
	
	/**
	 * Store the hue and saturation of the given color, unless it is null or
	 * black, where they cannot be recovered.
	 */
	private void rememberHueSaturation(Color color) {
		if (color == null) return;
		Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), _hsbCache);
		if (_hsbCache[2] != 0) {
			_selectedHue = _hsbCache[0];
			_selectedSaturation = _hsbCache[1];
		}
	}
	
	/**
	 * Return the color at the given pixel position in this component's image.
	 * The pixel position is with respect to the upper-left corner of the
	 * image, not this component.
	 */
	public Color getColorAt(int x, int y) {
		// compute the hue and saturation from the position
		float dx = _radius - x;
		// This uses the same hue and saturation formula as loadRootImage, but with the current
		// _radius, so the picked color matches the pixel drawn there. The two formulas must change
		// together.
		float dy = _radius - y;
		float saturation = (float) StrictMath.sqrt(dx * dx + dy * dy) / _radius;
		float hue;
		
		if (dx == 0) {
			if (y < _radius) hue = .75F;
			else hue = .25F;
		}
		else {
			hue = (float) (StrictMath.atan(dy / dx) / StrictMath.PI / 2);
			// if in the left half
			if (x <= _radius) hue += .5F;
		}

		// create the color
		int rgb = Color.HSBtoRGB(1 - hue, saturation, _brightness);
		return new Color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, _alpha);
	}

	/**
	 * The paint method.
	 */
	public void paintComponent(Graphics graphics) {
		// paint the image down
		int offsetX = (int) StrictMath.round((getWidth() - _diameter) / 2.0);
		// The image is centered and scaled to the square _diameter; the mouse handlers subtract
		// the same offsets.
		int offsetY = (int) StrictMath.round((getHeight() - _diameter) / 2.0);
		graphics.drawImage(_currentImage, offsetX, offsetY, _diameter, _diameter, null);
		
		if (_selectedColor != null) {
			Color.RGBtoHSB(_selectedColor.getRed(), _selectedColor.getGreen(), _selectedColor.getBlue(), _hsbCache);
			// This is the inverse of getColorAt: the cross sits saturation times radius from the
			// center, at an angle of (1 - hue) turns.
			int selectionX = (int) StrictMath.round(_radius + StrictMath.cos((1 - _hsbCache[0]) * StrictMath.PI * 2) * _hsbCache[1] * _radius);
			int selectionY = (int) StrictMath.round(_radius + StrictMath.sin((1 - _hsbCache[0]) * StrictMath.PI * 2) * _hsbCache[1] * _radius);
			graphics.setColor(Color.white);
			// A white cross one pixel up and to the left, under a black cross, keeps the marker
			// visible on both light and dark colors.
			graphics.drawLine(selectionX + offsetX - 1, selectionY - 8 + offsetY - 1, selectionX + offsetX - 1, selectionY + 8 + offsetY - 1);
			graphics.drawLine(selectionX - 8 + offsetX - 1, selectionY + offsetY - 1, selectionX + 8 + offsetX - 1, selectionY + offsetY - 1);
			graphics.setColor(Color.black);
			graphics.drawLine(selectionX + offsetX, selectionY - 8 + offsetY, selectionX + offsetX, selectionY + 8 + offsetY);
			graphics.drawLine(selectionX - 8 + offsetX, selectionY + offsetY, selectionX + 8 + offsetX, selectionY + offsetY);
		}
	}

	/**
	 * Override of reshape() to recompute the diameter and radius of the circle
	 * when the component is reshaped.
	 */
	public void reshape(int x, int y, int width, int height) {
		super.reshape(x, y, width, height);
		// The wheel fits the shorter side, and the radius is rounded, so a 75-pixel diameter gives
		// radius 38.
		_diameter = Math.min(getHeight(), getWidth());
		_radius = StrictMath.round(_diameter / 2f);
	}
	
	/**
	 * Add a listener to be notified after the selected color has changed.
	 */
	public void addChangeListener(ChangeListener listener) {
		_changeSupport.addListener(listener);
	}
	
	/**
	 * Remove a listener.
	 */
	public void removeChangeListener(ChangeListener listener) {
		_changeSupport.removeListener(listener);
	}
	
	/**
	 * Part of the MouseListener interface.  Unused here.
	 */
	public void mouseClicked(MouseEvent event) {
	}
	
	/**
	 * Part of the MouseListener interface.  Unused here.
	 */
	public void mouseEntered(MouseEvent event) {
	}
	
	/**
	 * Part of the MouseListener interface.  Unused here.
	 */
	public void mouseExited(MouseEvent event) {
	}
	
	/**
	 * Part of the MouseListener interface.  Called when the mouse is pressed
	 * in the component.
	 */
	public void mousePressed(MouseEvent event) {
		// Converts to image coordinates with the offsets paintComponent uses. Width 100 and height
		// 60 give diameter 60, so 20 is subtracted from x.
		int x = (int) StrictMath.round(event.getX() - (getWidth() - _diameter) / 2.0);
		int y = (int) StrictMath.round(event.getY() - (getHeight() - _diameter) / 2.0);
		// Presses outside the circle leave the selection unchanged.
		if (circleContains(x, y, (int) _radius)) {
			setSelectedColor(getColorAt(x, y));
			repaint();
		}
	}
	
	/**
	 * Part of the MouseListener interface.  Unused here.
	 */
	public void mouseReleased(MouseEvent event) {
	}
	
	/**
	 * Part of the MouseMotionListener interface.  Called when the mouse is
	 * dragged in the component.
	 */
	public void mouseDragged(MouseEvent event) {
		int x = (int) StrictMath.round(event.getX() - (getWidth() - _diameter) / 2.0);
		int y = (int) StrictMath.round(event.getY() - (getHeight() - _diameter) / 2.0);
		if (circleContains(x, y, (int) _radius)) {
			setSelectedColor(getColorAt(x, y));
			repaint();
		}
	}
	
	/**
	 * Part of the MouseMotionListener interface.  Unused here.
	 */
	public void mouseMoved(MouseEvent event) {
	}
}
