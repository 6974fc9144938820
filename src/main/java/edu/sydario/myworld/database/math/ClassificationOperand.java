/*
 * Supplies string values to an expression by reading one database field for each row and
 * translating each raw value through a data map.
 */
package edu.sydario.myworld.database.math;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.maps.DataMap;

public final class ClassificationOperand implements StringOperand {

	private Database _database;

	private int _fieldIndex;

	private DataMap _dataMap;

	public ClassificationOperand(Database database, int field, DataMap map) {
		_database = database;
		_fieldIndex = field;
		_dataMap = map;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLongDescription() {
		return "";
	}

	/**
	 * {@inheritDoc}
	 */
	public String getShortDescription() {
		return "";
	}

	/**
	 * {@inheritDoc}
	 */
	public String getValue(int row) {
		// The map's result is cast to String, so a mapped value of any other type makes this throw
		// ClassCastException.
		return (String) _dataMap.mapDatum(_database.getValue(_fieldIndex, row));
	}
}
