package edu.sydario.myworld.util.gui;

import javax.swing.table.TableModel;

/**
 * * Represents a model for a Swing table that can have data in the cell replaced
 * * by a user with different data.
 * *
 */

public interface ReplaceableTableModel extends TableModel {

    /** Returns true if the given cell is replaceable by the user. */
    public boolean isCellReplaceable(int row, int column);

    /**
     * * Replaces the cell contents at the given row and column with the new
     * * value from the user. <p>
     * *
     * * @return boolean True if the replacement was valid and will be used.
     */
    public boolean replaceCellContents(int row, int column, String value);

}
