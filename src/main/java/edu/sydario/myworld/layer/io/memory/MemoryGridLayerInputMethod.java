package edu.sydario.myworld.layer.io.memory;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.LayerMetadata;
import edu.sydario.myworld.layer.grid.AbstractGridLayerInputMethod;
import edu.sydario.myworld.projection.Projection;

import java.io.IOException;

/**
 * Memory grid layer input method.  The data for this method is
 * specified by the methods provided by the class.
 *
 */
public class MemoryGridLayerInputMethod extends AbstractGridLayerInputMethod {

    private LayerMetadata _metadata;

    /**
     * Memory input method about for a grid layer.  Data is added
     * using {@link #addGrid(FieldInformation, GridDimensions)
     * addGrid} methods.
     *
     * @param layerName layer name
     * @param projection projection of grids
     * @param gridDimensions dimensions of grids
     */
    public MemoryGridLayerInputMethod(String layerName, Projection projection, 
                                      GridDimensions gridDimensions) {
        super(layerName, projection, gridDimensions);
        // Extents are set once here from the grid bounds in the given projection; setExtents can
        // replace them later.
        setExtents(computeExtents(gridDimensions.getBounds(), projection));
        _metadata = null;
    }

    public void setLayerName(String layerName) {
        super.setLayerName(layerName);
    }

    public void setExtents(LatLonRect latlonRect) {
        super.setExtents(latlonRect);
    }

    public void setMetadataText(String metadata) {
        _metadata = new LayerMetadata(metadata);
    }

    /**
     * Metadata from the superclass wins; text given to setMetadataText is returned only when the
     * superclass has none, and the result is null when neither is set.
     */
    public LayerMetadata getMetadata() throws IOException {
        LayerMetadata metadata = super.getMetadata();
        return metadata == null ? _metadata : metadata;
    }

    /**
     * Add a grid with no data to the layer.
     *
     * @param info field information object
     * @param dimensions dimensions of grid
     */
    public void addGrid(FieldInformation info, GridDimensions dimensions) {
        // Java fills a new Object array with nulls, so a grid of 3 rows and 4 columns starts as a
        // 3 by 4 array of null cells.
        addGrid(info, dimensions, new Object[dimensions.getRowCount()][dimensions.getColumnCount()]);
    }

    /**
     * Add a grid to the layer.
     *
     * @param info field information object
     * @param dimensions dimensions of grid
     * @param data data of grid
     */
    public void addGrid(FieldInformation info, GridDimensions dimensions, Object[][] data) {
        // The array is kept by reference, so later changes to it are seen through getData.
        addGrid(new MemoryGridInputMethod(info, dimensions, data));
    }

    /**
     * Grid source held in memory; close has nothing to release.
     */
    private class MemoryGridInputMethod implements GridInputMethod {

        private FieldInformation _information;
        private GridDimensions _dimensions;
        private Object[][] _data;

        public MemoryGridInputMethod(FieldInformation information, 
                                     GridDimensions dimensions, Object[][] data) {
            _information = information;
            _dimensions = dimensions;
            _data = data;
        }

        public FieldInformation getInformation() {
            return _information;
        }

        public GridDimensions getDimensions() {
            return _dimensions;
        }

        public Object[][] getData() {
            return _data;
        }

        public void close() { }

    }

 }
