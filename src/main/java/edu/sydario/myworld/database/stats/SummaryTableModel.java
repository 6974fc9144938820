package edu.sydario.myworld.database.stats;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.DatabaseCollection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.gui.RowHeaderModel;

import javax.swing.table.AbstractTableModel;

/**
 * Returns a table model suitable for displaying the statistics of a
 * <code>Database</code> collection.
 */
public final class SummaryTableModel extends AbstractTableModel implements RowHeaderModel {

	/**
	 * These must be the first rows of NumericFieldStatistics, in the same order, because numeric
	 * columns delegate by row index.
	 */
	private static final String[] ROW_NAMES = new String[] {
		I18n.getString("database.statistics.row.count"),
		I18n.getString("database.statistics.row.min"),
		I18n.getString("database.statistics.row.max"),
		I18n.getString("database.statistics.row.sum"),
		I18n.getString("database.statistics.row.mean"),
		I18n.getString("database.statistics.row.median"),
		I18n.getString("database.statistics.row.mode")
	};

	// the list of column names
	private final String[] _columnNames;
	// the list of statistics
	private final FieldStatistics[] _stats;

	/**
	 * Create a new table model for computing statistics on the specified
	 * set of database records.
	 *
	 * @param database the database
	 * @param records the database records
	 */
	public SummaryTableModel(Database database, IntegerCollection records) {
		// Columns cover only the displayed fields. Column i is fields.get(i), which need not equal
		// the field index.
		IntegerCollection fields = new DatabaseCollection.DisplayedFields(database);
		_columnNames = new String[fields.size()];
		_stats = new FieldStatistics[fields.size()];
		for (int i = 0; i < fields.size(); ++i) {
			_columnNames[i] = database.getFieldInformation(fields.get(i)).getName();
			_stats[i] = StatsFactory.getFieldStatistics(database, fields.get(i), records);
		}
	}

	/**
	 * Returns the statistics for the specified column.
	 */
	public FieldStatistics getColumnStatistics(int column) {
		return _stats[column];
	}


	// RowHeaderModel Implementation ////////////////////////////////////////////

	public String getRowName(int row) {
		return ROW_NAMES[row];
	}


	// TableModel Implementation ////////////////////////////////////////////////

	public Class getColumnClass(int column) {
		return String.class;
	}

	public int getColumnCount() {
		return _stats.length;
	}

	public String getColumnName(int column) {
		return _columnNames[column];
	}

	public int getRowCount() {
		return ROW_NAMES.length;
	}

	public Object getValueAt(int row, int col) {
		// Categorical fields fill only the count and mode rows; every other row is blank.
		if (_stats[col] instanceof CategoricalFieldStatistics) {
			CategoricalFieldStatistics stats = (CategoricalFieldStatistics)_stats[col];
			switch (row) {
				case 0 : // count
					return Integer.toString(stats.size());
				case 6 : // mode
					if (stats.getMode() == null) {
						return I18n.getString("database.statistics.mode.none");
					} else {
						return stats.getMode();
					}
				default :
					return "";
			}
		} else {
			// Numeric statistics have a single column, so column 0 is always requested.
			return ((NumericFieldStatistics)_stats[col]).getValueAt(row, 0);
		}
	}
}
