/*
 * Collects points into a growing float list and a running extents rectangle, then hands both to a
 * new MapPoints. beginPoints must run before any add, because it creates the rectangle.
 * finishPoints clears the list but keeps the rectangle until the next beginPoints.
 */
package edu.sydario.myworld.geom;

import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.FloatList;
import edu.sydario.myworld.util.unit.AngularUnit;

public class MapPointsBuilder {

	private FloatList _points;
	private LatLonRect _extents;
	
	public MapPointsBuilder() {
		_points = new FloatList();
	}
	
	public void beginPoints() {
		_points.clear();
		_extents = new LatLonRect.Float();
	}
	
	public void add(LatLonPoint point) {
		add(point.getLongitude(), point.getLatitude(), AngularUnit.RADIAN);
	}
	
	public void add(float lon, float lat, AngularUnit units) {
		_points.add((float)units.toRadians(lon));
		_points.add((float)units.toRadians(lat));
		_extents.add(lat, lon, units);
	}
	
	public void add(double lon, double lat, AngularUnit units) {
		_points.add((float)units.toRadians(lon));
		_points.add((float)units.toRadians(lat));
		_extents.add(lat, lon, units);
	}
	
	/**
	 * Projected input is inverse-projected first; if the latitude or longitude comes back NaN, the
	 * point is dropped and neither the list nor the extents change.
	 */
	public void add(float xprj, float yprj, Projection projection) {
		LatLonPoint point = projection.inversePoint(xprj, yprj);
		if (!Double.isNaN(point.getLatitude()) && !Double.isNaN(point.getLongitude())) {
			_points.add((float)point.getLongitude());
			_points.add((float)point.getLatitude());
			_extents.add(point);
		}
	}
	
	public void add(MapFeature feature) {
		if (!(feature instanceof MapPoints)) return;
		MapPoints mpoints = (MapPoints) feature;
		for (int i = 0; i < mpoints.getPointCount(); i++)
			add(mpoints.getX(i), mpoints.getY(i), AngularUnit.RADIAN);
	}
	
	/**
	 * Replaces the running rectangle; later add calls extend the one passed in, and finishPoints
	 * hands it to the feature.
	 */
	public void setExtents(LatLonRect extents) {
		_extents = extents;
	}
	
	public MapPoints finishPoints() {
		float[] points = _points.toArray();
		_points.clear();
		return new MapPoints(_extents, points);
	}
	
}
