/*
 * Base type for map features: it holds a fixed extents rectangle and declares the measurement,
 * projection, spatial-test and visitor operations that each feature supplies. The static isRadians
 * check lets subclasses judge whether coordinates look like radians.
 */
package edu.sydario.myworld.geom;

import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.geom.Rectangle2D;

public abstract class MapFeature implements Cloneable {

	/**
	 * The limits sit half a degree past the valid ranges, about 3.1503 and 1.5795 radians, so
	 * values slightly past ±180° or ±90° still count as radians.
	 */
	private static final float LON_LIMIT =
		(float)AngularUnit.DEGREE.toRadians(180.5);
	private static final float LAT_LIMIT =
		(float)AngularUnit.DEGREE.toRadians(90.5);

	/**
	 * x is checked against the longitude limit and y against the latitude limit; for example, x =
	 * 3.2 exceeds LON_LIMIT and gives false.
	 */
	protected static final boolean isRadians( float x, float y ) {
		if ((x < -LON_LIMIT) ||
			(x > LON_LIMIT) ||
			(y < -LAT_LIMIT) ||
			(y > LAT_LIMIT))
		{
			return false;
		}
		return true;
	}

	private final LatLonRect _extents;

	protected MapFeature( LatLonRect rect ) {
		_extents = rect;
	}

	public LatLonRect getExtents() {
		return _extents;
	}

	public abstract ShapeType getShapeType();

	public abstract LatLonPoint getLocation();

	public abstract double getArea(CalculationMethod method);

	public abstract double getPerimeter(CalculationMethod method);

	public abstract Rectangle2D getProjectedBounds( Projection projection );

	public abstract MapFeature inverseProject( Projection projection );

	public abstract boolean isRadians();

	// tests whether the bounds of the specified MapFeature
	// are contained by the bounds of this MapFeature
	public abstract boolean contains( MapFeature other );

	// tests whether the bounds of the specified MapFeature
	// overlaps the bounds of this MapFeature
	public abstract boolean intersects( MapFeature other );

	public abstract boolean isHitBy( LatLonPoint point, float distance );

	public abstract Object accept( MapFeatureVisitor visitor );

	public Object clone() {
		try {
			// Object.clone copies fields shallowly, so the clone shares the same extents
			// rectangle.
			return (MapFeature) super.clone();
		}
		catch (CloneNotSupportedException e) {
			// should never happen
			InternalError ierr = new InternalError("this should never happen");
			ierr.initCause(e);
			throw ierr;
		}
	}
}
