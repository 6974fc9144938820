package edu.sydario.myworld.layer.grid;

import edu.sydario.myworld.layer.io.AbstractLayerDataFile;
import edu.sydario.myworld.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

/**
 * 	A general class for data files living in a specific directory,
 * 	where each file in this directory is a grid for this layer.
 */

public abstract class AbstractGridDataFile extends AbstractLayerDataFile {

	/**
	 *	The pattern used for generating the file names of the individual grid files.
	 */
	private static final NumberFormat FIELD_NUMBER_FORMAT =
		new DecimalFormat("000");

	/**
	 *	The grids making up this data file, in index order.
	 */
	private File[]		_gridFiles;

	/**
	 * Grids are sorted by file name, so index order follows the "000" prefix that
	 * maybeCreateGridFile writes. This holds only up to 999 grids, while the prefix keeps three
	 * digits. A null listing becomes an empty array, so getGridCount returns 0.
	 */
	protected AbstractGridDataFile(File directory) {
		super(directory);
		_gridFiles = listGrids();
		if (_gridFiles == null) _gridFiles = new File[0];
		Arrays.sort(_gridFiles);
	}

	/**
	 * May return null, which the constructor treats as no grids. The order returned does not
	 * matter because the constructor sorts it.
	 */
	protected abstract File[] listGrids();

	/**
	 *	Return the number of grids committed to this data file.
	 */
	public int getGridCount() {
		return _gridFiles.length;
	}

	/**
	 *	Return the name of the indexed grid, which is the name
	 *	of its file, or an empty string if it has no file yet.
	 */
	public String getGridName(int index) {
		// Entries stay null after prepareToWrite until a writer or read-write file is first
		// requested for that index.
		if (_gridFiles[index] != null)
			return _gridFiles[index].getName();
		else
			return "";
	}

	/**
	 *	Return a reader for reading values from the indexed
	 *	grid in the data files.
	 *	@param index 0..getGridCount()-1
	 *	@exception IOException Error reading data from file
	 */
	public Reader getGridReader(int index) throws IOException {
		return FileUtils.createReader(_gridFiles[index]);
	}

	/**
	 *	Return a randomly-accessed file for retrieving values
	 *	from the indexed grid in this grids file.
	 *	@param index 0..getGridCount()-1
	 *	@exception IOException Error reading data from file
	 */
	public RandomAccessFile getGridFile(int index) throws IOException {
		return new RandomAccessFile(_gridFiles[index], "r");
	}

	/**
	 * 	Prepare the data file to store gridCount grids.
	 *	Delete existing files in the data directory.
	 */
	public void prepareToWrite(int gridCount) throws IOException {
		// Existing data is deleted before anything is laid out. With a gridCount of 0 or 1, the
		// data file path itself is the only grid and no directory is made. getGridCount then
		// returns 1, even for 0.
		FileUtils.recursiveDelete(_dataFile);
		 // if there is only one grid in the file, just use the directory
		 // as a file; otherwise, create the directory and as many
		 // grid files as needed
		if (gridCount > 1) {
			_dataFile.mkdirs();
			// Entries start null and are named on first use by maybeCreateGridFile.
			_gridFiles = new File[gridCount];
		} else {
			_gridFiles = new File[] {_dataFile};
		}
	}

	/**
	 * 	Return a writer for writing values into the indexed
	 *	grid in the grids file.
	 *	@param index 0..getGridCount()-1
	 *	@param name The name of the field for this grid
	 *	@exception IOException Error opening the file
	 */
	public Writer getGridWriter(int index, String name) throws IOException {
		// The caller owns the returned writer and must close it so buffered output reaches the
		// file.
		maybeCreateGridFile(index, name);
		return new OutputStreamWriter(
				new BufferedOutputStream(
					new FileOutputStream(
						_gridFiles[index])));
	}

	/**
	 * 	Return a randomly-accessed file for reading and writing values
	 * 	of the indexed grid in this grids file.
	 *	@param index 0..getGridCount()-1
	 *	@param name The name of the field for this grid
	 *	@exception IOException Error opening the file
	 */
	public RandomAccessFile getGridFile(int index, String name) throws IOException {
		maybeCreateGridFile(index, name);
		return new RandomAccessFile(
						_gridFiles[index], "rw");
	}

	/**
	 *	Assign a file to the indexed grid if it has none, named after the
	 *	grid number and the field name without its leading digits and underscore.
	 */
	private void maybeCreateGridFile(int index, String name) {
		// Example: index 0 with name "12_temp", "12temp" or "temp" all give "001_temp". Only one
		// underscore after the digits is dropped. An entry that already has a file keeps it, so
		// the single-grid case writes to the data file itself.
		if (_gridFiles[index] == null) {
			int c = 0;
			while (c < name.length()
						&& Character.isDigit(name.charAt(c)))
				c ++;
			if (c < name.length() && name.charAt(c) == '_')
				c ++;
			String filename =
					FIELD_NUMBER_FORMAT.format(index + 1)
					+ "_"
					+ name.substring(c);
			_gridFiles[index] = new File(
								_dataFile,
								FileUtils.makeSafeFilename(filename));
		}
	}

}
