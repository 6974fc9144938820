package edu.sydario.myworld.layer.grid;

import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.Unit;

import java.awt.geom.Point2D;
import java.io.IOException;

/**
 *	Represents an interface that all grid layers implement.
 *	Implementing this interface guarantees a layer can respond to
 *	certain requests specific to grid layers.
 */

public interface GridLayer extends FeatureDatabaseLayer {

	/**
	 *	Property name indicating grid layer dimension changes.
	 */
	public static final String DIMENSIONS_PROPERTY = "gridDimensions";


	/*
	 *	Field names for spatial layer attributes in database
	 */
	public static final String LAT_FIELD_NAME = I18n.getString("layer.grid.fieldname.latitude");
	/**
	 * These names come from localized resources, so their text depends on the locale and should
	 * not be compared with fixed strings.
	 */
	public static final String LON_FIELD_NAME = I18n.getString("layer.grid.fieldname.longitude");
	public static final String AREA_FIELD_NAME = I18n.getString("layer.grid.fieldname.area");

	/**
	 * Maps row/column indices to record indices. If a certain
	 * row and column has a record within this layer, then a non-negative
	 * integer is returned, designating the index to the corresponding
	 * database record for this layer.
	 *
	 * @return The record index or -1 if no record was found at this row
	 * and column.
	 */
	public int getRecordIndex(int row, int column);

	/**
	 * Returns the units that this grid is measured in.
	 */
	public Unit getDimensionUnits();

	/**
	 * Returns the dimensions of the grid. This object is <b>not</b> the object
	 * that the layer maintains for its dimension information, and can safely
	 * be modified by the client to calculate other grids, validate other
	 * grids, etc.
	 */
	public GridDimensions getDimensions();

	/**
	 * Returns the grid dimensions for the indicated field.
	 */
	public GridDimensions getNativeDimensions(int fieldIndex);

	/**
	 * Returns the field data converted to the given dimensions.
	 */
	public Object[][] getFieldData(int fieldIndex, GridDimensions outputDims) throws IOException;

	/**
	 * Resamples all of the fields in the layer so that their dimensions
	 * match, and replaces the layer's current data with the resampled
	 * fields.
	 */
	public void resampleModifications();

	/**
	 * Converts row/column-space coordinates to a latitude/longitude point.
	 */
	public LatLonPoint gridToLatLon(Point2D rowColPoint);

	/**
	 * Converts a latitude/longitude point to
	 * row/column-space coordinates.
	 */
	public Point2D latLonToGrid(LatLonPoint latlon);
}
