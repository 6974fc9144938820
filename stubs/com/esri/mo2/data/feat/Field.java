// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// a field of an ArcXML FCLASS, typed by its JDBC-style code.
package com.esri.mo2.data.feat;

import java.sql.Types;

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
		return _type == Types.BIT || _type == Types.BOOLEAN;
	}

	public boolean isNumeric() {
		switch (_type) {
		  case ID: case Types.TINYINT: case Types.BIGINT: case Types.NUMERIC: case Types.DECIMAL:
		  case Types.INTEGER: case Types.SMALLINT: case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
			return true;
		  default:
			return false;
		}
	}

	public boolean isTime() {
		return _type == Types.TIME;
	}

	public boolean isTimeStamp() {
		return _type == Types.DATE || _type == Types.TIMESTAMP;
	}

}
