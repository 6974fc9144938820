package edu.sydario.myworld.database.io;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.layer.io.text.TextDataFileWriter;
import edu.sydario.myworld.util.IntegerCollection;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * This class embodies a data export function to export data into a text file.
 */
public final class TextDataExporter extends DataExporter
{
	private char _delimiter;
	private boolean _transpose;

	/**
	 * Allocates a new TextDataExporter.
	 *
	 * @param file the file to export to
	 * @param delimiter the delimiter to use to delimit data
	 * @param transpose should transpose data
	 */
	public TextDataExporter(File file, char delimiter, boolean transpose)
	{
		super(file);
		_delimiter = delimiter;
		_transpose = transpose;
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
		BufferedWriter writer = new BufferedWriter(new FileWriter(_file));
		try
		{
		if (_transpose)
		{
			for (int i = 0 ; i < fieldIndices.size() ; i++)
			{
				for (int j = 0 ; j < recordIndices.size() ; j++)
				{
					if (j > 0)
						writer.write(_delimiter);
					TextDataFileWriter.writeDatum(database.getValue(fieldIndices.get(i), recordIndices.get(
						j)), writer, _delimiter);
				}
				writer.newLine();
			}
		}
		else
		{
			for (int i = 0 ; i < fieldIndices.size() ; i++)
			{
				if (i > 0)
					writer.write(_delimiter);
				TextDataFileWriter.writeDatum(database.getFieldInformation(fieldIndices.get(i)).
					getName(), writer, _delimiter);
			}
			writer.newLine();

			for (int i = 0 ; i < recordIndices.size() ; i++)
			{
				for (int j = 0 ; j < fieldIndices.size() ; j++)
				{
					if (j > 0)
						writer.write(_delimiter);
					TextDataFileWriter.writeDatum(database.getValue(fieldIndices.get(j), recordIndices.
						get(i)), writer, _delimiter);
				}
				writer.newLine();
			}
		}
		}
		finally
		{
			writer.close();
		}
	}
}
