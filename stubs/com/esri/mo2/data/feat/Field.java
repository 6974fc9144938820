// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// a field of an ArcXML FCLASS, typed by its JDBC-style code.
package com.esri.mo2.data.feat;

public class Field {

	public static final int SHAPE = -98;
	public static final int ID = -99;

	private final String _name;
	private final int _type;

	public Field(String name, int type) {
		_name = name;
		_type = type;
	}

	public String getName() {
		return _name;
	}

	public int getType() {
		return _type;
	}

	public boolean isShape() {
		return _type == SHAPE;
	}

	public boolean isBoolean() {
		return _type == -7 || _type == 16;
	}

	public boolean isNumeric() {
		switch (_type) {
		  case ID: case -6: case -5: case 2: case 3: case 4: case 5: case 6: case 7: case 8:
			return true;
		  default:
			return false;
		}
	}

	public boolean isTime() {
		return _type == 92;
	}

	public boolean isTimeStamp() {
		return _type == 91 || _type == 93;
	}

}
