package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.math.ContourGenerator;
import edu.sydario.myworld.util.worker.ThreadedWorker;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * CreateContourLinesWorker creates a new polyline shape layer that displays
 * polylines for a constant value of a field from a grid layer. The new shape
 * layer has one shape for each contour line that is computed for distinct
 * values of one of the fields in the source layer. The field value is assigned
 * to the contour line.
 */
public class CreateContourLinesWorker extends ThreadedWorker
   implements ContourGenerator.GridProvider
{
   /** The source grid layer from which the output contour layer is derived */
   private final GridLayer _source;

   /** The name of the layer to be created */
   private final String _name;

   /** The description to be assigned to the layer to be created */
   private final String _description;

   /** The index of the grid field for which contour lines are generated */
   private final int _fieldIndex;

   /** The list of grid field values for which contour lines are generated */
   private final double[] _lineValues;

   /**
    * Creates a new CreateContourLinesWorker object.
    *
    * @param source
    *           the source grid layer from which the output contour layer is
    *           derived
    * @param name
    *           the name of the layer to be created
    * @param description
    *           the description to be assigned to the layer to be created
    * @param fieldIndex
    *           the index of the grid field for which contour lines are to be
    *           generated
    * @param lineValues
    *           the list of grid field values for which contour lines are to be
    *           generated
    */
   public CreateContourLinesWorker(GridLayer source,
      String name,
      String description,
      int fieldIndex,
      double[] lineValues)
   {
      _source = source;
      _name = name;
      _description = description;
      _fieldIndex = fieldIndex;
      _lineValues = lineValues;
   }

   public GridLayer getSource()
   {
      return _source;
   }

   /*
    * (non-Javadoc)
    * @see edu.sydario.myworld.util.math.ContourGenerator.GridProvider#getValueAt(int, int)
    */
   public float getValueAt(int row, int col)
   {
      // Cells whose value is null are reported to the contour generator as NaN.
      Number value = (Number)_source.getValue(_fieldIndex,
         _source.getRecordIndex(row, col));
      return (value == null) ? Float.NaN : value.floatValue();
   }

   /*
    * (non-Javadoc)
    * @see edu.sydario.myworld.util.worker.ThreadedWorker#construct()
    */
   public Object construct() throws InterruptedException
   {
      MemoryShapeLayerInputMethod method =
         new MemoryShapeLayerInputMethod(_name, ShapeType.POLYLINE);
      // The output layer has one field, a copy of the source field, which holds each line's
      // contour value.
      method.addField(_source.getFieldInformation(_fieldIndex));
      method.setMetadataText(_description);

      GridDimensions dimensions = _source.getDimensions();
      ContourGenerator contourGenerator =
         new ContourGenerator(this, dimensions.getRowCount(), dimensions.getColumnCount());
      // Progress is counted in contour values, one unit for each pass of the loop below.
      getStatus().setTotalTaskLength(_lineValues.length);

      // Generate one contour line for each specified isoline value
      MapPolyBuilder builder = new MapPolyBuilder();
      for (int i = 0; i < _lineValues.length; i++)
      {

         // Get the set of line strips that describe the contour
         List contourLines = contourGenerator.getContours((float)_lineValues[i]);

         // Add the contour lines to the output shape layer
         builder.beginPoly();
         for (int j = 0; j < contourLines.size(); j++)
         {
            // A strip holds alternating x and y grid coordinates, so 6 floats describe 3 points.
            // Each point is converted to latitude and longitude before it is stored.
            float[] stripPoints = (float[])contourLines.get(j);
            builder.beginRing(stripPoints.length / 2);
            for (int k = 0; k < stripPoints.length; k += 2)
               builder.add(_source.gridToLatLon(
                  new Point2D.Float(stripPoints[k], stripPoints[k + 1])));
            builder.finishRing();
         }
         // The attribute record has one entry, matching the single field added to the output
         // layer.
         method.addShape(builder.finishPolyLine(),
            new MyArrayList(new Object[] { new Float((float)_lineValues[i]) }));
         getStatus().incrementCompletedLength(1);
      }

      return new LayerResult(method);
   }
}
