package edu.sydario.myworld.database.io;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.layer.io.shapefile.DBaseFileReader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class embodies a data import function that imports data from a dBASE file.
 */
public final class DBaseDataImporter extends DataImporter
{
	private RandomAccessFile _file;
	private DBaseFileReader _dbf;
	private String[] _fieldNames;
	private FieldType[] _realFieldTypes;
	private FieldType[] _effectiveFieldTypes;

	/**
	 * Allocates a new DBaseDataImporter.
	 *
	 * @param file the dBASE file to import data from
	 * @throws IOException if an exception occurs reading the dBASE file
	 */
	public DBaseDataImporter(File file) throws IOException
	{
		super(file);
		_file = new RandomAccessFile(file, "r");
		_dbf = new DBaseFileReader(_file);
		_fieldNames = null;
		_realFieldTypes = null;
		_effectiveFieldTypes = null;
	}

	/**
	 * Obtains the field types from the file.  The effective types start out
	 * as a copy of the real types.
	 */
	private void readFieldTypes()
	{
		_realFieldTypes = new FieldType[_dbf.getFieldCount()];
		for (int i = 0 ; i < _realFieldTypes.length ; i++)
			_realFieldTypes[i] = _dbf.getFieldType(i);
		_effectiveFieldTypes = new FieldType[_realFieldTypes.length];
		System.arraycopy(_realFieldTypes, 0, _effectiveFieldTypes, 0, _realFieldTypes.length);
	}

	/**
	 * Returns the list of names of fields in the file.
	 */
	public String[] getFieldNames()
	{
		if (_fieldNames == null)
		{
			_fieldNames = new String[_dbf.getFieldCount()];
			for (int i = 0 ; i < _fieldNames.length ; i++)
				_fieldNames[i] = _dbf.getFieldName(i);
		}
		return _fieldNames;
	}

	/**
	 * Specifies the type of the specified field.
	 *
	 * @param fieldIndex the index of the field whose type is being specified
	 * @param fieldType the type of the specified field
	 */
	public void setFieldType(int fieldIndex, FieldType fieldType)
	{
		if (_effectiveFieldTypes == null)
			readFieldTypes();
		_effectiveFieldTypes[fieldIndex] = fieldType;
	}

	/**
	 * Imports the specified database.
	 *
	 * @return the resulting database
	 * @throws IOException if an exception occurs while reading the dBASE
	 *		file
	 */
	public Database getDatabase() throws IOException
	{
		if (_fieldNames == null)
			getFieldNames();
		if (_realFieldTypes == null)
			readFieldTypes();
		ImportedDatabase imported = new ImportedDatabase();
		for (int i = 0 ; i < _fieldNames.length ; i++)
		{
			FieldInformationImpl info = new FieldInformationImpl(_fieldNames[i], _realFieldTypes[i]);
			info.setEffectiveType(_effectiveFieldTypes[i]);
			imported._fields.add(info);
		}
		try
		{
			int recordCount = _dbf.getRecordCount();
			for (int i = 0 ; i < recordCount ; i++)
				imported._records.add(_dbf.getRecord(i));
		}
		finally
		{
			_file.close();
		}
		return imported;
	}
}
