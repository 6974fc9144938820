package edu.sydario.myworld.database.io;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * This class embodies a data export function.
 */
public abstract class DataExporter
{
	/**
	 * The file to export to.
	 */
	protected final File _file;

	/**
	 * Performs a data export function by prompting the user for a destination
	 * file and a format.
	 *
	 * @param transpose whether or not the exported data is to be transposed
	 *		(dBASE export is not offered then)
	 * @return a data export function, or null if the user cancels the action
	 */
	public static DataExporter exportData(boolean transpose)
	{
		String[] formats;
		if (transpose)
			formats = new String[] {
				I18n.getString("database.io.export.menu.format.csv"),
				I18n.getString("database.io.export.menu.format.tsv")
			};
		else
			formats = new String[] {
				I18n.getString("database.io.export.menu.format.csv"),
				I18n.getString("database.io.export.menu.format.tsv"),
				I18n.getString("database.io.export.menu.format.dbf")
			};

		Box box = new Box(BoxLayout.LINE_AXIS);
		JLabel label = new JLabel(I18n.getString("database.io.export.label.format"));
		final JComboBox formatMenu = new MyJComboBox(formats);
		box.add(label);
		box.add(Box.createRigidArea(new Dimension(6, 0)));
		box.add(formatMenu);
		AbstractFileManager.Accessory accessory = new AbstractFileManager.Accessory(1)
		{
			public String getFileExtension()
			{
				switch (formatMenu.getSelectedIndex())
				{
					case 0:
						return "csv";
					case 1:
						return "tsv";
					case 2:
						return "dbf";
					default:
						return null;
				}
			}
		};
		accessory.add(box);
		if (transpose)
		{
			JLabel transposeNotice = new JLabel(I18n.getString("database.io.export.label.nodbase"));
			ComponentUtils.reduceFontsize(transposeNotice);
			transposeNotice.setAlignmentX(box.getAlignmentX());
			transposeNotice.setMaximumSize(new Dimension(box.getPreferredSize().width,
				Short.MAX_VALUE));
			accessory.add(Box.createRigidArea(new Dimension(0, 6)));
			accessory.add(transposeNotice);
		}
		accessory.add(ComponentUtils.createVerticalSuperGlue());
		accessory.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		accessory.setPreferredSize(accessory.getMinimumSize());


		File file = AbstractFileManager.getInstance().getNewFile(
			I18n.getString("database.io.export.frametitle"),
			I18n.getString("dialog.save.untitledfilename"), accessory);
		if (file != null)
		{
			switch (formatMenu.getSelectedIndex())
			{
				case 0:
					return new TextDataExporter(file, ',', transpose);
				case 1:
					return new TextDataExporter(file, '\t', transpose);
				case 2:
					return new DBaseDataExporter(file);
				default:
					return null;
			}
		}
		else
			return null;
	}

	/**
	 * Allocates a new DataExporter.
	 *
	 * @param file the file to export to
	 */
	protected DataExporter(File file)
	{
		_file = file;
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
	public abstract void export(Database database, IntegerCollection fieldIndices,
		IntegerCollection recordIndices) throws IOException;

	/**
	 * Return the string representation of this data file (which is the name
	 * of the file).
	 */
	public String toString()
	{
		return _file.getPath();
	}
}
