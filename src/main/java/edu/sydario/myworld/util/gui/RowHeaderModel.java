package edu.sydario.myworld.util.gui;

/**
 *
 * This class is a model that contains row header data generating information.
 *
 * @see RowHeader
 *
 */

public interface RowHeaderModel {

    /** Gets the name of a row identified by the integer row number. */
    public abstract String getRowName(int row);

    /** This is a default class that handles row numbering. */
    public static final class RowNumber implements RowHeaderModel {
        public String getRowName(int row) {
            // Numbers are one-based, so row 0 is shown as "1".
            return Integer.toString(row + 1);
        }
    }
}
