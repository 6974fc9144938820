/*
 * Chooses the DataMap subclass for a field and builds the legend and layout panels that match a
 * map's concrete class. getMap and isMapCompatable follow the same type rules. A null field type
 * pairs with NullDataMap, a numeric type with NumericDataMap or DotDensityDataMap, and any other
 * type with CategoryDataMap. The two panel builders look up the map in the AppearanceMap by result
 * index and field index, then dispatch on its class.
 */
package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformation;

public class MapFactory
{
	/** Returns a DataMap based on the passed result type and information.
	 *
	 */
	public static DataMap getMap(MapResultType resultType,
	                             FieldInformation info)
	{
		if (info.getType().isNull()) {
			if (resultType.allowNoField()) {
				return (new NullDataMap(resultType));
			} else {
				// allowNoField is false only when the result type's no-field object is null, so
				// such a result type cannot be mapped without a field and the caller gets no map.
				return (null);
			}
		} else if (info.getType().isNumeric()) {
			// Dot density is chosen only for numeric fields; a DotDensityResultType on a string
			// field falls through to CategoryDataMap.
			if (resultType instanceof DotDensityResultType) {
				return (new DotDensityDataMap(resultType));
			} else {
				return (new NumericDataMap(resultType));
			}
		} else {	
			return (new CategoryDataMap(resultType));
		}
	}


	public static boolean isMapCompatable(DataMap dataMap,
	                                      FieldInformation info)
	{
		if (info.getType().isNull()) {
			return (dataMap instanceof NullDataMap);
		} else if (info.getType().isNumeric()) {
			// Both numeric map kinds are accepted whatever the result type, so a NumericDataMap
			// still counts as compatible after the result type changes to dot density.
			return ((dataMap instanceof NumericDataMap)
			        || (dataMap instanceof DotDensityDataMap));
		} else {
			return (dataMap instanceof CategoryDataMap);
		}
	}


	/** Creates a new AbstractLegendPanel for the specified DataMap.
	 *
	 */
	public static AbstractLegendPanel createLegendPanel(
	                                         Database database,
	                                         int fieldIndex,
	                                         AppearanceMap appearanceMap,
	                                         int resultIndex)
	{
			
		DataMap map = appearanceMap.getMap(resultIndex, fieldIndex);
			
		if (map instanceof CategoryDataMap) {
			return (new CategoryDataMapLegendPanel(
			                (CategoryDataMap)map, database, fieldIndex,
			               appearanceMap, resultIndex));
		} else if (map instanceof NumericDataMap) {
			return (new NumericDataMapLegendPanel(
			                (NumericDataMap)map, database, fieldIndex,
			               appearanceMap, resultIndex));
		} else if (map instanceof DotDensityDataMap) {
			return (new DotDensityDataMapLegendPanel(
			                (DotDensityDataMap)map, database, fieldIndex,
			               appearanceMap, resultIndex));
		} else {
			// A NullDataMap, or any other class, gets no legend, so callers must handle null.
			return (null);
		}
	}


	/** Creates a new AbstractLayoutPanel for the specified DataMap.
	 *
	 */
	public static AbstractLayoutPanel createLayoutPanel(
	                                         Database database,
	                                         int fieldIndex,
	                                         AppearanceMap appearanceMap,
	                                         int resultIndex)
	{
			
		DataMap map = appearanceMap.getMap(resultIndex, fieldIndex);
		// Read separately because, unlike the legend panels, layout panels take the result type as
		// their first argument.
		MapResultType resultType = appearanceMap.getResultType(resultIndex);
			
		if (map instanceof CategoryDataMap) {
			return (new CategoryDataMapLayoutPanel(
			              resultType, database, fieldIndex,
			              (CategoryDataMap)map, appearanceMap));
		} else if (map instanceof NumericDataMap) {
			return (new NumericDataMapLayoutPanel(
			              resultType, database, fieldIndex,
			              (NumericDataMap)map, appearanceMap));
		} else if (map instanceof DotDensityDataMap) {
			return (new DotDensityDataMapLayoutPanel(
			              resultType, database, fieldIndex,
			              (DotDensityDataMap)map, appearanceMap));
		} else {
			// As with legends, a NullDataMap has no layout panel here.
			return (null);
		}
	}
}
