package edu.sydario.myworld.selection;

import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.util.IntegerCollection;

/** Provides source information for creating a <code>Selection</code>.
 * 
 */
public interface SelectionSource {
  /** Returns a default name for the selection created from this source.
   */
  public String getSourceName();

  /** Returns the <code>DatabaseLayer</code> representing the selection source.
   */
  public DatabaseLayer getLayer();

  /** Returns the unique ID numbers of the records in the source.
   */
  public IntegerCollection getRecords();

  /** Returns the geographic extents of the records in the source.
   */
  public LatLonRect getExtents();
}
