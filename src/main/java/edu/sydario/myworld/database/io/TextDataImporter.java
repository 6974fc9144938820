package edu.sydario.myworld.database.io;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformationImpl;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.LineParser;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;

/**
 * This class embodies a data import function that imports data from a text file.
 */
public final class TextDataImporter extends DataImporter
{
	private LineParser _parser;
	private boolean _firstLineIsFieldNames;
	private String[] _fieldNames;
	private FieldType[] _fieldTypes;

	/**
	 * Allocates a new TextDataImporter.
	 *
	 * @param file the text file to import data from
	 * @param delimiters a list of field delimiter characters
	 * @throws IOException if an exception occurs reading the text file
	 */
	public TextDataImporter(File file, char[] delimiters)
			throws IOException
	{
		this(file, delimiters, true);
	}

	/**
	 * Allocates a new TextDataImporter, specifying whether the first line in
	 * the input file contains the field names.
	 *
	 * @param file the text file to import data from
	 * @param delimiters a list of field delimiter characters
	 * @param firstLineIsFieldNames true if the first line in the file contains
	 *		the field names, false otherwise
	 * @throws IOException if an exception occurs reading the text file
	 */
	public TextDataImporter(File file, char[] delimiters, boolean firstLineIsFieldNames)
			throws IOException
	{
		super(file);
		_parser = new LineParser(delimiters);
		_firstLineIsFieldNames = firstLineIsFieldNames;
		_fieldNames = null;
		_fieldTypes = null;
	}

	/**
	 * Determines the field types for the file.
	 */
	private void readFieldTypes()
	{
		try
		{
			String[] fieldNames = getFieldNames();
			LineNumberReader reader = new LineNumberReader(FileUtils.createReader(_file));
			try
			{
				if (_firstLineIsFieldNames)
					reader.readLine();
				_fieldTypes = _parser.parseTypes(reader, fieldNames.length);
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
			ErrorReporter.getInstance().reportFileReadException(I18n.getString(
				"error.action.reading.text"), _file, e);
		}
	}

	/**
	 * Returns the list of names of fields in the file.
	 */
	public String[] getFieldNames()
	{
		if (_fieldNames == null)
		{
			try
			{
				LineNumberReader reader = new LineNumberReader(FileUtils.createReader(_file));
				String line = null;
				try
				{
					line = reader.readLine();
				}
				finally
				{
					reader.close();
				}
				if (line == null)
					_fieldNames = new String[0];
				else
				{
					String[] firstLine = _parser.parseStrings(line);
					if (_firstLineIsFieldNames)
						_fieldNames = firstLine;
					else
					{
						_fieldNames = new String[firstLine.length];
						for (int i = 0 ; i < firstLine.length ; i++)
							_fieldNames[i] = I18n.getString("database.io.import.defaultcolumnname", new Integer(
								i + 1));
					}
				}
			}
			catch (IOException e)
			{
				ErrorReporter.getInstance().reportFileReadException(I18n.getString(
					"error.action.reading.text"), _file, e);
			}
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
		if (_fieldTypes == null)
			readFieldTypes();
		if (_fieldTypes == null)
			return;
		_fieldTypes[fieldIndex] = fieldType;
	}

	/**
	 * Imports the specified database.
	 *
	 * @return the resulting database
	 */
	public Database getDatabase()
	{
		try
		{
			if (_fieldNames == null)
				getFieldNames();
			if (_fieldTypes == null)
				readFieldTypes();
			if (_fieldTypes == null)
				return null;
			LineNumberReader reader = new LineNumberReader(FileUtils.createReader(_file));
			ImportedDatabase database = new ImportedDatabase();
			for (int i = 0 ; i < _fieldNames.length ; i++)
				database._fields.add(new FieldInformationImpl(_fieldNames[i], _fieldTypes[i]));
			try
			{
				if (_firstLineIsFieldNames)
					reader.readLine();
				String line;
				while ((line = reader.readLine()) != null)
					database._records.add(_parser.parseValues(line, _fieldTypes));
			}
			catch (IOException e)
			{
				ErrorReporter.getInstance().reportFileReadException(I18n.getString(
					"error.action.reading.text"), _file, e);
				return null;
			}
			finally
			{
				reader.close();
			}
			return database;
		}
		catch (IOException e)
		{
			ErrorReporter.getInstance().reportFileReadException(I18n.getString(
				"error.action.reading.text"), _file, e);
			return null;
		}
	}
}
