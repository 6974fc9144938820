/*
 * Turns map features into JTS geometries through the visitor methods, and offers union,
 * intersection, difference and repair on them. For a polygon feature, each ring is copied into a
 * LinearRing. buildPolygonGeometry then sorts the rings by orientation into shells and holes. If
 * auto-repair is on, repair runs repairGeometry on each polygon, rebuilding it until IsValidOp
 * reports no error. computeIntersection and computeDifference first dissolve each input with
 * computeUnion, which merges collection members pairwise and uses collapse on mixed results. Every
 * geometry made here comes from one GeometryFactory with a single-precision floating model.
 */
package edu.sydario.myworld.geom;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateArrays;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.geom.TopologyException;
import com.vividsolutions.jts.operation.polygonize.Polygonizer;
import com.vividsolutions.jts.operation.valid.IsValidOp;
import com.vividsolutions.jts.operation.valid.TopologyValidationError;

import edu.sydario.myworld.util.MyArrayList;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class JTSGeometryFactory implements MapFeatureVisitor
{
    /**
     * Orders polygons by descending area, so index 0 holds the largest; for areas 5, 9 and 2 the
     * order becomes 9, 5, 2.
     */
    private static final Comparator POLYGON_AREA_COMPARATOR = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            double a1 = ((Polygon)o1).getArea();
            double a2 = ((Polygon)o2).getArea();
            if (a1 < a2)
            {
                return 1;
            }
            else if (a1 > a2)
            {
                return -1;
            }
            else
            {
                return 0;
            }
        }
    };

    /**
     * Returns 1 when o1 contains o2, so a container sorts after what it contains and the innermost
     * polygon comes first; polygons where neither contains the other compare equal.
     */
    private static final Comparator POLYGON_CONTAINMENT_COMPARATOR = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            Polygon p1 = (Polygon)o1;
            Polygon p2 = (Polygon)o2;
            if (p1.contains(p2))
            {
                return 1;
            }
            else if (p2.contains(p1))
            {
                return -1;
            }
            else
            {
                return 0;
            }
        }
    };

    /**
     * Counterclockwise rings are taken as holes and all other non-empty rings as shells. The
     * result is an empty Polygon for no rings, a Polygon for one shell, and a MultiPolygon when
     * there are zero or several shells.
     */
    static Geometry buildPolygonGeometry(List rings, GeometryFactory factory)
    {
        if (rings.size() == 0)
        {
            // return an empty Polygon
            return factory.createPolygon(factory.createLinearRing(new Coordinate[0]), null);
        }
        if (rings.size() == 1)
        {
            // A lone ring becomes the shell whatever its orientation, so it skips the hole test
            // below.
            return factory.createPolygon((LinearRing)rings.get(0), null);
        }

        List outers = new MyArrayList(rings.size());
        List inners = new MyArrayList(rings.size() - 1);

        // separate the exterior rings from the interior rings in INPUT
        for (int i = 0; i < rings.size(); i++)
        {
            LinearRing ring = (LinearRing) rings.get(i);
            // Empty rings go into neither list and are dropped.
            if (ring.getNumPoints() > 0)
            {
                if (CGAlgorithms.isCCW(ring.getCoordinates()))
                {
                    inners.add(ring);
                }
                else
                {
                    outers.add(ring);
                }
            }
        }

        // With exactly one shell, every hole is attached to it without checking containment.
        if (outers.size() == 1)
        {
            return factory.createPolygon((LinearRing)outers.get(0), (LinearRing[])inners.toArray(new LinearRing[inners.size()]));
        }

        if (inners.size() == 0)
        {
            Polygon[] polygons = new Polygon[outers.size()];
            for (int i = 0; i < outers.size(); i++)
            {
                polygons[i] = factory.createPolygon((LinearRing)outers.get(i), null);
            }
            return factory.createMultiPolygon(polygons);
        }

        // Shells start without holes; each hole then rebuilds the polygon it belongs to, so later
        // containment tests see earlier holes.
        Polygon[] polygons = new Polygon[outers.size()];
        for (int i = 0; i < outers.size(); i++)
        {
            polygons[i] = factory.createPolygon((LinearRing)outers.get(i), null);
        }

        MyArrayList p = new MyArrayList(4);

        // put the interior holes in the correct polygons
        for (int i = 0; i < inners.size(); i++)
        {
            LinearRing r = (LinearRing)inners.get(i);
            p.clear();
            for (int j = 0; j < polygons.length; j++)
            {
                if (polygons[j].contains(r))
                {
                    p.add(polygons[j]);
                }
            }

            // A hole that lies in no shell is dropped.
            if (p.size() > 0)
            {
                // put the hole in the minimum containing polygon
                p.sort(POLYGON_CONTAINMENT_COMPARATOR);
                // Here p.get(0) is the innermost candidate: if shell A contains shell B and both
                // contain r, compare(A, B) is 1, so B sorts first and gets the hole.
                Polygon containing = (Polygon)p.get(0);
                // The existing holes are copied and the new hole goes in the last slot, since JTS
                // polygons are rebuilt rather than changed in place.
                LinearRing[] interiors = new LinearRing[containing.getNumInteriorRing() + 1];
                for (int j = 0; j < containing.getNumInteriorRing(); j++)
                {
                    interiors[j] = (LinearRing) containing.getInteriorRingN(j);
                }
                interiors[interiors.length - 1] = r;
                // The match is by reference, so only the exact object chosen above is replaced.
                for (int j = 0; j < polygons.length; j++)
                {
                    if (containing == polygons[j])
                    {
                        polygons[j] = factory.createPolygon((LinearRing)containing.getExteriorRing(), interiors);
                        break;
                    }
                }
            }
        }

        return factory.createMultiPolygon(polygons);
    }

    /**
     * FLOATING_SINGLE rounds coordinates to float precision in every geometry this factory
     * creates.
     */
    private GeometryFactory _factory = new GeometryFactory(new PrecisionModel(PrecisionModel.FLOATING_SINGLE));
    /**
     * Read only in visit(MapPolygon); it decides whether polygon features pass through repair.
     */
    private boolean _autoRepairGeometry;

    public JTSGeometryFactory()
    {
        // Auto-repair is on by default.
        this(true);
    }

    public JTSGeometryFactory(boolean autoRepairGeometry)
    {
        _autoRepairGeometry = autoRepairGeometry;
    }

    public GeometryCollection createGeometryCollection(List geometries)
    {
        // The list must hold only Geometry elements, or toArray fails with ArrayStoreException.
        return createGeometryCollection((Geometry[])geometries.toArray(new Geometry[geometries.size()]));
    }

    public GeometryCollection createGeometryCollection(Geometry[] geometries)
    {
        return _factory.createGeometryCollection(geometries);
    }

    /**
     * Unions all members of a collection, recursing into nested ones. Multi* types count as
     * collections too, so their parts are unioned. Non-collections come back as they are. An empty
     * collection also comes back as it is.
     */
    public Geometry computeUnion(Geometry geom)
    {
        if (geom instanceof GeometryCollection)
        {
            GeometryCollection gc = (GeometryCollection) geom;
            // The list works as a queue: two members are taken from the front and their union is
            // added at the back. This merges in balanced rounds, for example [a,b,c,d] becomes
            // [c,d,ab], then [ab,cd], then [abcd].
            LinkedList linkedList = new LinkedList();
            try
            {
                for (int i = 0; i < gc.getNumGeometries(); i++)
                {
                    linkedList.add(computeUnion(gc.getGeometryN(i)));
                }
                while (linkedList.size() > 1)
                {
                    Geometry g = ((Geometry) linkedList.removeFirst()).union((Geometry) linkedList.removeFirst());
                    // Only an exact GeometryCollection is collapsed, which keeps just its polygons
                    // or just its lines; Multi* results are subclasses and are kept whole.
                    if (g.getClass() == GeometryCollection.class)
                    {
                        linkedList.addLast(collapse((GeometryCollection) g));
                    }
                    else
                    {
                        linkedList.addLast(g);
                    }
                }
            }
            catch (TopologyException e)
            {
                // if the union failed try it again in reverse order
                linkedList.clear();
                // The retry recomputes every member in reverse order and does not collapse mixed
                // results. A TopologyException thrown here reaches the caller.
                for (int i = gc.getNumGeometries() - 1; i >= 0; i--)
                {
                    linkedList.add(computeUnion(gc.getGeometryN(i)));
                }
                while (linkedList.size() > 1)
                {
                    linkedList.addLast(((Geometry) linkedList.removeFirst()).union((Geometry) linkedList.removeFirst()));
                }
            }
            // The list is empty only when the collection has no members, and then the input itself
            // is returned.
            return linkedList.isEmpty() ? geom : ((Geometry) linkedList.getFirst());
        }
        else
        {
            return geom;
        }
    }

    /**
     * Each side is unioned first, so overlaps within one input are dissolved before the overlay.
     */
    public Geometry computeIntersection(Geometry g1, Geometry g2)
    {
        g1 = computeUnion(g1);
        g2 = computeUnion(g2);

        g1 = g1.intersection(g2);

        return g1;
    }

    /**
     * As with intersection, both inputs are dissolved by computeUnion before subtracting.
     */
    public Geometry computeDifference(Geometry g1, Geometry g2)
    {
        g1 = computeUnion(g1);
        g2 = computeUnion(g2);

        g1 = g1.difference(g2);

        return g1;
    }

    public boolean getAutoRepairGeometry()
    {
        return _autoRepairGeometry;
    }

    public void setAutoRepairGeometry(boolean autoRepairGeometry)
    {
        _autoRepairGeometry = autoRepairGeometry;
    }
    /**
     * A MultiPolygon is rebuilt from its repaired parts, and a Polygon is repaired directly. Only
     * a plain GeometryCollection is recursed into; the type-name test leaves out subclasses such
     * as MultiPoint, which report their own names. Every other geometry is returned unchanged.
     */
    public Geometry repair(Geometry geometry)
    {
        if ((geometry instanceof MultiPolygon))
        {
            MultiPolygon mp = (MultiPolygon) geometry;
            Polygon[] polygons = new Polygon[mp.getNumGeometries()];
            for (int i = 0; i < mp.getNumGeometries(); i++)
            {
                Polygon p = (Polygon) mp.getGeometryN(i);
                // A part that cannot be fixed comes back as an empty polygon and stays in the
                // result as an empty member.
                polygons[i] = repairGeometry(p);
            }
            return _factory.createMultiPolygon(polygons);
        }
        else if ((geometry instanceof Polygon))
        {
            Polygon p = (Polygon) geometry;
            return repairGeometry(p);
        }
        else if ((geometry.getGeometryType().equals("GeometryCollection")))
        {
            GeometryCollection gc = (GeometryCollection) geometry;
            Geometry[] geometries = new Geometry[gc.getNumGeometries()];
            for (int i = 0; i < gc.getNumGeometries(); i++)
            {
                geometries[i] = repair(gc.getGeometryN(i));
            }
            return _factory.createGeometryCollection(geometries);
        }
        else
        {
            return geometry;
        }
    }
    /**
     * Each pass fixes one reported error or replaces the polygon with an empty one, then validates
     * again. The loop ends only when IsValidOp reports no error.
     */
    public Polygon repairGeometry(Polygon poly)
    {
        IsValidOp validator = new IsValidOp(poly);
        TopologyValidationError err = validator.getValidationError();
        while (err != null)
        {
            // rebuild the polygon from its noded boundary, keeping the largest piece
            if (err.getErrorType() == TopologyValidationError.SELF_INTERSECTION ||
                err.getErrorType() == TopologyValidationError.RING_SELF_INTERSECTION ||
                err.getErrorType() == TopologyValidationError.DISCONNECTED_INTERIOR)
            {
                // Unioning the boundary with itself splits the linework where it crosses, so the
                // Polygonizer can form faces from it. Only the face with the largest area is kept.
                Geometry g = poly.getBoundary().union(poly.getBoundary());
                Polygonizer p = new Polygonizer();
                p.add(g);
                Collection polygons = p.getPolygons();
                if (polygons.size() > 0)
                {
                    Polygon[] pa = (Polygon[])polygons.toArray(new Polygon[polygons.size()]);
                    Arrays.sort(pa, POLYGON_AREA_COMPARATOR);
                    poly = pa[0];
                }
                else
                {
                    System.err.println("unable to fix polygon: " + err);
                    // createPolygon(null, null) yields an empty polygon.
                    poly = _factory.createPolygon(null, null);
                }
            }
            // drop repeated points from every ring
            else if (err.getErrorType() == TopologyValidationError.TOO_FEW_POINTS)
            {
                // A closed ring needs at least 4 coordinates, the first repeated as the last. For
                // example, A,B,B,C,D,A becomes A,B,C,D,A, which keeps 5 points and survives.
                Coordinate coords[] = CoordinateArrays.removeRepeatedPoints(poly.getExteriorRing().getCoordinates());
                if (coords.length < 4)
                {
                    poly = _factory.createPolygon(null, null);
                }
                else
                {
                    LinearRing shell = _factory.createLinearRing(coords);
                    List holes = new MyArrayList(poly.getNumInteriorRing());
                    for (int k = 0; k < poly.getNumInteriorRing(); k++)
                    {
                        Coordinate hole_coords[] = CoordinateArrays.removeRepeatedPoints(poly.getInteriorRingN(k).getCoordinates());
                        // Holes that drop below 4 points are discarded instead of voiding the
                        // polygon.
                        if (hole_coords.length >= 4)
                        {
                            holes.add(_factory.createLinearRing(hole_coords));
                        }
                    }
                    poly = _factory.createPolygon(shell, (LinearRing[])holes.toArray(new LinearRing[holes.size()]));
                }
            }
            else
            {
                // Any other error type is only logged, and the polygon is replaced with an empty
                // one.
                System.err.println(err);
                poly = _factory.createPolygon(null, null);
            }
            validator = new IsValidOp(poly);
            err = validator.getValidationError();
        }
        return poly;
    }

    /**
     * The ring's points are copied as given, so the feature must already supply a closed ring.
     */
    private LinearRing getLinearRing(MapPolygon p, int ring) 
    {
        Coordinate[] c = new Coordinate[p.getPointCount(ring)];
        for (int i = 0; i < p.getPointCount(ring); i++)
        {
            c[i] = new Coordinate(p.getX(ring, i), p.getY(ring, i));
        }
        return _factory.createLinearRing(c);
    }

    /**
     * If any member is polygonal (dimension above 1), polygons are kept and MultiPolygons
     * flattened, and everything else is dropped. Otherwise lines are kept and MultiLineStrings
     * flattened, and points are dropped. A polygon mixed with a line gives a MultiPolygon of just
     * the polygon.
     */
    public Geometry collapse(GeometryCollection g)
    {
        if (g.getDimension() > 1)
        {
            List list = new MyArrayList();
            for (int i = 0; i < g.getNumGeometries(); i++)
            {
                Geometry sub = g.getGeometryN(i);
                if (sub instanceof Polygon)
                {
                    list.add(sub);
                }
                else if ((sub instanceof MultiPolygon))
                {
                    MultiPolygon mp = (MultiPolygon) sub;
                    for (int j = 0; j < mp.getNumGeometries(); j++)
                    {
                        list.add(mp.getGeometryN(j));
                    }
                }
            }
            return _factory.createMultiPolygon(GeometryFactory.toPolygonArray(list));
        }
        List list = new MyArrayList();
        for (int i = 0; i < g.getNumGeometries(); i++)
        {
            Geometry sub = g.getGeometryN(i);
            if (sub instanceof LineString)
            {
                list.add(sub);
            }
            else if ((sub instanceof MultiLineString))
            {
                MultiLineString mls = (MultiLineString) sub;
                for (int j = 0; j < mls.getNumGeometries(); j++)
                {
                    list.add(mls.getGeometryN(j));
                }
            }
        }
        return _factory.createMultiLineString(GeometryFactory.toLineStringArray(list));
    }

    /**
     * Exactly one point gives a Point; any other count, including zero, gives a MultiPoint.
     */
    public Object visit(MapPoints p)
    {
        if (p.getPointCount() == 1)
        {
            return _factory.createPoint(new Coordinate(p.getX(0), p.getY(0)));
        }
        else
        {
            Coordinate[] c = new Coordinate[p.getPointCount()];
            for (int i = 0; i < p.getPointCount(); i++)
            {
                c[i] = new Coordinate(p.getX(i), p.getY(i));
            }
            return _factory.createMultiPoint(c);
        }
    }

    /**
     * Each ring becomes one LineString. A single ring returns a bare LineString, and zero or
     * several rings give a MultiLineString.
     */
    public Object visit(MapPolyLine p)
    {
        LineString[] s = new LineString[p.getRingCount()];
        for (int i = 0; i < p.getRingCount(); i++)
        {
            Coordinate[] c = new Coordinate[p.getPointCount(i)];
            for (int j = 0; j < p.getPointCount(i); j++)
            {
                c[j] = new Coordinate(p.getX(i, j), p.getY(i, j));
            }
            s[i] = _factory.createLineString(c);
        }
        if (s.length == 1)
        {
            return s[0];
        }
        else
        {
            return _factory.createMultiLineString(s);
        }
    }

    public Object visit(MapPolygon p)
    {
        List rings = new MyArrayList(p.getRingCount());
        for (int i = 0; i < p.getRingCount(); i++)
        {
            rings.add(getLinearRing(p, i));
        }
        // Orientation decides which rings become holes, so the feature's ring winding matters
        // here.
        Geometry geom = buildPolygonGeometry(rings, _factory);
        if (_autoRepairGeometry)
        {
            geom = repair(geom);
        }
        return geom;
    }
}
