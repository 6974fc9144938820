/*
 * A feature made of zero or more loose points, stored as one interleaved array of longitude and
 * latitude radians. Projection, bounds and inverse projection walk that array two floats at a
 * time, and the accessors read the pair at index 2i. Area, perimeter and contains return constants
 * because points have no interior, and intersects only tests against polygons.
 */
package edu.sydario.myworld.geom;

import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.math.GeometryUtils;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class MapPoints extends MapFeature {

	/** a set of lon/lat points in radians, ie, 
	 * <code>[lon0, lat0, lon1, lat1, ..., lonN&sub1;, latN&sub1;]</code> 
	 */
	private float[] _points;
	
	public MapPoints() {
		this(new LatLonRect.Float(), new float[0]);
	}
	
	/**
	 * Creates a new MapPoints feature.
	 * 
	 * @param extents the bounding rectangle of the feature
	 * @param points the point pairs, in the order lon, lat
	 */
	public MapPoints(LatLonRect extents, float[] points) {
		super(extents);
		_points = points;
	}
	
	/**
	 * Returns null when the projection reports the extents as not plotable; otherwise it returns
	 * one projected point per pair, in storage order.
	 */
	public Point2D[] forwardProject(Projection projection) {
		if (!projection.isPlotable(getExtents())) return null;
		Point2D[] projected = new Point2D[_points.length / 2];
		for (int i = 0, j = 0; i < _points.length; i += 2, ++j) {
			projected[j] = projection.forwardPoint(_points[i], _points[i+1], AngularUnit.RADIAN);
		}
		return projected;
	}
	
	public int getPointCount() { return _points.length / 2; }
	public float getX(int i) { return _points[2*i]; }
	public float getY(int i) { return _points[2*i+1]; }
	
	public ShapeType getShapeType() {
		// Any count other than one, zero included, reports MULTIPOINT.
		if (getPointCount() == 1) return ShapeType.POINT;
		return ShapeType.MULTIPOINT;
	}
	
	/**
	 * Takes the arithmetic mean of the stored longitudes and latitudes: (0.1, 0.2) and (0.3, 0.4)
	 * give longitude 0.2 and latitude 0.3, and the constructor takes latitude first. With no
	 * points the location is NaN.
	 */
	public LatLonPoint getLocation() {
		int count = getPointCount();
		if (count == 0) return new LatLonPoint.Float(Float.NaN, Float.NaN);
		float dlon = 0, dlat = 0;
		for (int i = 0; i < count; i++) {
			dlon += getX(i);
			dlat += getY(i);
		}
		return new LatLonPoint.Float(dlat/count, dlon/count);
	}

	public double getArea(CalculationMethod method) {
		return 0;
	}

	public double getPerimeter(CalculationMethod method) {
		return 0;
	}
	
	/**
	 * The Point2D is passed back into forwardPoint for reuse; the first point opens a zero-size
	 * rectangle that later points grow, and with no points the method returns
	 * GeometryUtils.EMPTY_RECT.
	 */
	public Rectangle2D getProjectedBounds(Projection projection) {
		Point2D point = new Point2D.Float();
		Rectangle2D bounds = null;
		for (int i = 0; i < _points.length; i += 2) {
			point = projection.forwardPoint(_points[i], _points[i+1], AngularUnit.RADIAN,
				point);
			if (bounds == null)
				bounds = new Rectangle2D.Float((float) point.getX(), (float) point.getY(), 0, 0);
			else
				bounds.add(point);
		}
		if (bounds != null)
			return bounds;
		else
			return GeometryUtils.EMPTY_RECT;
	}
	
	/**
	 * Reads the stored pairs as projected x, y and builds a new MapPoints from their
	 * inverse-projected locations.
	 */
	public MapFeature inverseProject(Projection projection) {
		MapPointsBuilder builder = new MapPointsBuilder();
		LatLonPoint.Float point = new LatLonPoint.Float(0, 0);
		builder.beginPoints();
		for (int i = 0; i < _points.length; i += 2)
			builder.add(projection.inversePoint(_points[i], _points[i+1], point));
		return builder.finishPoints();
	}
	
	public boolean isRadians() {
		for (int i = 0; i < _points.length; i += 2)
			if (!isRadians(_points[i], _points[i+1])) return false;
		return true;
	}

	public boolean contains(MapFeature feature) {
		return false;
	}

	public boolean intersects(MapFeature feature) {
		if (feature instanceof MapPolygon && getExtents().intersects(feature.getExtents())) {
			MapPolygon poly = (MapPolygon) feature;
			int pcount = getPointCount();
			for (int i = 0; i < pcount; ++i)
				if (poly.contains(getX(i), getY(i))) return true;
		}
		return false;
	}
	
	public boolean isHitBy(LatLonPoint point, float maxDistRad) {
		int pcount = getPointCount();
		// Compares the squared flat distance in radians against the squared limit, so no root is
		// needed; a point exactly maxDistRad away is not a hit.
		float distsq = maxDistRad*maxDistRad;
		for (int i = 0; i < pcount; ++i) {
			double dx = point.getLongitude() - getX(i);
			double dy = point.getLatitude() - getY(i);
			if (dx*dx + dy*dy < distsq)
				return true;
		}
		return false;
	}

	public Object accept(MapFeatureVisitor visitor) {
		return visitor.visit(this);
	}

}
