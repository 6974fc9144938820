/*
 * Gathers one GridInputMethod per field behind a single layer input method. Subclasses register
 * fields in order through addGrid, and each per-field query for index i (information, dimensions,
 * data) goes to the i-th registered grid. The layer's projection and dimensions are fixed in
 * initialize from the marshalled layer data and the constructor arguments. close passes on to
 * every registered grid.
 */
package edu.sydario.myworld.layer.grid;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.layer.io.AbstractDatabaseLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.ProjectionList;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.MyArrayList;

import java.io.IOException;
import java.util.List;

import org.jdom.Element;

/**
 *	A convenient placeholder to handle requests applying to all
 *	grid input methods; subclasses supply the actual input methods
 *	and data.
 */

public abstract class AbstractGridLayerInputMethod extends AbstractDatabaseLayerInputMethod implements GridLayerInputMethod {

	private Projection	_projection;
	private GridDimensions				_dimensions;
	private List	_gridInputMethods;

	public AbstractGridLayerInputMethod(LayerDataFile dataFile, Projection projection)
											throws IOException {
		super(dataFile);
		initialize(projection, null);
	}

	public AbstractGridLayerInputMethod(String layerName, Projection projection) {
		super(layerName);
		initialize(projection, null);
	}

	public AbstractGridLayerInputMethod(String layerName, Projection projection, GridDimensions dimensions) {
		super(layerName);
		initialize(projection, dimensions);
	}

	private void initialize(Projection projection, GridDimensions dimensions) {
		// A projection stored in the marshalled data wins over the argument. The argument is used
		// only when none is stored, or when the stored one fails to unmarshal; that failure is
		// reported as a minor exception and not thrown.
		Element projectionElement = getMarshalledData().getChild("layerContentProjection");
		if (projectionElement != null) {
			try {
				_projection = ProjectionList.unmarshal(projectionElement);
			} catch (IOException e) {
				ErrorReporter.getInstance().reportMinorException(
												"reading grid file projection",
												e);
				_projection = projection;
			}
		} else {
			_projection = projection;
		}
		Element dimensionsElement = getMarshalledData().getChild("gridDimensions");
		// Unlike the projection, dimensions passed to the constructor win over stored ones. If
		// neither exists, the dimensions stay null until the first addGrid supplies them.
		if (dimensions != null) {
			_dimensions = dimensions;
		} else if (dimensionsElement != null) {
			_dimensions = new GridDimensions(dimensionsElement);
		} else {
			_dimensions = null;
		}
		_gridInputMethods = new MyArrayList();
	}

	protected void addGrid(GridInputMethod im) {
		_gridInputMethods.add(im);
		// Only the first grid added while dimensions are unknown sets them, so later grids with
		// other dimensions leave the layer dimensions unchanged.
		if (_dimensions == null) _dimensions = im.getDimensions();
	}

	public void close() {
		// Closes the grids in the order they were registered.
		for (int i = 0; i < _gridInputMethods.size(); i ++)
			((GridInputMethod) _gridInputMethods.get(i)).close();
	}

	public int getFieldCount() {
		return _gridInputMethods.size();
	}

	protected FieldInformation getFieldInformationInternal(int index) {
		return ((GridInputMethod) _gridInputMethods.get(index)).getInformation();
	}

	public Projection getProjection() {
		return _projection;
	}

	public GridDimensions getDimensions() {
		return _dimensions;
	}

	public GridDimensions getFieldDimensions(int index) {
		return ((GridInputMethod) _gridInputMethods.get(index)).getDimensions();
	}

	public Object[][] getFieldData(int index) throws IOException {
		return ((GridInputMethod) _gridInputMethods.get(index)).getData();
	}

    /**
     * One field's source: its information, its own grid dimensions and its cell values.
     */
    public static interface GridInputMethod {
    	public FieldInformation getInformation();
    	public GridDimensions getDimensions();
    	public Object[][] getData() throws IOException;
		public void close();
	}

}
