package edu.sydario.myworld.geom;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import edu.sydario.myworld.util.unit.AngularUnit;

/**
 * Assembles a complex polygon from valid JTS types. These types will include
 * a variety of geometry collections (which will be flattened automatically), 
 * polygons (which will be flattened automatically), and some valid and 
 * invalid multi-polygons (which can have their topology repaired).
 */
public class JTSFeatureBuilder extends MapPolyBuilder {

	private JTSGeometryFactory _factory = new JTSGeometryFactory();


	/**
	 * Recursively adds a geometry to the polygon builder.
	 * @param geom the geometry that will be flattened into the polygon builder
	 * @throws IllegalArgumentException if a geometry of an unrecognized type is
	 * passed in as an argument
	 */
	public void add(Geometry geom) {
		// Collections, including multi-polygons, recurse, so nested structures are flattened into
		// rings.
		if (geom instanceof GeometryCollection) {
			GeometryCollection coll = (GeometryCollection)geom;
			for (int i=0; i<coll.getNumGeometries(); ++i) {
				add(coll.getGeometryN(i));
			}

		} else if (geom instanceof Polygon) {
			add((Polygon)geom);

		} else if (geom instanceof LineString) {
			add((LineString)geom);

		} else if (geom instanceof Point) {
			// points are ignored
		} else {
			throw new IllegalArgumentException("unrecognized geometry type "+geom.getClass().getName());
		}
	}


	/**
	 * Adds a first-level polygon.  An exterior ring is opened and all of the
	 * points in the exterior ring are added to the polygon.  Once the exterior
	 * ring has been processed, each interior ring is processed in turn.
	 * @param poly a complete polygon with inner and outer rings.  If the 
	 * polygon is invalid (e.g., self-intersecting, incorrect ring order, etc.),
	 * the topology will be repaired.
	 */
	public void add(Polygon poly) {
		// If an invalid geometry enters this region, try to fix it.
		if (poly.isValid()) {
			// The exterior ring is added before any interior ring.
			add(poly.getExteriorRing());
			for (int i=0; i<poly.getNumInteriorRing(); ++i) {
				add(poly.getInteriorRingN(i));
			}
		} else {
			// The repaired polygon goes back through this method and is checked for validity
			// again. An empty repair result adds nothing.
			Polygon polyFixed = _factory.repairGeometry(poly);
			if (! polyFixed.isEmpty()) {
				add(polyFixed);
			}
		}
	}


	/**
	 * Adds a JTS LineString to the polygon builder
	 * @param lineString the polygon ring to be added
	 */
	public void add(LineString lineString) {
		// Each coordinate becomes one point of the ring, with x and y taken as radians.
		beginRing(lineString.getNumPoints());
		for (int i=0; i<lineString.getNumPoints(); ++i) {
			Coordinate c = lineString.getCoordinateN(i);
			add(c.x, c.y, AngularUnit.RADIAN);
		}
		finishRing();
	}
}
