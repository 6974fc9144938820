package edu.sydario.myworld.projection.awt.geom;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.util.math.GeometryUtils;

import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/**
 * A single closed subpath in a polygon, stored as a growable list of float coordinates.
 */
public final class Ring
	implements Cloneable
{


	/** The default initial number of points allocated by a ring. */
	private static final int INITIAL_SIZE = 20;
	
	
	/** The maximum number of array slots by which to expand the point list for a ring. */
	private static final int MAX_EXPANSION = 100;

	
	/** The points in the ring. */
	private float[] _points;


	/** The index of the next free slot in <code>_points</code> array. */
	private int _nextIndex;
	
	
	/** The number of points in the ring. */
	private int _pointCount;


	/** The result from the most recent call to {@link #transform(ModelToPixelTransform)}. */
	private Reference _transformResultRef;

	
	/**
	 * Constructor.
	 */
	public Ring()
	{
		this(INITIAL_SIZE);
	}


	/**
	 * Constructor.
	 */
	public Ring(int listCapacity)
	{
		// _points holds x, y pairs, so the array is twice the point capacity; _nextIndex always
		// equals 2 * _pointCount.
		_points = new float[listCapacity * 2];
		_pointCount = 0;
		_nextIndex = 0;
	}
	
	
	/** Appends the specified point to the end of this ring. */
	public void add(Point2D p)
	{
		add((float)p.getX(), (float)p.getY());
	}


	/** Appends the specified point to the end of this ring. */
	public void add(double x, double y)
	{
		add((float)x, (float)y);
	}


	/** Appends the specified point to the end of this ring. */
	public void add(float x, float y)
	{
		// Slots are filled in pairs and the array length stays even, so one free-slot check covers
		// both writes.
		if (_nextIndex == _points.length)
			grow();

		_points[_nextIndex++] = x;	
		_points[_nextIndex++] = y;
		_pointCount++;
	}
	
	
	/** Returns the number of points in this ring. */
	public int getPointCount()
	{
		return _pointCount;
	}
	
	
	/**
	 * Returns the point at the specified index.
	 */
	public Point2D getPoint(int index)
	{
		index *= 2;
		return new Point2D.Float(_points[index], _points[index + 1]);
	}


	/** Returns the x- and y-coordinates of the point at the specified index. */
	public void getPoint(int index, float[] result)
	{
		getPoint(index, result, null);
	}


	/** Returns the x- and y-coordinates of the point at the specified index. */
	public void getPoint(int index, double[] result)
	{
		getPoint(index, result, null);
	}

	
	/**
	 * Returns the area of this ring. This method returns a positive value if the ring is
	 * counter-clockwise, else negative.
	 */
	public double getArea()
	{
		// Shoelace sum over consecutive points only: the edge from the last point back to the
		// first is not added, so this is the full signed area only when the last point repeats the
		// first.
		double previousX = _points[0];
		double previousY = _points[1];
		double currentX, currentY;

		double area = 0;
		for (int i = 2; i < _nextIndex; i += 2) {
			currentX = _points[i];
			currentY = _points[i + 1];
			area += (previousX * currentY - currentX * previousY);
			previousX = currentX;
			previousY = currentY;
		}

		return area / 2.0;
	}

	
	/**
	 * Returns the centroid of this ring, stored in <code>result</code> if it is not
	 * <code>null</code>.
	 */
	public Point2D getCentroid(Point2D result)
	{
		float totalArea = 0;
		float totalCentroidX = 0;
		float totalCentroidY = 0;

		float currentX;
		float currentY;
		// Starting from the last point closes the ring, so the closing edge is included here.
		float previousX = _points[_nextIndex - 2];
		float previousY = _points[_nextIndex - 1];
		float areaElement;

		for (int i = 0; i < _nextIndex; i += 2) {
			currentX = _points[i];
			currentY = _points[i + 1];
			areaElement = (previousX * currentY - currentX * previousY);
			totalArea += areaElement;
			totalCentroidX += (previousX + currentX) * areaElement;
			totalCentroidY += (previousY + currentY) * areaElement;
			previousX = currentX;
			previousY = currentY;
		}

		// The centroid is sum / (6A) and A is sum / 2, so dividing by 3 * sum gives the same
		// point. A zero-area ring divides by zero in float and yields NaN or infinite coordinates.
		totalArea *= 3;

		if (result == null)
			result = new Point2D.Float();

		result.setLocation(totalCentroidX / totalArea, totalCentroidY / totalArea);

		return result;
	}
	
	
	/**
	 * Transform this ring using the specified transform and returns the result. The points
	 * in the result ring will be rounded to the nearest integer.
	 * <p>
	 * The result ring is kept through a soft reference and reused by later calls.
	 */
	public Ring transform(ModelToPixelTransform transform)
	{
		Ring result;

		// The result ring is reused while the soft reference holds it, so each call overwrites the
		// ring returned by the previous call.
		if (_transformResultRef == null || _transformResultRef.get() == null) {
			result = new Ring(_pointCount);
			_transformResultRef = new SoftReference(result);
		}
		else {
			result = (Ring)_transformResultRef.get();
			if (result._points.length < _nextIndex)
				result._points = new float[_nextIndex];
			result._nextIndex = 0;
			result._pointCount = 0;
		}

		transform.forward(_points, 0, result._points, 0, _pointCount);
		
		// Rings under 64 points keep every transformed point.
		if (_pointCount < 64) {
			result._nextIndex = _nextIndex;
			result._pointCount = _pointCount;
		}
		else {
			// remove points that are closer together than 1 pixel from the result shape.
			result._nextIndex = 2;
			result._pointCount = 1;
			float previousX = result._points[0];
			float previousY = result._points[1];
			float currentX, currentY;
			
			for (int i = 2; i < _nextIndex; i += 2) {
				currentX = result._points[i];
				currentY = result._points[i + 1];
				if (Math.abs(previousX - currentX) + Math.abs(previousY - currentY) >= 1) {
					// The write position never passes the read position i, so compacting in place
					// never overwrites an unread point.
					if (result._nextIndex < i) {
						result._points[result._nextIndex] = currentX;
						result._points[result._nextIndex + 1] = currentY;
					}
					result._nextIndex += 2;
					result._pointCount++;
					previousX = currentX;
					previousY = currentY;
				}
			}
		}
		
		// Report an inconsistent result size.
		if (result._points.length < result._nextIndex) {
			System.err.println("           _nextIndex = " + _nextIndex);
			System.err.println("       _points.length = " + _points.length);
			System.err.println("          _pointCount = " + _pointCount);
			System.err.println("    result._nextIndex = " + result._nextIndex);
			System.err.println("result._points.length = " + result._points.length);
			System.err.println("   result._pointCount = " + result._pointCount);
		}
		
		// Rounding comes after thinning, so the 1-pixel test uses unrounded coordinates.
		for (int i = 0; i < result._nextIndex; i++)
			result._points[i] = (float)StrictMath.round(result._points[i]);
		
		return result;
	}


	/** Returns the points of this ring, transformed and rounded, as an AWT polygon. */
	public Polygon integerTransform(ModelToPixelTransform transform)
	{
		// Unlike transform, this allocates new arrays on each call and keeps no cache.
		int[] xPoints = new int[_pointCount];
		int[] yPoints = new int[_pointCount];
		
		Point2D p = new Point2D.Float();
		for (int i = 0, j = 0; i < _nextIndex; i += 2, j++) {
			p.setLocation(_points[i], _points[i + 1]);
			transform.forwardPoint(p, p);
			xPoints[j] = (int)StrictMath.round(p.getX());
			yPoints[j] = (int)StrictMath.round(p.getY());
		}
		
		return new Polygon(xPoints, yPoints, _pointCount);
	}
	
	
	public boolean equals(Object o)
	{
		if (o == null || !(o instanceof Ring))
			return false;

		Ring other = (Ring)o;

		if (_pointCount != other._pointCount)
			return false;

		// Equal point counts imply equal _nextIndex, so only filled slots of both arrays are read.
		for (int i = 0; i < _nextIndex; i++)
			if (_points[i] != other._points[i])
				return false;
	            
		return true;
	}


	public int hashCode()
	{
		int hash = _pointCount;
		// Adding 0.0f maps -0.0f to 0.0f, matching the == comparison in equals.
		for (int i = 0; i < _nextIndex; i++)
			hash = 31 * hash + Float.floatToIntBits(_points[i] + 0.0f);
		return hash;
	}


	/**
	 * Returns the bounds of this ring.
	 */
	Rectangle2D getBounds()
	{
		if (_pointCount == 0)
			return GeometryUtils.EMPTY_RECT;

		// The tiny starting size keeps the bounds of a one-point or flat ring from having zero
		// width or height.
		Rectangle2D result = new Rectangle2D.Float(_points[0], _points[1], 1e-6f, 1e-6f);
		for (int i = 2; i < _nextIndex; i += 2)
			result.add(_points[i], _points[i + 1]);

		return result;
	}
	
	
	/**
	 * Returns the winding number of this ring with respect to the specified point, or zero
	 * if the ring contains fewer than three points.
	 *
	 * @param	x   		the x-coordinate of the point with respect to which the winding
	 *					number is calculated.
	 * @param   y   		the y-coordinate of the point with respect to which the winding
	 *					number is calculated.
	 * @return  the winding number of this ring with respect to the specified point.
	 */
	int getWindingNumber(double x, double y)
	{
		// Return winding number of 0 if the ring contains fewer than three points.
		if (_pointCount < 3)
			return 0;
		
		float fx = (float)x;
		float fy = (float)y;
		// Starting from the last point makes the first edge the one that closes the ring.
		float x1 = _points[_nextIndex - 2];
		float y1 = _points[_nextIndex - 1];
		float x2;
		float y2;

		int windingNumber = 0;
		
		for (int i = 0; i < _nextIndex; i += 2) {
			x2 = _points[i];
			y2 = _points[i + 1];
			windingNumber += GeometryUtils.getWindingNumber(fx, fy, x1, y1, x2, y2, false);
			x1 = x2;
			y1 = y2;
		}

		return windingNumber;
	}


	/**
	 * Tests whether this ring intersects the specified rectangle.
	 */
	boolean intersectsRect(double x, double y, double width, double height)
	{
		double maxX = x + width;
		double maxY = y + height;

		// Check for any points within the rectangle.
		for (int i = 0; i < _nextIndex; i += 2)
			if (_points[i] >= x && _points[i] <= maxX && _points[i + 1] >= y && _points[i + 1] <= maxY)
				return true;

		// Edges run from each point's predecessor, beginning with the last-to-first closing edge.
		float lastX = _points[_nextIndex - 2];
		float lastY = _points[_nextIndex - 1];
		float prevX;
		float prevY;
		
		// For each segment in the polygon,
		for (int i = 0; i < _nextIndex; i += 2) {
			prevX = lastX;
			prevY = lastY;
			lastX = _points[i];
			lastY = _points[i + 1];

			// If the segment is outside the rectangle, skip it.
			if (prevX < x && lastX < x || prevX > maxX && lastX > maxX || prevY < y && lastY < y || prevY > maxY && lastY > maxY)
				continue;

			// If the segment lies within the rectangle's x-range or y-range, it crosses the rectangle.
			if (prevX >= x && prevX <= maxX && lastX >= x && lastX <= maxX || prevY >= y && prevY <= maxY && lastY >= y && lastY <= maxY)
				return true;

			// Check for a line/box intersection.
			double tIn = Double.NEGATIVE_INFINITY;
			double tOut = Double.POSITIVE_INFINITY;
			
			// Both endpoints are outside here and the segment is not confined to either axis
			// range. This clips t over [0, 1] against each slab; a segment with zero deltaX or
			// deltaY was already accepted or rejected above.
			double deltaX = lastX - prevX;
			if (deltaX != 0) {
				double tx1 = (x - prevX) / deltaX;
				double tx2 = (maxX - prevX) / deltaX;
				
				double txIn = tx1 > tx2 ? tx2 : tx1;
				double txOut = tx1 > tx2 ? tx1 : tx2;
				
				if (txIn > tIn)
					tIn = txIn;
				if (txOut < tOut)
					tOut = txOut;
				
				if (tOut < 0 || tIn > 1 || tIn > tOut)
					return false;
				
				double deltaY = lastY - prevY;
				if (deltaY != 0) {
					double ty1 = (y - prevY) / deltaY;
					double ty2 = (maxY - prevY) / deltaY;
					
					double tyIn = ty1 > ty2 ? ty2 : ty1;
					double tyOut = ty1 > ty2 ? ty1 : ty2;
					
					if (tyIn > tIn)
						tIn = tyIn;
					if (tyOut < tOut)
						tOut = tyOut;
					
					// The x and y parameter ranges overlap within [0, 1], so part of the segment
					// lies inside the rectangle.
					if (!(tOut < 0) && !(tIn > 1) && !(tIn > tOut))
						return true;
				}
			}
		}

		// The rectangle may lie entirely inside the ring.
		return contains((float)x, (float)y) && contains((float)x, (float)maxY)
				&& contains((float)maxX, (float)y) && contains((float)maxX, (float)maxY);
	}
	
	
	/**
	 * Returns the x- and y-coordinates of the point at the specified index. If
	 * <code>transform</code> is not <code>null</code>, the coordinates are transformed
	 * before they are returned.
	 */
	void getPoint(int index, double[] result, AffineTransform transform)
	{
		index *= 2;
		// Transforms the one point at this index from the float array into the double array.
		if (transform != null)
			transform.transform(_points, index, result, 0, 1);
		else {
			result[0] = _points[index];
			result[1] = _points[index + 1];
		}
	}


	/**
	 * Returns the x- and y-coordinates of the point at the specified index. If
	 * <code>transform</code> is not <code>null</code>, the coordinates are transformed
	 * before they are returned.
	 */
	void getPoint(int index, float[] result, AffineTransform transform)
	{
		index *= 2;
		if (transform != null)
			transform.transform(_points, index, result, 0, 1);
		else
			System.arraycopy(_points, index, result, 0, 2);
	}
	
	
	/**
	 * Stores <code>count</code> points inside this ring in <code>points</code>, starting
	 * at <code>offset</code>. A ring with fewer than three points or no area has no inside,
	 * so it stores none and leaves those slots <code>null</code>.
	 */
	void generatePoints(Point2D[] points, int offset, int count)
	{
		if (count == 0 || _pointCount < 3 || getArea() == 0)
			return;
		
		int currentOffset = 0;
		
		// Always include the centroid if it is contained within this ring.
		Point2D centroid = getCentroid(new Point2D.Float());
		// The centroid of a concave ring can fall outside it, so it is tested before use.
		if (contains((float)centroid.getX(), (float)centroid.getY()))
			points[offset + currentOffset++] = centroid;
		
		// Fill the rest with random points from the bounding rectangle that lie inside this ring.
		Rectangle2D bounds = getBounds();
		float x, y;
		// Rejection sampling: points drawn uniformly from the bounds are kept only when the
		// even-odd test puts them inside.
		while (currentOffset < count) {
			x = (float)(bounds.getX() + StrictMath.random() * bounds.getWidth());
			y = (float)(bounds.getY() + StrictMath.random() * bounds.getHeight());
			if (contains(x, y))
				points[offset + currentOffset++] = new Point2D.Float(x, y);
		}
	}
	
	
	/**
	 * Computes whether or not this ring contains the specified point. This implementation
	 * uses the "ray casting" approach with the even-odd rule.
	 *
	 * @param   x           the x coordinate of the point to test.
	 * @param   y           the y coordinate of the point to test.
	 * @return  whether this ring contains the specified point.
	 */
	private boolean contains(float x, float y)
	{
		// Return false if the ring contains fewer than three points.
		if (_pointCount < 3)
			return false;
		
		int intersections = 0;
		float prevX = _points[_nextIndex - 2] - x;
		float currentX;
		
		// For each edge in the ring,
		for (int i = 0, previous = _nextIndex - 2; i < _nextIndex; i += 2) {

			// Only consider edges that straddle the vertical line through x.
			currentX = _points[i] - x;
			// Half-open test: a vertex exactly on the vertical line counts for only one of its two
			// edges, so it is never counted twice.
			if ( (prevX <= 0 && currentX > 0) || (currentX <= 0 && prevX > 0)) {

				// Count the edge if it crosses that line at or above y.
				float prevY = _points[previous + 1] - y;
				float currentY = _points[i + 1] - y;
				// The ray casts upward: an edge counts if it crosses line x at or above y. When
				// the endpoints lie on both sides of y, the crossing height is prevY + slope * (0
				// - prevX).
				if (prevY >= 0 && currentY >= 0)
					intersections++;
				else if ( (prevY >= 0 && currentY < 0) || (currentY >= 0 && prevY < 0))
					if ((prevY - currentY) / (prevX - currentX) * -prevX + prevY >= 0)
						intersections++;
			}
			
			prevX = currentX;
			previous = i;
		}
		
		// An odd crossing count means inside (even-odd rule).
		return (intersections & 0x01) != 0;
	}


	/**
	 * Increases the capacity of the <tt>_points</tt> array for this ring.
	 */
	private void grow()
	{
		int capacity;

		// Grows by the current length while that is at most 100 slots, then by 100 each time: 40
		// slots become 80, then 160, then 260.
		if (_points.length > MAX_EXPANSION)
			capacity = MAX_EXPANSION;
		else
			capacity = _points.length;

		float[] temp = new float[_points.length + capacity];

		System.arraycopy(_points, 0, temp, 0, _points.length);

		_points = temp;
	}


	/**
	 * @see java.lang.Cloneable
	 */
	public Object clone()
	{
		try {
			Ring result = (Ring)super.clone();
			// The point array is copied and the transform cache is not shared.
			result._points = _points.clone();
			result._transformResultRef = null;
			return result;
		}
		catch (CloneNotSupportedException cnse) {
			InternalError e = new InternalError("this should never happen");
			e.initCause(cnse);
			throw e;
		}
	}


}
