package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.MapPoints;
import edu.sydario.myworld.layer.io.memory.MemoryGridLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.worker.ThreadedWorker;

/**
 * CreateDensityGridWorker creates a grid layer from a point layer. The value of
 * each grid cell is the number of points contained within the grid cell.
 */
public class CreateDensityGridWorker extends ThreadedWorker
{
   /** The units used to represent the geographic location */
   public static final AngularUnit UNITS = AngularUnit.DEGREE;

   /** The selection that specifies the source point layer and features */
   private final SelectionSource _source;

   /** The name of the layer to be created */
   private final String _name;

   /** The description to be assigned to the layer to be created */
   private final String _description;

   /**
    * The dimensions of the output grid.
    */
   private GridDimensions _dimensions;

   /**
    * True if the density grid values should take on the average data value
    */
   private boolean _averageValues;

   /**
    * Creates a new CreateDensityGridWorker object.
    *
    * @param source the selection that specifies the source point layer and
    * features
    * @param name the name of the layer to be created
    * @param description the description to be assigned to the layer to be
    * created
    * @param dimensions the dimensions of the output grid
    * @param averageValues true if the density grid values should take on the
    * average data value
    */
   public CreateDensityGridWorker(SelectionSource source, String name,
      String description, GridDimensions dimensions, boolean averageValues)
   {
      _source = source;
      _name = name;
      _description = description;
      _dimensions = dimensions;
      _averageValues = averageValues;
   }

   /*
    * (non-Javadoc)
    * @see edu.sydario.myworld.util.worker.ThreadedWorker#construct()
    */
   public Object construct() throws InterruptedException
   {
      // Create the output unprojected grid layer
      Geographic projection = new Geographic(Ellipsoid.WGS_84,
         new LatLonPoint.Float(0, 0), UNITS);
      MemoryGridLayerInputMethod method = new MemoryGridLayerInputMethod(_name,
         projection, _dimensions);
      method.setMetadataText(_description);

      ShapeLayer source = (ShapeLayer)_source.getLayer();
      IntegerCollection sourceRecords = _source.getRecords();

      // Compute the list of numeric fields in the source layer for which grid
      // fields should be created in the grid layer
      IntegerList numericFieldIndexes = new IntegerList(source.getFieldCount());
      MyArrayList numericFieldInfoList = new MyArrayList(source.getFieldCount());
      int numericFieldCount = 0;
      for (int i = 0; i < source.getFieldCount(); i++)
      {
         FieldInformation fieldInfo = source.getFieldInformation(i);
         if (fieldInfo.getType().isNumeric())
         {
            numericFieldIndexes.add(i);
            numericFieldInfoList.add(fieldInfo);
            numericFieldCount++;
         }
      }
      int[] numericFieldIndexArray = numericFieldIndexes.toArray();
      FieldInformation[] numericFieldInfoArray = (FieldInformation[])
         numericFieldInfoList.toArray(new FieldInformation[numericFieldInfoList.size()]);

      // Create a three-dimensional array to hold the accumulated values for the
      // numeric fields in the target grid
      Object[][][] numericGridData = new Object[numericFieldIndexArray.length][_dimensions.getRowCount()][_dimensions.getColumnCount()];
      for (int i = 0; i < numericFieldIndexArray.length; i++)
         for (int j = 0; j < _dimensions.getRowCount(); j++)
            for (int k = 0; k < _dimensions.getColumnCount(); k++)
               numericGridData[i][j][k] = new Float(0);

      // Create a two-dimensional array of counters to hold the number of
      // points value at each grid location. Each grid point has a counter,
      // which is incremented each time a point value is associated with that
      // grid point. The average map feature value is calculated as the map
      // feature value divided by the associated point count for that data
      // point.
      Object[][] countGridData = new Object[_dimensions.getRowCount()][_dimensions.getColumnCount()];
      for (int i = 0; i < _dimensions.getRowCount(); i++)
         for (int j = 0; j < _dimensions.getColumnCount(); j++)
            countGridData[i][j] = new Integer(0);

      // Progress advances by one unit for each record, plus one for adding the grids.
      getStatus().setTotalTaskLength(sourceRecords.size() + 1);

      for (int i = 0; i < sourceRecords.size(); i++)
      {
         MapPoints points = (MapPoints)source.getMapFeature(sourceRecords.get(i));
         // Features with no points are skipped. Only the first point of each feature is placed, so
         // a feature counts once, in that point's cell.
         if (points.getPointCount() != 0)
         {
            // Point coordinates are in radians and are converted to degrees to match the grid. A
            // point the grid maps to a negative row or column is left out of every cell.
            int row = _dimensions.getYValueRow((float)UNITS.fromRadians(points.getY(0)));
            int col = _dimensions.getXValueColumn((float)UNITS.fromRadians(points.getX(0)));
            if (row >= 0 && col >= 0)
            {
               // Update the count and field values that this feature contributes
               for (int j = 0; j < numericFieldIndexArray.length; j++)
               {
                  Number value = (Number)source.getValue(numericFieldIndexArray[j], sourceRecords.get(i));
                  // A null field value adds nothing to the sum, but the point still adds to the
                  // cell count, and so to the divisor when values are averaged.
                  if (value != null)
                     numericGridData[j][row][col] = new Float(
                        ((Float)numericGridData[j][row][col]).floatValue() +
                        value.floatValue());
               }
               // The count goes up once per feature, however many numeric fields there are.
               countGridData[row][col] = new Integer(((Integer)countGridData[row][col]).intValue() + 1);
            }
         }
         getStatus().incrementCompletedLength();
      }
      // In average mode each field sum is divided by the cell's point count: 3 points summing to
      // 12 give 4. A cell with no points divides 0 by 0 and becomes NaN.
      if (_averageValues)
         for (int i = 0; i < _dimensions.getRowCount(); i++)
            for (int j = 0; j < _dimensions.getColumnCount(); j++)
            {
               int count = ((Integer)countGridData[i][j]).intValue();
               for (int k = 0; k < numericFieldIndexArray.length; k++)
                  numericGridData[k][i][j] = new Float(((Float)numericGridData[k][i][j]).floatValue() / (float)count);
            }
      // The count grid is added first, followed by one grid for each numeric field in the source
      // layer's field order.
      method.addGrid(new FieldInformationImpl(
         I18n.getString("createlayer.densitygrid.field.count"), FieldType.NUMBER),
         _dimensions, countGridData);
      for (int i = 0; i < numericFieldIndexArray.length; i++)
         method.addGrid(numericFieldInfoArray[i], _dimensions, numericGridData[i]);
      getStatus().incrementCompletedLength();

      return new LayerResult(method, _source.getLayer());
   }
}
