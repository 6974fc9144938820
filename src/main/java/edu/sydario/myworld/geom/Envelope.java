package edu.sydario.myworld.geom;

import edu.sydario.myworld.projection.Projection;

import java.awt.geom.Rectangle2D;

/**
 * A simple abstraction defining an envelope for a map feature.  The envelope can be thought of as 
 * an extents (geographic) as well as a projected 2D plane-bound rectangle (as large as all of the
 * geographic points).
 */
public interface Envelope {
	
	/**
	 * Returns the extents (geographic) of this envelope.
	 * @return the extents (geographic) of this envelope.
	 */
	public LatLonRect getExtents();
	
	
	/**
	 * Returns an envelope that encloses all of the corner points.
	 * @param projection the projection used to project the points
	 * @return the projected bounds of this envelope
	 */
	public Rectangle2D getBounds(Projection projection);
	
	
	/**
	 * Determines whether the envelope contains a specific <code>MapFeature</code>.  
	 * @param feature the feature to test
	 * @return <code>true</code> if the other <code>MapFeature</code> is within the same envelope
	 * or <code>false</code> if otherwise.
	 */
	public boolean contains(MapFeature feature);
}
