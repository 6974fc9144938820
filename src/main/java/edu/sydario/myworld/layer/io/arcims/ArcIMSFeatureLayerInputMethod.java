package edu.sydario.myworld.layer.io.arcims;

import com.esri.mo2.data.feat.BaseQueryFilter;
import com.esri.mo2.data.feat.Cursor;
import com.esri.mo2.data.feat.Feature;
import com.esri.mo2.data.feat.Field;
import com.esri.mo2.data.feat.Fields;
import com.esri.mo2.map.dpy.FeatureLayer;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.event.RecordInputListener;
import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapObjectsFeatureBuilder;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.io.AbstractDatabaseLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeRecord;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.MyArrayList;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.jdom.Element;

/**
 * Layer input method that gathers data from an ArcIMS feature layer.
 */
public final class ArcIMSFeatureLayerInputMethod
  extends AbstractDatabaseLayerInputMethod
  implements ArcIMSLayerInputMethod,
			 ShapeLayerInputMethod {

	/**Feature layer used as data source.*/
	private FeatureLayer _in;
	
	/**Cursor for iterating through the source layer's records.*/
	private Cursor _cursor;
	
	/**Path specifying the layer to use.*/
	private List _path;
	
	/**Builder that maps ArcIMS geometries to MapObjects features.*/
	private MapObjectsFeatureBuilder _builder;
	
	/**
	 * Constructs an input method that reads layer data from the specified feature layer.
	 * @param layerGroupFile XML file specifying the layer to use
	 * @param layer feature layer that the input method retrieves data from
	 * @param path path specifying the layer to use
	 * @throws java.io.IOException if the input method cannot be initialized
	 */
	public ArcIMSFeatureLayerInputMethod(ArcIMSLinkFile layerGroupFile,
										 FeatureLayer layer,
										 List path)
	  throws IOException {
		super(layerGroupFile);
		initialize(layer, path);
	}

	/**
	 * Constructs an input method that reads layer data from the specified feature layer.
	 * @param layer feature layer that the input method retrieves data from
	 * @param path path specifying the layer to use
	 * @throws java.io.IOException if the input method cannot be initialized
	 */
	public ArcIMSFeatureLayerInputMethod(FeatureLayer layer, List path)
	  throws IOException {
		// The display name is "layer (dataset)". For example, layer Roads in dataset streets gives
		// "Roads (streets)".
		super(
		  new StringBuffer()
		   .append(layer.getName())
		   .append(" (")
		   .append(layer.getDataset().getName())
		   .append(")")
		   .toString()
		  );
		initialize(layer, path);
	}
	
	/**
	 * Common initialization method.
	 */
	private void initialize(FeatureLayer layer, List path) throws IOException {
		_in = layer;
		
		BaseQueryFilter query = new BaseQueryFilter();
		// All fields are requested, including the shape field, with caching off. The single cursor
		// opened here is consumed by nextRecord and is only disposed in close.
		query.setSubFields(_in.getFeatureClass().getFields());
		query.setUseCache(false);
		_cursor = _in.search(query);
		_path = path;
		
		//set extents
		_builder = 
		  new MapObjectsFeatureBuilder(
			_in.getFeatureClass().getCoordinateSystem());
		// The layer extent is converted through the same builder, using the feature class
		// coordinate system, that nextRecord uses for geometries.
		setExtents(_builder.buildRect(_in.getExtent()));
	}

	
	/************************************************************************
	 * Methods: ArcIMSLayerInputMethod interface
	 ***********************************************************************/
	
	public List getPath() {
		return _path;
	}
	
	public Element marshal(Element parent) {
		// Feature layers persist nothing beyond the path, so the parent is returned unchanged.
		return parent;
	}


	/************************************************************************
	 * Methods: AbstractLayerInputMethod interface
	 ***********************************************************************/
	
	public void close() {
		super.close();
		_cursor.dispose();
	}


	/************************************************************************
	 * Methods: DatabaseLayerInputMethod interface
	 ***********************************************************************/
	
	public int getFieldCount() {
		// Shape fields are not counted, so field indices seen by callers cover attribute fields
		// only.
		int nfields = 0;
		Fields fields = _in.getFeatureClass().getFields();
		for (int i=0; i<fields.size(); i++)
			if (fields.getField(i).isShape()) continue;
			else nfields++;
		return nfields;
	}

	protected FieldInformation getFieldInformationInternal(int fieldIndex) {
		Fields fields = _in.getFeatureClass().getFields();
		// field starts at -1 and increases only for non-shape fields, so it holds the index among
		// attribute fields. With fields [Shape, Name, Pop], index 0 matches Name at i=1.
		for (int i=0, field=-1; i<fields.size(); i++) {
			Field f = fields.getField(i);
			if (!f.isShape()) field++;
			if (field == fieldIndex) {
				// The checks run in the order boolean, numeric, time. Any other field type is
				// treated as STRING.
				FieldType type = FieldType.STRING;
				if (f.isBoolean()) type = FieldType.BOOLEAN;
				else if (f.isNumeric()) type = FieldType.NUMBER;
				else if (f.isTime() || f.isTimeStamp()) type = FieldType.DATE_TIME;
				return
				  new FieldInformationImpl(f.getName(), type);
			}
		}
		
		// Reached when fieldIndex is at or past the number of attribute fields.
		throw new
		  IndexOutOfBoundsException("field "+fieldIndex+" not found");
	}


	/************************************************************************
	 * Methods: ShapeLayerInputMethod interface
	 ***********************************************************************/
	
	public ShapeType getShapeType() {
		//feature types: 0 = point, 1 = polyline, 2 = polygon
		switch (_in.getFeatureClass().getFeatureType()) {
		  case 0:
		  	return ShapeType.POINT;
		  case 1:
		  	return ShapeType.POLYLINE;
		  case 2:
		  	return ShapeType.POLYGON;
		  default:
		  	// Any feature type other than 0, 1 or 2 is rejected.
		  	throw new IllegalStateException("invalid feature type "+_in.getFeatureClass().getFeatureType());
		}
	}
	
	public int getRecordCount() {
		// No count is computed. Callers read until hasMoreRecords returns false.
		return -1;
	}
	
	public boolean hasMoreRecords() throws IOException {
		return _cursor.hasMore();
	}
	
	public ShapeRecord nextRecord() throws IOException {
		Feature feature = (Feature)_cursor.next();
		MapFeature shape = _builder.buildMapFeature(feature.getGeometry());
		
		Fields fields = feature.getFields();
		// Values are added in field order and shape fields are skipped the same way as in
		// getFieldInformationInternal, so data index i matches field information i.
		List data = new MyArrayList(fields.size());
		for (int j=0; j<fields.size(); j++) {
			Field field = fields.getField(j);
			if (field.isShape()) continue;

			if (field.isBoolean() || field.isNumeric())
				data.add(feature.getValue(j));
			else if (field.isTime() || field.isTimeStamp()) {
				// Time values are wrapped as DATE_TIME DateValues. A null time stays null.
				Date date = (Date)feature.getValue(j);
				if (date != null)
					data.add(new DateValue(date, DateValue.DATE_TIME));
				else
					data.add(null);
			} else {
				// Other fields are read through their display value, and the literal "<<null>>"
				// display string is stored as null.
				String value = feature.getDisplayValue(j);
				if ("<<null>>".equals(value)) data.add(null);
				else data.add(value);
			}
		}
		
		return new ShapeRecord(shape, data);
	}

	/**
	 * Listeners are ignored, and this input method fires no record events.
	 */
	public void addRecordInputListener(RecordInputListener listener) {}
	public void removeRecordInputListener(RecordInputListener listener) {}

}
