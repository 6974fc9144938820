package edu.sydario.myworld.database.io;

import edu.sydario.myworld.database.AbstractDatabase;
import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.event.DatabaseEvent;
import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.layer.io.shapefile.Shapefile;
import edu.sydario.myworld.layer.io.text.TextDataFile;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.window.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * This class embodies a data import function.  It is customized for the
 * different file formats that it can read from.
 */
public abstract class DataImporter
{
	/**
	 * The file to import data from.
	 */
	protected final File _file;

	/**
	 * An in-memory implementation of Database holding the imported fields
	 * and records, which allows writing.
	 */
	protected static class ImportedDatabase extends AbstractDatabase
	{
		protected List _fields;
		protected List _records;

		protected ImportedDatabase()
		{
			_fields = new MyArrayList();
			_records = new MyArrayList();
		}

		public int getFieldCount()
		{
			return _fields.size();
		}

		public FieldInformation getFieldInformation(int index)
		{
			return (FieldInformation)_fields.get(index);
		}

		public void setFieldInformation(int index, FieldInformation field)
		{
			_fields.set(index, field);
			_databaseSupport.fireFieldChanged(DatabaseEvent.UPDATE, index);
		}

		public int getFieldIndex(Object field)
		{
			return _fields.indexOf(field);
		}

		public int addField(FieldInformation field)
		{
			int newIndex = _fields.size();
			_fields.add(field);
			_databaseSupport.fireFieldChanged(DatabaseEvent.INSERT, newIndex);
			return newIndex;
		}

		public FieldInformation deleteField(int index)
		{
			FieldInformation deleted = (FieldInformation)_fields.remove(index);
			for (int i = 0 ; i < _records.size() ; i++)
				((List)_records.get(i)).remove(index);
			_databaseSupport.fireFieldChanged(DatabaseEvent.DELETE, index);
			return deleted;
		}

		public int getRecordCount()
		{
			return _records.size();
		}

		public Object getValue(int fieldIndex, int recordIndex)
		{
			return ((FieldInformation)_fields.get(fieldIndex)).coerce(((List)_records.get(
				recordIndex)).get(fieldIndex));
		}

		public boolean allowSetValue(int fieldIndex, int recordIndex)
		{
			return true;
		}

		public void setValue(int fieldIndex, int recordIndex, Object value)
		{
			((List)_records.get(recordIndex)).set(fieldIndex, value);
			_databaseSupport.fireRecordChanged(DatabaseEvent.UPDATE,
				recordIndex, fieldIndex);
		}
	}

	/**
	 * Performs a data import function by prompting the user for a source
	 * file and a format.
	 *
	 * @param title the title to display on the import file dialog
	 * @return a data import function, or null if the user cancels the action
	 */
	public static DataImporter importData(String title)
	{
		File file = AbstractFileManager.getInstance().getFile(title,
			new AbstractFileFilter[] { Shapefile.DBASE_FILE_FILTER, TextDataFile.CSV_FILE_FILTER,
				TextDataFile.TSV_FILE_FILTER }, false);
		if (file != null)
		{
			try
			{
				if (TextDataFile.CSV_FILE_FILTER.acceptStrict(file) ||
					TextDataFile.TSV_FILE_FILTER.acceptStrict(file))
				{
					char[] delimiters = TextDataFile.CSV_FILE_FILTER.acceptStrict(file) ?
						new char[] { ',' } : new char[] { '\t' };

					// Read the first line and ask the user whether it holds
					// the field names.
					BufferedReader reader = new BufferedReader(FileUtils.createReader(file));
					String firstLine = reader.readLine();
					reader.close();
					if (firstLine != null && firstLine.length() > 128)
						firstLine = firstLine.substring(0, 127) + "...";
					String[] options = {
						I18n.getString("database.io.import.firstlinedialog.button.fieldnames"),
						I18n.getString("database.io.import.firstlinedialog.button.firstdataline") };
					int result = WindowManager.getInstance().showOptionDialog(I18n.getString(
						"database.io.import.firstlinedialog.message", firstLine), title,
						JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
						options[0]);
					if (result == 0)
						return new TextDataImporter(file, delimiters, true);
					else if (result == 1)
						return new TextDataImporter(file, delimiters, false);
					else
						return null;
				}
				else
					return new DBaseDataImporter(file);
			}
			catch (IOException e)
			{
				ErrorReporter.getInstance().reportFileReadException(I18n.getString(
					"error.action.reading.layer"), file, e);
				return null;
			}
		}
		else
			return null;
	}

	/**
	 * Allocates a new DataImporter.
	 *
	 * @param file the file to import data from
	 */
	public DataImporter(File file)
	{
		_file = file;
	}

	/**
	 * Returns the list of names of fields in the file.
	 */
	public abstract String[] getFieldNames();

	/**
	 * Specifies the type of the specified field.
	 *
	 * @param fieldIndex the index of the field whose type is being specified
	 * @param fieldType the type of the specified field
	 */
	public abstract void setFieldType(int fieldIndex, FieldType fieldType);

	/**
	 * Imports the specified database.
	 *
	 * @throws IOException if an exception occurs while reading the data file
	 */
	public abstract Database getDatabase() throws IOException;

	/**
	 * Return the string representation of this data file (which is the name
	 * of the file).
	 */
	public String toString()
	{
		return _file.toString();
	}
}
