/*
 * Computes lengths of line segments and shortest distances between map features, with coordinates
 * in radians. The three-argument getDistanceBetween looks at both features' extents to choose
 * great-circle or flat geometry, then passes the choice to the four-argument form. That form
 * dispatches on the runtime pair of point and poly types to one of six private helpers. Each
 * helper scans every pair of points or rings with GeometryUtils, keeps the minimum, and converts
 * that radian value to the caller's unit; any pairing other than MapPoints and MapPoly subtypes
 * throws IllegalArgumentException.
 */
package edu.sydario.myworld.geom;

import edu.sydario.myworld.util.math.GeometryUtils;
import edu.sydario.myworld.util.unit.AngularUnit;

public final class MapFeatureUtils {
	
	// separation in radians above which great-circle distances are used
	public static final double FLAT_DISTANCE_EPSILON = 0.00015696130448656623;
	
	/**
	 * Compares lineType against the three shared constants by identity, so null or any other
	 * MapLineType instance, including one from a subclass, falls through to the
	 * IllegalArgumentException.
	 */
	public static double line_length(float mx0, float my0, float mx1, float my1, MapLineType lineType) {
	
		if (lineType == MapLineType.STRAIGHT)
			return GeometryUtils.straight_length(mx0, my0, mx1, my1);
		if (lineType == MapLineType.GREATCIRCLE)
			return GeometryUtils.greatcircle_length(mx0, my0, mx1, my1);
		if (lineType == MapLineType.RHUMB)
			return GeometryUtils.rhumbline_length(mx0, my0, mx1, my1);
		throw new IllegalArgumentException("unknown line type '" + lineType + "'");
	
	}

	/**
	 * Flat distances are chosen only when both extents stay inside the latitude band and their
	 * minGreatcircleDistance is at most FLAT_DISTANCE_EPSILON; any one failing test selects great
	 * circles.
	 */
	public static double getDistanceBetween(MapFeature feature0, MapFeature feature1, AngularUnit resultUnit) {
		
		LatLonRect extents0 = feature0.getExtents();
		LatLonRect extents1 = feature1.getExtents();
		
		// features beyond about 70 degrees of latitude, or far apart, use great circles
		boolean compGreatCirlce = 
			extents0.getTop() > 1.22173 ||
			extents0.getBottom() < -1.22173 ||
				extents1.getTop() > 1.22173 ||
				extents1.getBottom() < -1.22173 ||
		extents0.minGreatcircleDistance(extents1)
		 > FLAT_DISTANCE_EPSILON;
		
		return getDistanceBetween(feature0, feature1, resultUnit, compGreatCirlce);
		
	}
	
	public static double getDistanceBetween(
		MapFeature feature0, MapFeature feature1, AngularUnit resultUnit, 
		boolean greatCircle) {
		
		// Both mixed cases call the same helpers with the MapPoints argument first, so for a
		// point-poly pair the result does not depend on argument order.
		if (feature0 instanceof MapPoints) {
			if (feature1 instanceof MapPoints) {
				if (greatCircle)
					return greatcircle_distance((MapPoints) feature0, (MapPoints) feature1, resultUnit);
				else
					return straight_distance((MapPoints) feature0, (MapPoints) feature1, resultUnit);
			}
			if (feature1 instanceof MapPoly) {
				if (greatCircle)
					return greatcircle_distance((MapPoints) feature0, (MapPoly) feature1, resultUnit);
				else
					return straight_distance((MapPoints) feature0, (MapPoly) feature1, resultUnit);
			}
		} else if (feature0 instanceof MapPoly) {
			if (feature1 instanceof MapPoints) {
				if (greatCircle)
					return greatcircle_distance((MapPoints) feature1, (MapPoly) feature0, resultUnit);
				else
					return straight_distance((MapPoints) feature1, (MapPoly) feature0, resultUnit);
			}
			if (feature1 instanceof MapPoly) {
				if (greatCircle)
					return greatcircle_distance((MapPoly) feature0, (MapPoly) feature1, resultUnit);
				else
					return straight_distance((MapPoly) feature0, (MapPoly) feature1, resultUnit);
			}
		}
		
		throw new IllegalArgumentException("unable to compute for feature types " +
			feature0.getClass().getName() + " and " + feature1.getClass().getName());
		
	}

	private static double straight_distance(MapPoints points0, MapPoints points1, 
		AngularUnit resultUnit) {
		
		int count0 = points0.getPointCount();
		int count1 = points1.getPointCount();
		// Squared distances are compared and a single square root is taken at the end; if either
		// side has no points, the result is the root of Double.MAX_VALUE converted to resultUnit.
		double minDist = Double.MAX_VALUE;
		
		for (int i = 0; i < count0; i += 1) {
			float px0 = points0.getX(i);
			float py0 = points0.getY(i);
			for (int j = 0; j < count1; ++j) {
				double dist = GeometryUtils.point_point_straight_distance_sq(
					px0, py0, points1.getX(j), points1.getY(j));
				if (dist < minDist)
					minDist = dist;
			}
		}
		
		return resultUnit.fromRadians(StrictMath.sqrt(minDist));
		
	}

