/*
 * Shared base for features made of rings, each ring an interleaved array of longitude and latitude
 * radians. A fill flag and a line type, straight unless set, are passed to the projection when
 * rings are projected. Bounds, radian checks and perimeter loop over every ring and vertex.
 * getInverseBuilder fills a builder with the inverse-projected rings but leaves it unfinished, so
 * a subclass can close it as the kind of poly it needs.
 */
package edu.sydario.myworld.geom;

import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.awt.geom.Poly;
import edu.sydario.myworld.util.math.GeometryUtils;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

abstract class MapPoly extends MapFeature {

	public static final MapLineType DEFAULT_LINE_TYPE = MapLineType.STRAIGHT;
	
	private final float[][] _rings;
	private final boolean _isFilled;
	private MapLineType _lineType;
	
	public MapPoly(LatLonRect extents, float[][] points, boolean filled) {
		super(extents);
		_rings = points;
		_isFilled = filled;
		_lineType = DEFAULT_LINE_TYPE;
	}
	
	public MapLineType getLineType() { return _lineType; }
	public void setLineType(MapLineType lineType) { _lineType = lineType; }
	
	/**
	 * Returns null if the extents are not plotable; otherwise it returns one projected piece per
	 * ring, in ring order.
	 */
	public Poly forwardProject(Projection projection) {
		if (!projection.isPlotable(getExtents())) return null;
		Poly poly = new Poly(_isFilled, _rings.length);
		for (int i = 0; i < _rings.length; i++)
			poly.add(projection.forwardPoly(_rings[i], getLineType(), _isFilled));
		return poly;
	}
	
	public int getRingCount() { return _rings.length; }
	/**
	 * Returns the stored ring array itself, which the distance code in MapFeatureUtils reads
	 * directly.
	 */
	public float[] getRing(int i) { return _rings[i]; }
	public int getPointCount(int i) { return _rings[i].length / 2; }
	public float getX(int i, int j) { return _rings[i][2*j]; }
	public float getY(int i, int j) { return _rings[i][2*j+1]; }

	protected MapPolyBuilder getInverseBuilder(Projection projection) {
		LatLonPoint.Float point = new LatLonPoint.Float(0, 0);
		MapPolyBuilder builder = new MapPolyBuilder();
		builder.beginPoly();
		for (int i = 0; i < _rings.length; i++) {
			float[] ring = _rings[i];
			builder.beginRing();
			for (int j = 0; j < ring.length; j += 2) {
				projection.inversePoint(ring[j], ring[j+1], point);
				builder.add(point);
			}
			builder.finishRing();
		}
		return builder;
	}
	
	/**
	 * Adds each ring's perimeter from the given method, so every ring, not just the first, counts
	 * toward the total.
	 */
	public double getPerimeter(CalculationMethod method) {
		double sum = 0;		
		for (int i = 0; i < _rings.length; i++)
			sum += method.getPerimeter(_rings[i]);
		return sum;
	}
	
	public Rectangle2D getProjectedBounds(Projection projection) {
		Point2D point = new Point2D.Float();
		Rectangle2D bounds = null;
		for (int i = 0; i < _rings.length; i++) {
			float[] ring = _rings[i];
			for (int j = 0; j < ring.length; j += 2) {
				// As in MapPoints, the Point2D is reused, and a feature with no vertices gives
				// GeometryUtils.EMPTY_RECT.
				point = projection.forwardPoint(ring[j], ring[j+1], AngularUnit.RADIAN, point);
				if (bounds == null)
					bounds = new Rectangle2D.Float((float) point.getX(), (float) point.getY(), 0, 0);
				else
					bounds.add(point);
			}
		}
		if (bounds != null)
			return bounds;
		else
			return GeometryUtils.EMPTY_RECT;
	}
	
	public boolean isRadians() {
		for (int i = 0; i < _rings.length; i++) {
			float[] ring = _rings[i];
			for (int j = 0; j < ring.length; j += 2) {
				if (!isRadians(ring[j], ring[j+1]))
					return false;
			}
		}
		return true;
	}
	
}
