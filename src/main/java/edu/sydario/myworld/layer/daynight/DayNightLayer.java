/*
 * A map layer that shades the night side of the earth for a chosen instant, computed by getShadow
 * from the sub-solar point at _time. The time is either fixed or follows the clock. When
 * useCurrentTime and updateAutomatically are both set, a Swing timer calls setTime with the
 * current time at each update interval. Each time change fires a property event, marks the layer
 * modified and invalidates it. Settings are written to and read back from XML child elements, and
 * drawing is done by a DayNightLayerView.
 */
package edu.sydario.myworld.layer.daynight;

import com.bbn.openmap_mod.layer.daynight.SunPosition;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.layer.AbstractLayer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.math.GeometryUtils;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Timer;

import org.jdom.Element;

//--------------------------------------------------------------------------------------------------
// This layer renders a vertex per degree in a huge map polygon which is regenerated every five
// minutes by default. Use this layer with caution.
//--------------------------------------------------------------------------------------------------

public final class DayNightLayer
	extends AbstractLayer
	implements ActionListener {

	/**
	 * These names serve both as property change event names and as the XML element names used by
	 * marshal and unmarshal, so renaming one changes the saved format too.
	 */
	public static final transient String
		TIME_PROPERTY = "time",
		USE_CURRENT_TIME_PROPERTY = "useCurrentTime",
		UPDATE_INTERVAL_PROPERTY = "updateInterval",
		AUTO_UPDATE_PROPERTY = "updateAutomatically";
	/**
	 * Timer period in seconds; Timer delays are in milliseconds, hence the multiplications by
	 * 1000.
	 */
	private static final transient int
		DEFAULT_UPDATE_INTERVAL	= 300; // in seconds, i.e. 5 minutes
	private static final float
		RADIUS = (float) AngularUnit.DEGREE.toRadians(89.98333);
	private static final int
		SHADOW_VERTICES = 360;

	/**
	 * The instant the shadow is computed for, in milliseconds as returned by
	 * System.currentTimeMillis.
	 */
	private long _time;
	private boolean _useCurrentTime;
	private boolean _updateAutomatically;
	/**
	 * Holds the update interval: there is no separate interval field, so getUpdateInterval and
	 * marshal read the delay back from the timer.
	 */
	private Timer _timer;

	public DayNightLayer(DayNightLayerFile.Input input)
		throws IOException {

		initialize(input);
		// Both flags start true, so the updateTimer call below starts the timer at once.
		_time = System.currentTimeMillis();
		_useCurrentTime = true;
		_updateAutomatically = true;
		_timer = new Timer(DEFAULT_UPDATE_INTERVAL * 1000, this);
		updateTimer();
		savedNotify();
	}

	public long getTime() {
		return _time;
	}

	/**
	 * An unchanged time returns without events. Otherwise the old and new values are sent as Long
	 * objects, then the layer is marked modified and invalidated.
	 */
	public void setTime(long time) {
		long oldTime = _time;
		if (time != oldTime) {
			_time = time;
			_propertySupport.firePropertyChange(TIME_PROPERTY, new Long(oldTime), new Long(time));
			modifiedNotify();
			invalidate();
		}
	}

	public boolean getUseCurrentTime() {
		return _useCurrentTime;
	}

	/**
	 * Turning this off stops the timer and leaves _time at its last value; turning it on restarts
	 * the timer only if automatic update is also on.
	 */
	public void setUseCurrentTime(boolean useCurrentTime) {
		boolean oldUseCurrentTime = _useCurrentTime;
		if (useCurrentTime != oldUseCurrentTime) {
			_useCurrentTime = useCurrentTime;
			_propertySupport.firePropertyChange(USE_CURRENT_TIME_PROPERTY, oldUseCurrentTime, useCurrentTime);
			modifiedNotify();
			updateTimer();
		}
	}

	/**
	 * Integer division truncates: a 90500 ms delay reads as 90 seconds.
	 */
	public int getUpdateInterval() {
		return (_timer.getDelay() / 1000);
	}

	public void setUpdateInterval(int updateInterval) {
		int oldUpdateInterval = _timer.getDelay() / 1000;
		if (updateInterval != oldUpdateInterval) {
			// Only the delay changes here; whether the timer runs still depends on the two flags.
			_timer.setDelay(updateInterval * 1000);
			_propertySupport.firePropertyChange(UPDATE_INTERVAL_PROPERTY, oldUpdateInterval, updateInterval);
			modifiedNotify();
		}
	}

	public boolean getUpdateAutomatically() {
		return _updateAutomatically;
	}

	public void setUpdateAutomatically(boolean updateAutomatically) {
		boolean oldUpdateAutomatically = _updateAutomatically;
		if (updateAutomatically != oldUpdateAutomatically) {
			_updateAutomatically = updateAutomatically;
			_propertySupport.firePropertyChange(AUTO_UPDATE_PROPERTY, oldUpdateAutomatically, updateAutomatically);
			modifiedNotify();
			updateTimer();
		}
	}

	/**
	 * Recomputed from _time on every call with nothing cached, so each call builds a new
	 * 360-vertex polygon.
	 */
	public MapPolygon getShadow() {
		// Use OpenMap "solar position algorithm" to get the latitude and longitude of the sub-solar point.
		LatLonPoint subSolarPoint = SunPosition.sunPosition(_time);
		// the shadow is a circle around the point opposite the sub-solar point
		MapPolygon shadow = MapPolyBuilder.buildCircle(
			GeometryUtils.spherical_between(
				(float) subSolarPoint.getLongitude(), (float) subSolarPoint.getLatitude(),
				(float) Math.PI, (float) (Math.PI / 4)
			), RADIUS, SHADOW_VERTICES);
		return shadow;
	}

	/**
	 * Keeps the timer running exactly when both flags are true, and the isRunning checks make
	 * repeated calls harmless. For example, useCurrentTime true with updateAutomatically false
	 * stops a running timer.
	 */
	private void updateTimer() {
		if (_useCurrentTime && _updateAutomatically && !_timer.isRunning()) {
			_timer.start();
		}
		else if ((!_useCurrentTime || !_updateAutomatically) && _timer.isRunning()) {
			_timer.stop();
		}
	}
	
	public Element marshal(Element parent) {
		super.marshal(parent);
		parent.addContent(JDOMUtils.createElement(TIME_PROPERTY, _time));
		parent.addContent(JDOMUtils.createElement(USE_CURRENT_TIME_PROPERTY, _useCurrentTime));
		// Saved in seconds, read from the timer delay; unmarshal multiplies it back by 1000.
		parent.addContent(JDOMUtils.createElement(UPDATE_INTERVAL_PROPERTY, getUpdateInterval()));
		parent.addContent(JDOMUtils.createElement(AUTO_UPDATE_PROPERTY, _updateAutomatically));
		return parent;
	}
	
	public void unmarshal(Element parent) {
		super.unmarshal(parent);
		// With useCurrentTime set, the saved time is ignored and the clock is read instead.
		// Missing elements fall back to the current time, true flags and the 5-minute interval.
		_useCurrentTime = JDOMUtils.getChildContentAsboolean(parent, USE_CURRENT_TIME_PROPERTY, true);
		if (_useCurrentTime)
			_time = System.currentTimeMillis();
		else
			_time = JDOMUtils.getChildContentAslong(parent, TIME_PROPERTY, System.currentTimeMillis());
		_timer.setDelay(JDOMUtils.getChildContentAsint(parent, UPDATE_INTERVAL_PROPERTY, DEFAULT_UPDATE_INTERVAL) * 1000);
		_updateAutomatically = JDOMUtils.getChildContentAsboolean(parent, AUTO_UPDATE_PROPERTY, true);
		// Runs last, once both flags are loaded. The fields are set directly, so no property
		// change events fire and there is no modifiedNotify call here.
		updateTimer();
	}
	
	public LayerView createView() {
		return new DayNightLayerView(this);
	}

	public void actionPerformed(ActionEvent event) {
		// Only ticks from this layer's own timer advance the time, and they go through setTime so
		// listeners and invalidation follow.
		if (event.getSource() == _timer) {
			setTime(System.currentTimeMillis());
		}
	}
}