	private static double greatcircle_distance(MapPoints points0, MapPoints points1,
		AngularUnit resultUnit) {
	
		int count0 = points0.getPointCount();
		int count1 = points1.getPointCount();
		// Holds a true great-circle distance, so no square root is applied; empty inputs leave
		// Double.MAX_VALUE.
		double minDist = Double.MAX_VALUE;
		
		for (int i = 0; i < count0; i++) {
			float px0 = points0.getX(i);
			float py0 = points0.getY(i);
			for (int j = 0; j < count1; ++j) {
				double dist = GeometryUtils.point_point_greatcircle_distance(
					px0, py0, points1.getX(j), points1.getY(j));
				if (dist < minDist)
					minDist = dist;
			}
		}
		
		return resultUnit.fromRadians(minDist);
	
	}

	private static double straight_distance(MapPoints points, MapPoly poly, 
		AngularUnit resultUnit) {
	
		int count0 = points.getPointCount();
		int count1 = poly.getRingCount();
		double minDist = Double.MAX_VALUE;
		// Only a MapPolygon has an inside, so for a polyline the distance is never negated.
		MapPolygon polygon = (poly instanceof MapPolygon) ? (MapPolygon) poly : null;
		
		for (int i = 0; i < count0; i++) {
			float px = points.getX(i);
			float py = points.getY(i);
			for (int j = 0; j < count1; ++j) {
				double dist = GeometryUtils.point_poly_straight_distance_sq(
					px, py, poly.getRing(j));
				// A point inside the polygon gets a negated distance, making the result signed:
				// negative inside, positive outside.
				if (polygon != null && polygon.contains(px, py))
					dist = -dist;
				// Compares by magnitude so signed values compete fairly: squared distances 4
				// (outside) and -1 (inside) keep -1, which the last step turns into -sqrt(1) = -1
				// radian before unit conversion.
				if (Math.abs(dist) < Math.abs(minDist))
					minDist = dist;
			}
		}
		
		// The root is taken on the magnitude and the sign restored, since the square root of a
		// negative number is NaN.
		return resultUnit.fromRadians((minDist < 0) ? -StrictMath.sqrt(-minDist) : StrictMath.sqrt(minDist));
		
	}

	private static double greatcircle_distance(MapPoints points, MapPoly poly, AngularUnit resultUnit) {

		int count0 = points.getPointCount();
		int count1 = poly.getRingCount();
		double minDist = Double.MAX_VALUE;
		MapPolygon polygon = (poly instanceof MapPolygon) ? (MapPolygon) poly : null;
		
		for (int i = 0; i < count0; i++) {
			float px = points.getX(i);
			float py = points.getY(i);
			for (int j = 0; j < count1; ++j) {
				double dist = GeometryUtils.point_poly_greatcircle_distance(
					px, py, poly.getRing(j));
				if (polygon != null && polygon.contains(px, py))
					dist = -dist;
				if (Math.abs(dist) < Math.abs(minDist))
					minDist = dist;
			}
		}
		
		return resultUnit.fromRadians(minDist);
		
	}

	private static double straight_distance(MapPoly poly0, MapPoly poly1, AngularUnit resultUnit) {
		
		int ringCount0 = poly0.getRingCount();
		int ringCount1 = poly1.getRingCount();
		double minDist = Double.MAX_VALUE;
		
		for (int i = 0; i < ringCount0; ++i) {
			float[] ring0 = poly0.getRing(i);
			for (int j = 0; j < ringCount1; ++j) {
				// Keeps the smallest squared flat distance over all ring pairs; there is no inside
				// test here, so the value is never negative.
				double dist = GeometryUtils.poly_poly_straight_distance_sq(ring0, poly1.getRing(j));
				if (dist < minDist)
					minDist = dist;
			}
		}
		
		return resultUnit.fromRadians(StrictMath.sqrt(minDist));
		
	}

	private static double greatcircle_distance(MapPoly poly0, MapPoly poly1, AngularUnit resultUnit) {
		
		int ringCount0 = poly0.getRingCount();
		int ringCount1 = poly1.getRingCount();
		double minDist = Double.MAX_VALUE;
		
		for (int i = 0; i < ringCount0; ++i) {
			float[] ring0 = poly0.getRing(i);
			for (int j = 0; j < ringCount1; ++j) {
				double dist = GeometryUtils.poly_poly_greatcircle_distance(ring0, poly1.getRing(j));
				if (dist < minDist)
					minDist = dist;
			}
		}
		
		return resultUnit.fromRadians(minDist);
		
	}

}
