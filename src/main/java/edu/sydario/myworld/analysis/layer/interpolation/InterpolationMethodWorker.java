/*
 * Holds the shared inputs for workers that interpolate point samples onto a grid: the source,
 * samples, field information, output name, description and target grid dimensions. The nested
 * Sample type carries each point's position and value, plus a mutable distance used for sorting.
 */
package edu.sydario.myworld.analysis.layer.interpolation;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.worker.ThreadedWorker;

public abstract class InterpolationMethodWorker extends ThreadedWorker
{

  /**
   * Degrees are the unit for both sample coordinates and grid dimensions; the settings panel reads
   * this same constant for each, so the two agree.
   */
  public static final AngularUnit UNITS = AngularUnit.DEGREE;

  protected final SelectionSource _source;
  protected final Sample[] _samples;
  protected final FieldInformation _field;
  protected final String _name;
  protected final String _description;
  protected final GridDimensions _dimensions;

  // ========================================================================
  // CONSTRUCTOR

  public InterpolationMethodWorker (
          SelectionSource source,
          Sample[] samples, FieldInformation field, String name,
          String description, GridDimensions dimensions)
  {
    _source = source;
    _samples = samples;
    _field = field;
    _name = name;
    _description = description;
    _dimensions = dimensions;
  }

  // ========================================================================
  // HELPER CLASSES

  public static class Sample implements Comparable
  {

    public final float x;
    public final float y;
    public final double value;
    /**
     * Mutable and package-private, unlike the position and value fields, and the only key
     * compareTo uses.
     */
    double distance;

    // ====================================================================
    // CONSTRUCTOR

    public Sample (float x, float y, float value)
    {
      this.x = x;
      this.y = y;
      this.value = value;
    }

    // ====================================================================
    // IMPLEMENTATION

    public int compareTo(Object object)
    {
      // Orders samples by ascending distance, so 1.5 sorts before 2.0, and equal distances give 0.
      // A NaN distance compares as 0 against anything. The argument must be a Sample, or the cast
      // throws ClassCastException.
      Sample sample = (Sample) object;
      if (distance < sample.distance) {
        return -1;
      } else if (distance > sample.distance) {
        return 1;
      }
      return 0;
    }
  }
}
