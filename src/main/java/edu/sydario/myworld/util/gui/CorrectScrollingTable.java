package edu.sydario.myworld.util.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table that fills a wider viewport but keeps its preferred width, and scrolls, in a narrower one.
 */
public class CorrectScrollingTable extends JTable {

    /**
     * Set by getPreferredScrollableViewportSize and read by getScrollableTracksViewportWidth, so
     * width tracking reflects the last size computed. The same mutable object is returned on every
     * call.
     */
    private Dimension _viewportSize = new Dimension();

    /** Constructs a default table with no rows or columns */
    public CorrectScrollingTable() {
        super();
    }

    public CorrectScrollingTable(int numRows, int numColumns) {
        super(numRows, numColumns);
    }

    public CorrectScrollingTable(Object[][] dataVector, Object[] columnIdentifiers) {
        super(dataVector, columnIdentifiers);
    }

    public CorrectScrollingTable(TableModel dm) {
        super(dm);
    }

    public CorrectScrollingTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
    }

    public CorrectScrollingTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
    }

    public CorrectScrollingTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
    }

    /**
    * Returns true if the last computed preferred viewport width is less
    * than the width of the parent. Returns false otherwise.
    */
    public boolean getScrollableTracksViewportWidth() {
        // Before a size has been computed the width is 0, so any parent wider than 0 px makes the
        // table stretch.
        return ((getParent() != null) && (_viewportSize.width < getParent().getWidth()));
    }

    /**
    * Returns the preferred size of the viewport for this
    * component.  The vertical size is the preferred table height plus
    * the header height and an allowance.
    * The horizontal size is the larger of the preferred table width and
    * the width of the <code>TableColumn</code>s plus a small fudge factor.
    */
    public Dimension getPreferredScrollableViewportSize() {
        TableColumnModel colModel = getColumnModel();
        int totalWidth = 0;
        int ht = 0;
        // Note that this includes the calculation of the header height.
        TableCellRenderer renderer = getTableHeader().getDefaultRenderer();
        int columnCount = getColumnCount();
        for (int i=0; i < columnCount; i++) {
            TableColumn tc = colModel.getColumn(i);
            Object headerValue = tc.getHeaderValue();
            Component hComp =
                renderer.getTableCellRendererComponent(this, headerValue, false, false, 0, 0);
            ht = Math.max(ht, hComp.getPreferredSize().height);
            totalWidth += tc.getPreferredWidth();
        }
        Dimension mySize = getPreferredSize();
        // Column widths plus a 4 px allowance, or the table's preferred width if that is larger.
        _viewportSize.width = Math.max(mySize.width, totalWidth + 4);
        _viewportSize.height = mySize.height + ht;
        if (SwingUtilities.getWindowAncestor(this) == null) {
            // Larger allowance when the table is not inside a window.
            _viewportSize.height += 39;
        }
        else {
            _viewportSize.height += 3;
        }
        return _viewportSize;
    }

    /* Note the spelling: this does not override columnMarginChanged.
       It calls it and ignores an ArrayIndexOutOfBoundsException.
    **/
    public void columnMarginChagned(ChangeEvent e) {
        try {
            super.columnMarginChanged(e);
        }
        catch(ArrayIndexOutOfBoundsException ex) {
            // ignore exception
        }
    }

}
