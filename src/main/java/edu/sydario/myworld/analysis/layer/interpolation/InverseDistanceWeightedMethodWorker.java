package edu.sydario.myworld.analysis.layer.interpolation;

import edu.sydario.myworld.analysis.layer.LayerResult;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.layer.io.memory.MemoryGridLayerInputMethod;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;

import java.util.Arrays;

/**
 * Implements simple inverse distance weighted interpolation, either global
 * or restricted to the nearest neighbors.
 */
public class InverseDistanceWeightedMethodWorker
    extends InterpolationMethodWorker
{
    /**
     * The number of neighboring samples that influence each interpolated
     * value. A value less than 1 indicates that all samples are used.
     */
    private int _neighbors;

    /**
     * Creates a Inverse Distance Weighted method worker that uses the
     * specified samples to populate a grid matching the geographic parameters
     * specified by <code>dimensions</code>. Samples are inverse distance
     * weighted using a row-major computation.
     *
     * @param source     the source of the samples.
     * @param samples    the sample data.
     * @param field      the information about the interpolated field.
     * @param name       the name of the interpolated field.
     * @param description the description of the interpolated layer.
     * @param dimensions the geometry of the grid being populated.
     * @param neighbors  the number of nearest neighbors used to estimate each
     *                   interpolated value. A value less than 1 indicates that
     *                   all samples are used.
     */
    public InverseDistanceWeightedMethodWorker(SelectionSource source,
                                               InterpolationMethodWorker.Sample[] samples,
                                               FieldInformation field,
                                               String name,
                                               String description,
                                               GridDimensions dimensions,
                                               int neighbors)
    {
	super(source, samples, field, name, description, dimensions);
	// The panel passes -1 for global; any value below 1 is turned into "all samples" in
	// construct().
	_neighbors = neighbors;
    }
    /**
     * Interpolates a grid layer using Inverse Distance Weighted (IDW) method.
     */
    public Object construct()
	throws InterruptedException
    {
	final Geographic projection = new Geographic(Ellipsoid.WGS_84,
						     new LatLonPoint.Float(0f, 0f),
						     UNITS);

        final MemoryGridLayerInputMethod source =
            new MemoryGridLayerInputMethod(_name, projection, _dimensions);

        source.setMetadataText(_description);

        final Object[][] values =
            new Object[_dimensions.getRowCount()][_dimensions.getColumnCount()];

	// One unit per grid cell, matching the single increment at the end of each cell.
	getStatus().setTotalTaskLength(_dimensions.getCellCount());

        getStatus().logMessage(
            I18n.getString("createlayer.interpolatedgrid.inversedistanceweighted.message",
			   _dimensions.getCellCount()));

        // this is the number of nearest neighbors to use for
        // interpolation. if a value below 1 is passed, then
        // no limit applies.
	int nearestCount = (_neighbors >= 1) ? Math.min(_neighbors, _samples.length) : _samples.length;

	for (int row = 0; row < _dimensions.getRowCount(); row++)
	{
	    double y = _dimensions.getRowCenterY(row);

	    for (int col = 0; col < _dimensions.getColumnCount(); col++)
	    {
		double x = _dimensions.getColumnCenterX(col);

		for (int sample = 0; sample < _samples.length; sample++)
		{
		    // Cell centers and sample positions are treated as planar x/y, so the distance is
		    // Euclidean, in grid coordinate units.
		    double dx = x - _samples[sample].x;
		    double dy = y - _samples[sample].y;

		    // The distance is stored on the shared sample objects and overwritten for every cell;
		    // it is the key the following sort depends on.
		    _samples[sample].distance = StrictMath.sqrt(dx*dx + dy*dy);

		}

                // sort the samples based on the distance to the grid
                // point being interpolated.
		Arrays.sort(_samples);

                // use the distance to the farthest sample: both numerator
                // and denominator of each weight are discounted by this
                // maximum distance.

		double maxDist = _samples[_samples.length-1].distance;

		// A cell centred on a sample takes that sample's value: its weight below would be
		// infinite, and the estimate NaN.
		if (_samples[0].distance == 0) {
		    values[row][col] = new Float((float)_samples[0].value);
		    getStatus().incrementCompletedLength();
		    continue;
		}

		double normalization = 0;

                // calculate the sum of all the (discounted) squared
                // "weighted distances" from each neighbor to the point
                // being estimated.

		for (int n = 0; n < nearestCount; n++)
		{
		    // This equals 1/h - 1/maxDist. Example: maxDist 10, h 2 gives 0.4, squared 0.16. A
		    // sample exactly at maxDist gets weight 0.
		    double weightedDist = (maxDist-_samples[n].distance)/
			(maxDist*_samples[n].distance);

		    // Summing the squared weights lets the second pass divide by this, so the weights used
		    // there add up to one.
		    normalization +=  weightedDist*weightedDist;
		}

		// When every neighbor lies at maxDist all weights are 0, so the neighbors count equally.
		if (normalization == 0) {
		    double sum = 0;
		    for (int n = 0; n < nearestCount; n++)
			sum += _samples[n].value;
		    values[row][col] = new Float((float)(sum/nearestCount));
		    getStatus().incrementCompletedLength();
		    continue;
		}

                // estimate the field value of the grid point: each
                // neighbor's value is multiplied by its normalized weight
                // and added to the running total.

		double val = 0;
		for (int n = 0; n < nearestCount; n++)
		{
		    double weightedDist = (maxDist-_samples[n].distance)/
			(maxDist*_samples[n].distance);
		    // Squared to match the terms summed into normalization; val is then a weighted mean of
		    // the neighbor values.
		    weightedDist *= weightedDist;

		    val += (weightedDist/normalization)*_samples[n].value;
				
		}
		// The grid holds objects, so each estimate is boxed as a Float and narrowed from double.
		values[row][col] = new Float((float)val);
                getStatus().incrementCompletedLength();

	    }
	}
	// Added only after every cell is filled; an interruption earlier leaves the layer without a
	// grid.
	source.addGrid(_field, _dimensions, values);

	return new LayerResult(source, _source.getLayer());
    }
}
