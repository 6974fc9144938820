// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// the features of a layer, fetched page by page with ArcXML GET_FEATURES requests.
package com.esri.mo2.data.feat;

import com.esri.mo2.client.aims.ArcIms4Connection;
import com.esri.mo2.cs.geom.FeatureGeometry;
import com.esri.mo2.cs.geom.MultiPoint;
import com.esri.mo2.cs.geom.Path;
import com.esri.mo2.cs.geom.Point;
import com.esri.mo2.cs.geom.PointCollection;
import com.esri.mo2.cs.geom.Polygon;
import com.esri.mo2.cs.geom.Polyline;
import com.esri.mo2.cs.geom.Ring;

import java.io.IOException;
import java.sql.Types;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.jdom.Element;

public class Cursor {

	/** Features asked for in one request. */
	private static final int PAGE_SIZE = 500;

	private final ArcIms4Connection _connection;
	private final String _service;
	private final String _layerId;
	private final Fields _fields;

	private final LinkedList _page = new LinkedList();
	private int _nextRecord = 1;
	private boolean _serverHasMore = true;

	public Cursor(ArcIms4Connection connection, String service, String layerId, Fields fields) {
		_connection = connection;
		_service = service;
		_layerId = layerId;
		_fields = fields;
	}

	public boolean hasMore() throws IOException {
		if (_page.isEmpty() && _serverHasMore) fetch();
		return !_page.isEmpty();
	}

	public Object next() throws IOException {
		if (!hasMore()) throw new NoSuchElementException("no more features");
		return _page.removeFirst();
	}

	public void dispose() {
		_page.clear();
		_serverHasMore = false;
	}

	private void fetch() throws IOException {
		StringBuffer subfields = new StringBuffer();
		for (int i = 0; i < _fields.size(); i++)
			subfields.append(i == 0 ? "" : " ").append(_fields.getField(i).getName());

		Element query = new Element("GET_FEATURES")
		  .setAttribute("outputmode", "newxml")
		  .setAttribute("geometry", "true")
		  .setAttribute("envelope", "false")
		  .setAttribute("beginrecord", Integer.toString(_nextRecord))
		  .setAttribute("featurelimit", Integer.toString(PAGE_SIZE));
		query.addContent(new Element("LAYER").setAttribute("id", _layerId));
		query.addContent(new Element("SPATIALQUERY").setAttribute("subfields", subfields.toString()));
		Element document = new Element("ARCXML").setAttribute("version", "1.1");
		document.addContent(new Element("REQUEST").addContent(query));

		Element features = _connection.send(_service, document).getChild("FEATURES");
		if (features == null) throw new IOException("no FEATURES in the response of " + _service);
		List list = features.getChildren("FEATURE");
		for (int i = 0; i < list.size(); i++)
			_page.add(readFeature((Element) list.get(i)));
		_nextRecord += list.size();
		Element count = features.getChild("FEATURECOUNT");
		_serverHasMore = list.size() > 0 && count != null
		  && "true".equalsIgnoreCase(count.getAttributeValue("hasmore"));
	}

	private Feature readFeature(Element feature) throws IOException {
		Object[] values = new Object[_fields.size()];
		Element fields = feature.getChild("FIELDS");
		List list = fields == null ? new LinkedList() : fields.getChildren("FIELD");
		for (int i = 0; i < list.size(); i++) {
			Element field = (Element) list.get(i);
			for (int j = 0; j < _fields.size(); j++)
				if (_fields.getField(j).getName().equals(field.getAttributeValue("name")))
					values[j] = readValue(_fields.getField(j), field.getAttributeValue("value"));
		}

		FeatureGeometry geometry = null;
		List children = feature.getChildren();
		for (int i = 0; i < children.size() && geometry == null; i++)
			geometry = readGeometry((Element) children.get(i));
		return new Feature(_fields, values, geometry);
	}

	private static Object readValue(Field field, String text) throws IOException {
		if (text == null) return null;
		if (text.length() == 0
			&& (field.isNumeric() || field.isBoolean() || field.isTime() || field.isTimeStamp()))
			return null;
		try {
			if (field.isBoolean()) return Boolean.valueOf(text.equals("1") || text.equalsIgnoreCase("true"));
			if (field.isTime() || field.isTimeStamp()) return new Date(Long.parseLong(text.trim()));
			switch (field.getType()) {
			  case Field.ID: case Types.TINYINT: case Types.INTEGER: case Types.SMALLINT:
				return Integer.valueOf(text.trim());
			  case Types.BIGINT:
				return Long.valueOf(text.trim());
			  default:
				if (field.isNumeric()) return Double.valueOf(text.trim());
				return text;
			}
		} catch (NumberFormatException ex) {
			throw new IOException("invalid value '" + text + "' of field " + field.getName());
		}
	}

	/** Reads a POINT, MULTIPOINT, POLYLINE or POLYGON element; null for any other element. */
	private static FeatureGeometry readGeometry(Element e) throws IOException {
		String name = e.getName();
		if (name.equals("POINT")) {
			PointCollection points = readPoints(e);
			return new Point(points.getXAt(0), points.getYAt(0));
		}
		if (name.equals("MULTIPOINT")) return new MultiPoint(readPoints(e));
		if (name.equals("POLYLINE")) {
			List paths = e.getChildren("PATH");
			Path[] result = new Path[paths.size()];
			for (int i = 0; i < result.length; i++)
				result[i] = new Path(readPoints((Element) paths.get(i)));
			return new Polyline(result);
		}
		if (name.equals("POLYGON")) {
			List rings = new LinkedList();
			List list = e.getChildren("RING");
			for (int i = 0; i < list.size(); i++) {
				Element ring = (Element) list.get(i);
				rings.add(new Ring(readPoints(ring)));
				List holes = ring.getChildren("HOLE");
				for (int j = 0; j < holes.size(); j++)
					rings.add(new Ring(readPoints((Element) holes.get(j))));
			}
			return new Polygon((Ring[]) rings.toArray(new Ring[rings.size()]));
		}
		return null;
	}

	/** Reads "x y;x y" COORDS, POINT children or x/y attributes. */
	private static PointCollection readPoints(Element e) throws IOException {
		try {
			String coords = e.getChildTextTrim("COORDS");
			if (coords != null) {
				String[] pairs = coords.split(";");
				double[] x = new double[pairs.length], y = new double[pairs.length];
				for (int i = 0; i < pairs.length; i++) {
					String[] xy = pairs[i].trim().split("\\s+");
					x[i] = Double.parseDouble(xy[0]);
					y[i] = Double.parseDouble(xy[1]);
				}
				return new PointCollection(x, y);
			}
			if (e.getAttribute("x") != null)
				return new PointCollection(
				  new double[] {Double.parseDouble(e.getAttributeValue("x"))},
				  new double[] {Double.parseDouble(e.getAttributeValue("y"))});
			List points = e.getChildren("POINT");
			double[] x = new double[points.size()], y = new double[points.size()];
			for (int i = 0; i < x.length; i++) {
				Element p = (Element) points.get(i);
				x[i] = Double.parseDouble(p.getAttributeValue("x"));
				y[i] = Double.parseDouble(p.getAttributeValue("y"));
			}
			return new PointCollection(x, y);
		} catch (RuntimeException ex) {
			throw new IOException("invalid coordinates in " + e.getName());
		}
	}

}
