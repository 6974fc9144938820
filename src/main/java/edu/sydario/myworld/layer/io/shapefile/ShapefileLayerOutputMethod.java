/*
 * saveLayer writes every shape of the layer through a ShapefileWriter, then the field values
 * through a DBaseFileWriter, record by record in the same order. Each writer is closed in a
 * finally block. The output file is cast to Shapefile, so it must have been set to one.
 */
package edu.sydario.myworld.layer.io.shapefile;

import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.io.AbstractLayerOutputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.layer.shape.ShapeLayerView;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.MyArrayList;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Writes a shape layer as a shapefile: shapes to the .shp and .shx files, field values to the
 * .dbf file, with coordinates in degrees of longitude and latitude.
 */
public class ShapefileLayerOutputMethod extends AbstractLayerOutputMethod implements ShapefileConstants {

    public ShapefileLayerOutputMethod() {
        super(I18n.getString("outputmethod.shapefile"));
    }

    public boolean canSave(LayerView layerView) {
        return layerView instanceof ShapeLayerView;
    }

    public void saveLayer(LayerView layerView, boolean inUI) throws IOException {
        super.saveLayer(layerView, inUI);

        ShapeLayer shapeLayer = ((ShapeLayerView) layerView).getShapeLayer();
        Shapefile file = (Shapefile) _outputFile;
        int fieldCount = shapeLayer.getFieldCount();
        int recordCount = shapeLayer.getRecordCount();

        ShapefileWriter shp = new ShapefileWriter(file.getShapeFile(), shapeLayer.getShapeType());
        try {
            for (int i = 0; i < recordCount; i++) {
                shp.writeFeature(shapeLayer.getMapFeature(i));
            }
        } finally {
            shp.close();
        }

        RandomAccessFile dbfFile = new RandomAccessFile(file.getDBaseFile(), "rw");
        DBaseFileWriter dbf = null;
        try {
            // The layer itself serves as the database whose values size each field. If this
            // constructor throws, dbf stays null and the raw file is closed here; otherwise
            // dbf.close closes it later.
            dbf = new DBaseFileWriter(dbfFile, shapeLayer, new IntegerCollection.Count(fieldCount));
        } finally {
            if (dbf == null) {
                dbfFile.close();
            }
        }
        try {
            // One list is reused for all records. writeRecord formats the values into its own
            // buffer straight away, so clearing the list for the next record loses nothing
            // written.
            List values = new MyArrayList(fieldCount);
            for (int i = 0; i < recordCount; i++) {
                values.clear();
                for (int j = 0; j < fieldCount; j++) {
                    values.add(shapeLayer.getValue(j, i));
                }
                dbf.writeRecord(values);
            }
        } finally {
            // Closing writes the final record count into the header and the end mark. It runs even
            // if a record fails, so the header matches the records written.
            dbf.close();
        }
    }

    public String getFileExtension() {
        return SHP_EXTENSION;
    }
}
