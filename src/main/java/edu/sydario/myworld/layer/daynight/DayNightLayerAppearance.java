/*
 * Snapshot of a day/night view's settings. The constructor copies the layer's time, clock flags
 * and update interval along with the view's shadow colour, and the getters return those copies.
 * marshal writes them as child elements after the base appearance, and unmarshal reads them back.
 */
package edu.sydario.myworld.layer.daynight;

import edu.sydario.myworld.layer.LayerAppearance;
import edu.sydario.myworld.util.JDOMUtils;

import java.awt.Color;

import org.jdom.Element;

public class DayNightLayerAppearance
	extends LayerAppearance {

	private long _time;
	private boolean _useCurrentTime;
	private int _updateInterval;
	private boolean _updateAutomatically;
	private Color _shadowColor;

	/**
	 * Values are copied once here; later changes to the layer or the view do not reach this
	 * object.
	 */
	public DayNightLayerAppearance(DayNightLayerView view) {
		super(view);
		_time = view.getDayNightLayer().getTime();
		_useCurrentTime = view.getDayNightLayer().getUseCurrentTime();
		_updateInterval = view.getDayNightLayer().getUpdateInterval();
		_updateAutomatically = view.getDayNightLayer().getUpdateAutomatically();
		_shadowColor = view.getShadowColor();
	}

	public long getTime() {
		return _time;
	}

	public boolean getUseCurrentTime() {
		return _useCurrentTime;
	}

	public int getUpdateInterval() {
		return _updateInterval;
	}

	public boolean getUpdateAutomatically() {
		return _updateAutomatically;
	}

	public Color getShadowColor() {
		return _shadowColor;
	}

	public Element marshal(Element parent) {
		parent = super.marshal(parent);
		// These element names match DayNightLayer's property constants; changing one set without
		// the other makes the two formats diverge.
		parent.addContent(JDOMUtils.createElement("time", _time));
		parent.addContent(JDOMUtils.createElement("useCurrentTime", _useCurrentTime));
		parent.addContent(JDOMUtils.createElement("updateInterval", _updateInterval));
		parent.addContent(JDOMUtils.createElement("updateAutomatically", _updateAutomatically));
		parent.addContent(JDOMUtils.createElement("shadowColor", _shadowColor));
		return parent;
	}

	public void unmarshal(Element parent) {
		super.unmarshal(parent);
		// A missing time falls back to the current clock. Each of the other missing elements keeps
		// the value already held.
		_time = JDOMUtils.getChildContentAslong(parent, "time", System.currentTimeMillis());
		_useCurrentTime = JDOMUtils.getChildContentAsboolean(parent, "useCurrentTime", _useCurrentTime);
		_updateInterval = JDOMUtils.getChildContentAsint(parent, "updateInterval", _updateInterval);
		_updateAutomatically = JDOMUtils.getChildContentAsboolean(parent, "updateAutomatically", _updateAutomatically);
		_shadowColor = JDOMUtils.getChildContentAsColor(parent, "shadowColor", _shadowColor);
	}
}
