package edu.sydario.myworld.database.io;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.layer.io.shapefile.DBaseFileWriter;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.MyArrayList;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class embodies a data export function to export data into a dBASE file.
 */
public final class DBaseDataExporter extends DataExporter
{
	/**
	 * Allocates a new DBaseDataExporter.
	 *
	 * @param file the file to export to
	 */
	public DBaseDataExporter(File file)
	{
		super(file);
	}

	/**
	 * Export the specified database field values to this data file.
	 *
	 * @param database the database containing the values to be exported
	 * @param fieldIndices the indices of fields whose values are to be
	 *		exported
	 * @param recordIndices the indices of records whose values are to be
	 *		exported
	 * @throws IOException if an exception occurs while writing the data file
	 */
	public void export(Database database, IntegerCollection fieldIndices,
			IntegerCollection recordIndices) throws IOException
	{
		DBaseFileWriter writer = new DBaseFileWriter(new RandomAccessFile(
			_file, "rw"), database, fieldIndices);
		try
		{
		MyArrayList values = new MyArrayList(database.getFieldCount());
		for (int record = 0 ; record < recordIndices.size() ; record++)
		{
			values.clear();
			for (int field = 0 ; field < fieldIndices.size() ; field++)
				values.add(database.getValue(fieldIndices.get(field), recordIndices.get(
					record)));
			writer.writeRecord(values);
		}
		}
		finally
		{
			writer.close();
		}
	}
}
