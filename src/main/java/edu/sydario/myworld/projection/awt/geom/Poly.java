package edu.sydario.myworld.projection.awt.geom;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.math.GeometryUtils;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.List;

/**
 * A polygon made up of one or more closed subpaths, each represented by a {@link Ring}.
 * <p>
 * Since polygons may have holes, a single polygon composed of multiple rings will appear to
 * have disjoint components when rendered on screen. It is the responsibility of the
 * application to understand the topology of the rings and any holes, i.e. which ring is the
 * outer boundary of a polygon and which rings (if any) are holes.
 * Poly makes no assumptions whatsoever regarding the nature of the rings it contains.
 */
public final class Poly
		implements Cloneable, Shape
{


	/** A Poly instance that represents the empty set. */
	private static final Poly EMPTY_POLY = new Poly(false, 0);


	/** An empty Point2D array. */
	private static final Point2D[] EMPTY_POINT_ARRAY = new Point2D[0];


	/** An empty Polygon array. */
	private static final Polygon[] EMPTY_POLYGON_ARRAY = new Polygon[0];


	/** An empty path iterator. */
	private static final PathIterator EMPTY_PATH_ITERATOR = new PathIterator()
			{
				public int getWindingRule() { return PathIterator.WIND_EVEN_ODD; }
				// Done from the start, so callers never read a segment from this iterator.
				public boolean isDone() { return true; }
				public void next() {}
				public int currentSegment(float[] coords) { return 0; }
				public int currentSegment(double[] coords) { return 0; }
			};


	/** The rings making up this poly. */
	private Ring[] _rings;
	
	
	/** The number of rings in the poly. */
	private int _ringCount;

	
	/** Whether or not this is a closed poly. */
	private boolean _isClosed;
	
	
	/** This shape's cached bounds, or <code>null</code> if not yet computed. */
	private Rectangle2D _bounds;


	/**
	 * Constructor.
	 */
	public Poly(boolean closed)
	{
		this(closed, 0);
	}
	
	
	/**
	 * Constructor.
	 */
	public Poly(boolean closed, int ringCapacity)
	{
		// Only the first _ringCount slots of _rings hold rings; the array may be longer.
		_rings = new Ring[ringCapacity];
		_ringCount = 0;
		_isClosed = closed;
		_bounds = null;
	}


	/**
	 * Returns the number of rings making up this poly.
	 */
	public int getRingCount()
	{
		return _ringCount;
	}
	
	
	/**
	 * Returns the ring at the specified index.
	 */
	public Ring getRing(int index)
	{
		return _rings[index];
	}
	
	
	/**
	 * Adds the specified poly to this poly.
	 */
	public void add(Poly poly)
	{
		// Rings are shared by reference, not copied, so later changes to a ring show in both
		// polys.
		ensureCapacity(_ringCount + poly._ringCount);
		System.arraycopy(poly._rings, 0, _rings, _ringCount, poly._ringCount);
		_ringCount += poly._ringCount;
		// Bounds are widened only when already cached; otherwise getBounds2D computes them from
		// all rings when asked.
		if (_bounds != null)
			_bounds.add(poly.getBounds2D());
	}
	
	
	/**
	 * Adds the specified ring to this poly.
	 */
	public void add(Ring ring)
	{
		ensureCapacity(_ringCount + 1);
		_rings[_ringCount++] = ring;
		if (_bounds != null)
			_bounds.add(ring.getBounds());
	}
	
	
	/**
	 * Returns <code>true</code> if this poly contains the specified ring.
	 */
	public boolean contains(Ring ring)
	{
		for (int i = 0; i < _ringCount; i++)
			if (_rings[i].equals(ring))
				return true;

		return false;
	}
	
	
	/**
	 * Transforms this poly using the specified transform and returns it.
	 *
	 * @param transform   the transform to apply.
	 * @param clippingRect the clipping rectangle to use, in the same coordinate space as this
	 * poly. Only rings that intersect this rectangle will be included in the result.
	 * @return the transformed poly.
	 */
	public Poly transform(ModelToPixelTransform transform, Rectangle2D clippingRect)
	{
		// Testing the whole poly's bounds first lets a poly lying off the rectangle skip every
		// per-ring test.
		if (GeometryUtils.intersectIncludingEdges(getBounds2D(), clippingRect)) {
			Poly result = new Poly(_isClosed, _ringCount);
			// Each transformed ring is that ring's cached result ring, which the ring's next
			// transform call overwrites; the returned poly holds those shared rings.
			for (int i = 0; i < _ringCount; i++)
				if (_rings[i].intersectsRect(clippingRect.getX(), clippingRect.getY(),
						clippingRect.getWidth(), clippingRect.getHeight()))
					result.add(_rings[i].transform(transform));
	
			return result;
		}
		else {
			// The shared empty instance is returned, so callers must not add rings to the result
			// of this method.
			return EMPTY_POLY;
		}
	}
	
	
	/**
	 * Transforms this poly using the specified transform and returns an array of
	 * {@link Polygon} objects corresponding to the transformed rings making up this poly.
	 *
	 * @param transform   the transform to apply.
	 * @param clippingRect the clipping rectangle to use, in the same coordinate space as this
	 * poly. Only rings that intersect this rectangle will be included in the result.
	 * @return the array of polygons.
	 */
	public Polygon[] integerTransform(ModelToPixelTransform transform, Rectangle2D clippingRect)
	{
		if (GeometryUtils.intersectIncludingEdges(getBounds2D(), clippingRect)) {
			List result = new MyArrayList(_ringCount);
			for (int i = 0; i < _ringCount; i++)
				if (_rings[i].intersectsRect(clippingRect.getX(), clippingRect.getY(),
						clippingRect.getWidth(), clippingRect.getHeight()))
					result.add(_rings[i].integerTransform(transform));
	
			if (result.size() == 0)
				return EMPTY_POLYGON_ARRAY;
	
			return (Polygon[])result.toArray(new Polygon[result.size()]);
		}
		else {
			return EMPTY_POLYGON_ARRAY;
		}
	}


	/**
	 * Indicates whether this is a closed or open poly. Closed polys are polygons, and open
	 * polys are polylines.
	 *
	 * @return <code>true</code> if this is a closed poly, or <code>false</code> if it is an
	 * open poly.
	 */
	public boolean isClosed()
	{
		return _isClosed;
	}


	/**
	 * Generates an array of <code>count</code> points that sample the interior of this poly.
	 * The slots given to a ring with no inside are left <code>null</code>.
	 */
	public Point2D[] generatePoints(int count)
	{
		Point2D[] result;

		// Returns an empty array when count is 0, when there are no rings, or, for count 1, when
		// no ring is clockwise.
		if (count == 0) {
			result = EMPTY_POINT_ARRAY;
		}
		else if (count == 1) {
			// A single point goes to the largest clockwise ring, and the other rings are ignored.
			Ring largestClockwiseRing = getLargestClockwiseRing();
			if (largestClockwiseRing != null) {
				result = new Point2D[count];
				largestClockwiseRing.generatePoints(result, 0, count);
			}
			else {
				result = EMPTY_POINT_ARRAY;
			}
		}
		else if (_ringCount == 0) {
			result = EMPTY_POINT_ARRAY;
		}
		else if (_ringCount == 1) {
			result = new Point2D[count];
			_rings[0].generatePoints(result, 0, count);
		}
		else {

			/** The number of points to generate in each ring. */
			int[] pointsPerRing = new int[_ringCount];

			/** Records for sorting the rings by area. */
			RingRecord[] ringRecords = new RingRecord[_ringCount];

			/** The area of the poly. */
			double polyArea = 0;

			// Fill in the ring records and compute the area of the poly.
			for (int i = 0; i < _ringCount; i++) {
				// getArea is negative for clockwise rings, so negating it makes clockwise rings
				// positive; polyArea is the sum of these signed values.
				ringRecords[i] = new RingRecord(i, -_rings[i].getArea());
				polyArea += ringRecords[i].area;
			}

			// Sort the ring records by area.
			Arrays.sort(ringRecords);

			// Count the points available to be assigned as we iterate through the ring records.
			int unassignedPoints = count;

			// The total number of points assigned.
			int assignedPoints = 0;

			// Assign as many points as we can according to each ring's relative area.
			for (int i = 0; i < _ringCount; i++) {
				// After the descending sort, pointsPerRing is indexed by sorted position, not ring
				// index; ringRecords[i].index maps back. Rings with area of 0 or less get no share
				// here.
				if (ringRecords[i].area > 0) {
					// Rounding can over- or under-assign. With count 10 and areas 3 and 1
					// (polyArea 4), 7.5 and 2.5 round to 8 and 3, so 11 points are assigned and
					// unassignedPoints falls to -1.
					pointsPerRing[i] = (int)StrictMath.round((double)count * (ringRecords[i].area / polyArea));
				}
				else {
					pointsPerRing[i] = 0;
				}
				assignedPoints += pointsPerRing[i];
				unassignedPoints -= pointsPerRing[i];
			}

			// Distribute the remaining points one at a time in sorted order, starting over at
			// the first record at the end of the list or at a ring of negative area.
			for (int i = 0; unassignedPoints > 0; i++) {
				pointsPerRing[i]++;
				unassignedPoints--;
				assignedPoints++;
				if (i + 1 == _ringCount || ringRecords[i + 1].area < 0)
					i = -1;
			}

			// Generate the points array and generate the points for each ring.
			result = new Point2D[assignedPoints];
			// The array is sized by assignedPoints, not count; the two differ when rounding
			// overshoots as above.
			int currentIndex = 0;
			for (int i = 0; i < _ringCount; i++) {
				// Points are written in sorted-area order, each ring's block directly after the
				// previous one.
				_rings[ringRecords[i].index].generatePoints(result, currentIndex, pointsPerRing[i]);
				currentIndex += pointsPerRing[i];
			}
		}

		return result;
	}


	/**
	 * Returns the clockwise ring with the greatest area. If this poly contains no clockwise
	 * rings, this method returns <code>null</code>.
	 *
	 * @return the clockwise ring with the greatest area in this poly, or <code>null</code> if
	 * this poly contains no clockwise rings.
	 */
	private Ring getLargestClockwiseRing()
	{
		Ring greatestRing = null;
		// Starting at 0 means only rings with negative area, which getArea gives for clockwise
		// rings, can be chosen; the most negative one wins.
		double greatestArea = 0;

		for (int i = 0; i < _ringCount; i++) {
			double ringArea = _rings[i].getArea();
			if (ringArea < greatestArea) {
				greatestArea = ringArea;
				greatestRing = _rings[i];
			}
		}

		return greatestRing;
	}


	/**
	 * Ensures that <code>_rings</code> is large enough to accommodate the specified number of rings.
	 */
	private void ensureCapacity(int capacity)
	{
		if (_rings.length < capacity) {
			// Grows to exactly the requested size, leaving no spare slots.
			Ring[] resizedRings = new Ring[capacity];
			System.arraycopy(_rings, 0, resizedRings, 0, _ringCount);
			_rings = resizedRings;
		}
	}


	/**
	 * @see java.lang.Cloneable
	 */
	public Object clone()
	{
		try {
			Poly result = (Poly)super.clone();
			// Each ring is cloned as well, so the clone's rings can change independently of this
			// poly's.
			result._rings = _rings.clone();
			result._bounds = _bounds == null ? null : (Rectangle2D)_bounds.clone();
			for (int i = 0; i < _ringCount; i++)
				result._rings[i] = (Ring)_rings[i].clone();
	
			return result;
		}
		catch (CloneNotSupportedException cnse) {
			InternalError e = new InternalError("this should never happen");
			e.initCause(cnse);
			throw e;
		}
	}
	
	
	/**
	 * @see java.awt.Shape
	 */
	public boolean contains(Point2D point)
	{
		return contains(point.getX(), point.getY());
	}
	
	
	/**
	 * @see java.awt.Shape
	 */
	public boolean contains(double x, double y)
	{
		// Compute the winding number for all rings.
		int windingNumber = 0;
		// Winding numbers add across rings, so oppositely wound rings cancel: a point in a hole
		// whose ring runs against its outer ring sums to 0 and is outside.
		for (int i = 0; i < _ringCount; i++)
			windingNumber += _rings[i].getWindingNumber(x, y);

		// Return winding number != 0 because this shape uses the non-zero winding rule.
		return windingNumber != 0;
	}
	
	
	/**
	 * @see java.awt.Shape
	 */
	public boolean contains(double x, double y, double width, double height)
	{
		// Check corner points.
		if (!contains(x, y))
			return false;
		if (!contains(x + width, y))
			return false;
		if (!contains(x + width, y + height))
			return false;
		if (!contains(x, y + height))
			return false;

		// Check for intersections of sides of rectangle with rings of shape.
		for (int i = 0; i < _ringCount; i++)
			if (_rings[i].intersectsRect(x, y, width, height))
				return false;
	
		// Reached only when all four corners are inside and no ring touches the rectangle, so no
		// ring boundary passes through it.
		return true;
	}


	/**
	 * @see java.awt.Shape
	 */
	public boolean contains(Rectangle2D rectangle)
	{
		return contains(rectangle.getX(), rectangle.getY(),
				rectangle.getWidth(), rectangle.getHeight());
	}
	
	
	/**
	 * @see java.awt.Shape
	 */
	public Rectangle getBounds()
	{
		return getBounds2D().getBounds();
	}
	
	
	/**
	 * @see java.awt.Shape
	 */
	public Rectangle2D getBounds2D()
	{
		if (_bounds == null)
			for (int i = 0; i < _ringCount; i++)
				_bounds = GeometryUtils.addToBounds(_bounds, _rings[i].getBounds());
		// The cached rectangle itself is returned, and later add calls widen it in place.
		return _bounds == null ? GeometryUtils.EMPTY_RECT : _bounds;
	}
	
	
	/**
	 * @see java.awt.Shape
	 */
	public PathIterator getPathIterator(AffineTransform transform)
	{
		return _ringCount > 0 ? new PolyIterator(transform) : EMPTY_PATH_ITERATOR;
	}
	
	
	/**
	 * @see java.awt.Shape
	 */
	public PathIterator getPathIterator(AffineTransform transform, double flatness)
	{
		// Flatness is ignored because every segment is a straight line, so there is nothing to
		// flatten.
		return _ringCount > 0 ? new PolyIterator(transform) : EMPTY_PATH_ITERATOR;
	}
	
	
	/**
	 * @see java.awt.Shape
	 */
	public boolean intersects(Rectangle2D rectangle)
	{
		return intersects(rectangle.getX(), rectangle.getY(),
				rectangle.getWidth(), rectangle.getHeight());
	}
	
	
	/**
	 * @see java.awt.Shape
	 */
	public boolean intersects(double x, double y, double width, double height)
	{
		for (int i = 0; i < _ringCount; i++)
			if (_rings[i].intersectsRect(x, y, width, height))
				return true;

		return false;
	}
	
	
	/**
	 * An iterator for this poly.
	 */
	private class PolyIterator implements PathIterator
	{
		/** The transform to apply to each coordinate. */
		private AffineTransform _at;
		
		/** The current subpath. */
		private int _ringIndex;
	
		/** The point within the current subpath. */
		private int _pointIndex;
		
		/** The number of points in the current ring. */
		private int _currentRingLength;
		
		
		/** Creates a new iterator. */
		public PolyIterator(AffineTransform transform)
		{
			_at = transform;
			_ringIndex = 0;
			_pointIndex = 0;
			// A ring length of -1 marks the end of iteration; isDone tests for it.
			_currentRingLength = _ringIndex < _ringCount ? _rings[_ringIndex].getPointCount() : -1;
		}
	
		/** @see java.awt.geom.PathIterator#getWindingRule(). */
		public int getWindingRule()
		{
			// Non-zero matches contains(double, double), which sums winding numbers across rings.
			return PathIterator.WIND_NON_ZERO;
		}
	
		/** @see java.awt.geom.PathIterator#isDone(). */
		public boolean isDone()
		{
			return (_currentRingLength < 0);
		}
	
		/** @see java.awt.geom.PathIterator#next(). */
		public void next()
		{
			_pointIndex++;
			// Passing a ring's last point starts the next ring at index 0, which currentSegment
			// reports as SEG_MOVETO. No SEG_CLOSE is ever emitted.
			if (_pointIndex == _currentRingLength) {
				_pointIndex = 0;
				_ringIndex++;
				_currentRingLength = (_ringIndex < _ringCount ? _rings[_ringIndex].getPointCount() : -1);
			}
		}
	
		/** @see java.awt.geom.PathIterator#currentSegment(double[]). */
		public int currentSegment(double[] coords)
		{
			_rings[_ringIndex].getPoint(_pointIndex, coords, _at);
			return (_pointIndex == 0 ? PathIterator.SEG_MOVETO : PathIterator.SEG_LINETO);
		}
	
		/** @see java.awt.geom.PathIterator#currentSegment(float[]). */
		public int currentSegment(float[] coords)
		{
			_rings[_ringIndex].getPoint(_pointIndex, coords, _at);
			return (_pointIndex == 0 ? PathIterator.SEG_MOVETO : PathIterator.SEG_LINETO);
		}
	}


	/**
	 * A ring record used for sorting the rings in this poly in order of sizes.
	 */
	private static class RingRecord
			implements Comparable
	{
	
		/** The index of the record's ring. */
		public final int index;
	
		/** The area of the record's ring. */
		public final double area;
		
		/** Constructor. */
		public RingRecord(int ringIndex, double ringArea)
		{
			this.index = ringIndex;
			this.area = ringArea;
		}
		
		
		/** Comparable interface. */
		public int compareTo(Object o) {
			// Sorts descending by area; a NaN area compares equal to everything.
			if (((RingRecord)o).area > area)
				return 1;
			else if (((RingRecord)o).area < area)
				return -1;
			else
				return 0;
		}
		
	}
	
	
}
