/*
 * Draws a day/night layer as a single polygon of the layer's shadow in a configurable color and
 * exposes the layer's settings through appearance objects and an editor panel. getGraphics
 * projects the shadow with the view's projection and keeps the result in _graphics, building it
 * only while that field is null. setShadowColor fires a property change and calls invalidateView.
 * setAppearance copies time and update settings into the layer and the color into the view.
 * Marshalling writes only the shadow color, as one child element next to whatever the superclass
 * writes.
 */
package edu.sydario.myworld.layer.daynight;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.graphics.Graphic;
import edu.sydario.myworld.graphics.PolyGraphic;
import edu.sydario.myworld.gui.EditorPanel;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerAppearance;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.awt.geom.Poly;
import edu.sydario.myworld.util.JDOMUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

import org.jdom.Element;

public final class DayNightLayerView
		extends LayerView {

	public static final transient String SHADOW_COLOR_PROPERTY = "shadowColor";
	/**
	 * Default shadow is black at alpha 127 out of 255, roughly half transparent.
	 */
	private static final transient Color DEFAULT_SHADOW_COLOR = new Color(0, 0, 0, 127);

	private static final Stroke STROKE = new BasicStroke();

	private DayNightLayer _layer;

	/*
	 * Our Graphic Properties
	 */

	private Color _shadowColor;

	public DayNightLayerView(DayNightLayer layer) {
		super(layer);
		_layer = layer;

		_shadowColor = DEFAULT_SHADOW_COLOR;
	}

	public DayNightLayer getDayNightLayer() {
		return _layer;
	}

	/*
	 * Properties
	 */

	public Color getShadowColor() {
		return _shadowColor;
	}

	public void setShadowColor(Color shadowColor) {
		Color oldShadowColor = _shadowColor;
		// A null argument throws NullPointerException; an equal color changes nothing and fires no
		// event.
		if (!shadowColor.equals(oldShadowColor)) {
			_shadowColor = shadowColor;
			_propertySupport.firePropertyChange(SHADOW_COLOR_PROPERTY, oldShadowColor, _shadowColor);
			invalidateView();
		}
	}

	public Icon getIcon() {
		return ImageFactory.getImageIcon("DayNightLayer16.gif");
	}

	/*
	 * Appearance
	 */

	public LayerAppearance getAppearance() {
		return new DayNightLayerAppearance(this);
	}

	public void setAppearance(LayerAppearance appearance) {
		super.setAppearance(appearance);
		// The cast assumes the appearance came from getAppearance of a day/night view; any other
		// type throws ClassCastException.
		DayNightLayerAppearance a = (DayNightLayerAppearance) appearance;

		_layer.setTime(a.getTime());
		_layer.setUseCurrentTime(a.getUseCurrentTime());
		_layer.setUpdateInterval(a.getUpdateInterval());
		_layer.setUpdateAutomatically(a.getUpdateAutomatically());
		
		// The color goes through setShadowColor, so listeners are told and the view is invalidated
		// only if it actually changed.
		setShadowColor(a.getShadowColor());
	}

	/*
	 * Identification
	 */

	public void identify(Point2D pos, ModelToPixelTransform modelToPixelTransform, Projection projection) {
	}

	/*
	 * Information
	 */

	public void getInformation(Point2D pos, ModelToPixelTransform modelToPixelTransform, Projection projection, int mods) {
	}

	/*
	 * Graphics
	 */

	public Graphic[] getGraphics(Rectangle2D extents) {
		// The polygon is built once and reused while _graphics stays non-null, so the shadow color
		// in effect at that moment is the one drawn.
		if (_graphics == null) {
			Poly poly = _layer.getShadow().forwardProject(getProjection());
			if (poly != null)
				_graphics = new Graphic[] {
						new PolyGraphic(poly, STROKE, null, _shadowColor, null)
					};
			else {
				// When projecting the shadow yields no polygon, an empty graphics array is cached
				// instead, so the projection is not retried on each call.
				_graphics = Graphic.NO_GRAPHICS;
			}
		}
		return _graphics;
	}

	/*
	 * Appearance Editor
	 */

	public boolean canEditAppearance() {
		return true;
	}

	protected EditorPanel createAppearanceEditorPanel() {
		return new DayNightLayerEditorPanel(this);
	}

	/*
	 * Marshalling
	 */

	public Element marshal(Element element) {
		Element result = super.marshal(element);

		// The child element is named after SHADOW_COLOR_PROPERTY, the same name unmarshal reads
		// back.
		result.addContent(JDOMUtils.createElement(SHADOW_COLOR_PROPERTY, _shadowColor));

		return result;
	}

	public void unmarshal(Element result) {
		super.unmarshal(result);

		// The field is assigned directly, bypassing setShadowColor, so no property change fires
		// and the view is not invalidated; the current color is passed as the fallback value.
		_shadowColor = JDOMUtils.getChildContentAsColor(result, SHADOW_COLOR_PROPERTY, _shadowColor);
	}

}
