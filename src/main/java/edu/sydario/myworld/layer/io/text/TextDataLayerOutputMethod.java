/*
 * Saves a point shape layer as a delimited text file through TextDataFileWriter, using the output
 * file's delimiter. It writes a header line of field names, then one line per record built from
 * its map feature and field values.
 */
package edu.sydario.myworld.layer.io.text;

import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.io.AbstractLayerOutputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.layer.shape.ShapeLayerView;
import edu.sydario.myworld.layer.shape.ShapeRecord;
import edu.sydario.myworld.util.MyArrayList;

import java.io.IOException;
import java.util.List;

public class TextDataLayerOutputMethod extends AbstractLayerOutputMethod {
    private String _extension;
    
    public TextDataLayerOutputMethod(String name, String extension) {
        super(name);
        _extension = extension;
    }
    
    /**
     * Only a ShapeLayerView holding point shapes passes, and saveLayer casts on that basis.
     */
    public boolean canSave(LayerView layerView) {
        return (layerView instanceof ShapeLayerView) && (((ShapeLayerView) layerView).getShapeLayer().getShapeType() == ShapeType.POINT);
    }
    
    public void saveLayer(LayerView layerView, boolean inUI) throws IOException {
        super.saveLayer(layerView, inUI);
        
        ShapeLayer shapeLayer = ((ShapeLayerView) layerView).getShapeLayer();
        
        // _outputFile must be a TextDataFile, since it supplies both the writer and the delimiter.
        TextDataFileWriter textFile = new TextDataFileWriter(((TextDataFile) _outputFile).getWriter(), ((TextDataFile) _outputFile).getDelimiter());
        
        try {
            int fieldCount = shapeLayer.getFieldCount();
            String[] fieldNames = new String[fieldCount];
            for (int i = 0; i < fieldCount; i++) {
                fieldNames[i] = shapeLayer.getFieldInformation(i).getName();
            }
            textFile.writeFieldNames(fieldNames);
            
            int recordCount = shapeLayer.getRecordCount();
            for (int i = 0; i < recordCount; i++) {
                List values = new MyArrayList(fieldCount);
                for (int j = 0; j < fieldCount; j++) {
                    // getValue takes the field index first, then the record index.
                    values.add(shapeLayer.getValue(j, i));
                }
                textFile.writeRecord(new ShapeRecord(shapeLayer.getMapFeature(i), values));
            }
        } finally {
            // The writer is closed even when writing fails.
            textFile.close();
        }
    }
    
    public String getFileExtension() {
        return _extension;
    }

}
