/*
 * Groups an array of features into one envelope. Its extents are the union of the features'
 * extents, and its projected bounds merge each feature's projected box.
 */
package edu.sydario.myworld.geom;

import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.math.GeometryUtils;

import java.awt.geom.Rectangle2D;

public class MapFeatureEnvelope implements Envelope {

  private MapFeature[] _features;
  /**
   * Starts uninitialized and stays so when there are no features, in which case contains always
   * returns false.
   */
  private LatLonRect _extents = new LatLonRect.Float();

  public MapFeatureEnvelope( MapFeature[] features ) {
    _features = features;
    for( int i = 0; i < _features.length; i++ ) {
      _extents.add(_features[i].getExtents());
    }
  }

  public LatLonRect getExtents() {
    return _extents;
  }

  public Rectangle2D getBounds( Projection projection ) {
    Rectangle2D bounds = null;
    for ( int i = 0; i < _features.length; i++ ) {
      bounds = GeometryUtils.addToBounds(bounds,
                                         _features[i].getProjectedBounds(projection));
    }
    return (bounds == null) ? GeometryUtils.EMPTY_RECT : bounds;
  }

  public boolean contains( MapFeature feature ) {
    // The union extents filter first; only after that is each feature's own intersects test tried.
    if ( !_extents.intersects(feature.getExtents()) ) {
      return false;
    } else {
      for ( int i = 0; i < _features.length; i++ ) {
        if ( _features[i].intersects(feature) ) {
          return true;
        }
      }

      return false;
    }
  }
}
