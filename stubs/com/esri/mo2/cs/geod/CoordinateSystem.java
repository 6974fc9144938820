// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// a coordinate system read from the id or the well-known text that an ArcXML FEATURECOORDSYS gives.
// A system that is neither geographic nor projected cannot convert coordinates.
package com.esri.mo2.cs.geod;

import com.esri.mo2.cs.proj.LatLonProjection;
import com.esri.mo2.cs.proj.TransverseMercator;

import java.util.ArrayList;
import java.util.List;

public class CoordinateSystem {

	/** Text of the geographic system with id 4326. */
	private static final String WGS_1984 =
	  "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],"
	  + "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";

	private final String _peString;

	protected CoordinateSystem(String peString) {
		_peString = peString;
	}

	/** The well-known text of the system, or its id when the server gave only an id. */
	public String getPECoordSysString() {
		return _peString;
	}

	/**
	 * Converts a point of this system in place to longitude (x) and latitude (y) in radians.
	 */
	public void toGeographic(Point3D point) throws CalculationException {
		throw new CalculationException("unknown coordinate system '" + _peString + "'");
	}

	/**
	 * Reads a coordinate system from an id or a well-known text (GEOGCS or PROJCS).
	 */
	public static CoordinateSystem create(String id, String text) {
		if ((text == null || text.length() == 0) && "4326".equals(id)) text = WGS_1984;
		if (text == null || text.length() == 0) return new CoordinateSystem(id);
		try {
			Node node = new Parser(text).node();
			if (node.name.equalsIgnoreCase("GEOGCS")) return geographic(text, node);
			if (node.name.equalsIgnoreCase("PROJCS")) return projected(text, node);
		} catch (RuntimeException ex) {
			//malformed text: an unknown system
		}
		return new CoordinateSystem(text);
	}

	private static GeographicCoordinateSystem geographic(String text, Node gcs) {
		Node spheroid = gcs.child("DATUM").child("SPHEROID");
		Ellipsoid ellipsoid =
		  new Ellipsoid(spheroid.string(0), spheroid.number(1), spheroid.number(2));
		Unit unit = unit(gcs.child("UNIT"));
		Node primem = gcs.child("PRIMEM");
		PrimeMeridian pm =
		  new PrimeMeridian(primem == null ? 0 : primem.number(1) * unit.getFactor());
		return new GeographicCoordinateSystem(text, ellipsoid, pm, unit);
	}

	private static ReferencedCoordinateSystem projected(String text, Node projcs) {
		GeographicCoordinateSystem gcs = geographic(null, projcs.child("GEOGCS"));
		double angle = gcs.getUnit().getFactor();
		Unit unit = unit(projcs.child("UNIT"));

		List names = new ArrayList();
		List values = new ArrayList();
		for (int i = 0; i < Projection.STANDARD_PARAMETERS.length; i++) {
			names.add(Projection.STANDARD_PARAMETERS[i]);
			values.add(new Double(i == 4 ? 1 : 0));
		}
		for (int i = 0; i < projcs.args.size(); i++) {
			Object arg = projcs.args.get(i);
			if (!(arg instanceof Node) || !((Node) arg).name.equalsIgnoreCase("PARAMETER")) continue;
			Node p = (Node) arg;
			String name = p.string(0);
			double value = p.number(1);
			String lower = name.toLowerCase();
			if (lower.indexOf("meridian") >= 0 || lower.indexOf("latitude") >= 0
				|| lower.indexOf("longitude") >= 0 || lower.indexOf("parallel") >= 0
				|| lower.indexOf("azimuth") >= 0)
				value *= angle;
			int index = indexOfIgnoreCase(names, name);
			if (index < 0) {
				names.add(name);
				values.add(new Double(value));
			} else values.set(index, new Double(value));
		}
		String[] nameArray = (String[]) names.toArray(new String[names.size()]);
		double[] valueArray = new double[values.size()];
		for (int i = 0; i < valueArray.length; i++)
			valueArray[i] = ((Double) values.get(i)).doubleValue();

		String method = projcs.child("PROJECTION").string(0);
		Projection projection;
		if (method.equalsIgnoreCase("Transverse_Mercator") || method.equalsIgnoreCase("Gauss_Kruger"))
			projection = new TransverseMercator(method, gcs.getEllipsoid(), gcs.getPrimeMeridian(),
			  nameArray, valueArray);
		else if (method.equalsIgnoreCase("Lat_Long"))
			projection = new LatLonProjection(method, gcs.getEllipsoid(), gcs.getPrimeMeridian(),
			  nameArray, valueArray);
		else
			projection = new Projection(method, gcs.getEllipsoid(), gcs.getPrimeMeridian(),
			  nameArray, valueArray);
		return new ReferencedCoordinateSystem(text, projection, unit);
	}

	private static int indexOfIgnoreCase(List names, String name) {
		for (int i = 0; i < names.size(); i++)
			if (((String) names.get(i)).equalsIgnoreCase(name)) return i;
		return -1;
	}

	private static Unit unit(Node unit) {
		return new Unit(unit.string(0), unit.number(1));
	}

	/** One KEYWORD[arg, ...] of a well-known text. */
	private static class Node {
		String name;
		List args = new ArrayList();

		Node child(String childName) {
			for (int i = 0; i < args.size(); i++)
				if (args.get(i) instanceof Node && ((Node) args.get(i)).name.equalsIgnoreCase(childName))
					return (Node) args.get(i);
			return null;
		}

		String string(int i) {
			return args.get(i).toString();
		}

		double number(int i) {
			return Double.parseDouble(args.get(i).toString());
		}
	}

	/** Reads a well-known text into nodes. */
	private static class Parser {
		private final String _text;
		private int _pos;

		Parser(String text) {
			_text = text;
		}

		Node node() {
			Node node = new Node();
			node.name = word();
			skipSpace();
			char open = _text.charAt(_pos++);
			if (open != '[' && open != '(') throw new IllegalArgumentException("'[' expected at " + _pos);
			while (true) {
				skipSpace();
				char c = _text.charAt(_pos);
				if (c == '"') {
					int end = _text.indexOf('"', _pos + 1);
					node.args.add(_text.substring(_pos + 1, end));
					_pos = end + 1;
				} else {
					int start = _pos;
					String word = word();
					skipSpace();
					if (_pos < _text.length() && (_text.charAt(_pos) == '[' || _text.charAt(_pos) == '(')) {
						_pos = start;
						node.args.add(node());
					} else node.args.add(word);
				}
				skipSpace();
				c = _text.charAt(_pos++);
				if (c == ']' || c == ')') return node;
				if (c != ',') throw new IllegalArgumentException("',' expected at " + _pos);
			}
		}

		private String word() {
			skipSpace();
			int start = _pos;
			while (_pos < _text.length() && "[](),\"".indexOf(_text.charAt(_pos)) < 0) _pos++;
			return _text.substring(start, _pos).trim();
		}

		private void skipSpace() {
			while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos))) _pos++;
		}
	}

}
