package edu.sydario.myworld.util.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.TableCellRenderer;

/**
 *
 * This class is a graphical user interface component that is a row header for
 * a table. In other words it is the column beside the rows of the table, with
 * one cell per row.
 *
 */

public class RowHeader extends JComponent {

    /** The model to use. */
    private RowHeaderModel _model;

    /** The table this row header belongs to. */
    private JTable _table;

    /** The cell render pane. */
    private CellRendererPane _rendererPane;

    /** The cell renderer. */
    private TableCellRenderer _renderer;

    /** The mouse input adapter to use. */
    private MouseInputAdapter _mouseAdapter;

    /**
     * Provides a row header number. This is the default row header renderer.
     * <p>
     *
     */
    public static class DefaultRowHeaderRenderer extends JLabel implements
                                                                   TableCellRenderer {
        public DefaultRowHeaderRenderer() {
            super();
            // Opaque, so the header background set below is actually painted.
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            // The UIManager lookups run on every call, so a look-and-feel change takes effect on
            // the next paint.
            setBackground(UIManager.getColor("TableHeader.background"));
            setForeground(UIManager.getColor("TableHeader.foreground"));
            setFont(UIManager.getFont("TableHeader.font"));
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setText((value != null) ? value.toString() : "");
            return this;
        }
    }

    /**
     * * Constructs a new row header for the given table with the given model. <p>
     * *
     * * @variable table The table to generate a header for.
     * * @variable model The model to use for generation.
     */
    public RowHeader(JTable table, RowHeaderModel model) {
        // Null layout. The renderer pane is added only so renderers can be painted through it.
        setLayout(null);
        _model = model;
        _table = table;

        // setup the renderers
        _rendererPane = new CellRendererPane();
        _renderer = new DefaultRowHeaderRenderer();
        add(_rendererPane);

        // setup the mouse adapter
        _mouseAdapter = new MouseInputAdapter() {
            /**
             * * Select the row that was clicked and perform the multiple selection
             * * logic.
             */
            public void mousePressed(MouseEvent event) {
                if (_table.getRowSelectionAllowed()) {
                    // Only the y position matters. rowAtPoint returns -1 outside the rows, which
                    // is ignored. Control toggles the row and Shift extends the selection, as in
                    // JTable.
                    int row = _table.rowAtPoint(new Point(0, event.getY()));
                    if (row >= 0) {
                        _table.changeSelection(row, 0, event.isControlDown(), event.isShiftDown());
                    }
                }
            }

            /**
             * * Extend the selection to the row under the mouse while it is
             * * dragged.
             */
            public void mouseDragged(MouseEvent event) {
                if (_table.getRowSelectionAllowed()) {
                    int row = _table.rowAtPoint(new Point(0, event.getY()));
                    if (row >= 0) {
                        // Dragging always extends the selection from the anchor row and never
                        // toggles.
                        _table.changeSelection(row, 0, false, true);
                    }
                }
            }
        };

        // register the new mouse adapter
        addMouseListener(_mouseAdapter);
        addMouseMotionListener(_mouseAdapter);
    }

    /** Gets the model to use. */
    public RowHeaderModel getModel() {
        return _model;
    }

    /** Sets the model to use. */
    public void setModel(RowHeaderModel model) {
        _model = model;
        revalidate();
        repaint();
    }

    /** Gets the cell renderer to use. */
    public TableCellRenderer getRenderer() {
        return _renderer;
    }

    /** Sets the cell renderer to use. */
    public void setRenderer(TableCellRenderer renderer) {
        _renderer = renderer;
        revalidate();
        repaint();
    }

    /** Gets the mouse adapter to use. */
    public MouseInputAdapter getMouseAdapter() {
        return _mouseAdapter;
    }

    /** Sets the mouse adapter to use. */
    public void setMouseAdapter(MouseInputAdapter adapter) {
        // The old adapter is removed before the new one is added. Passing null turns off mouse
        // handling.
        if (_mouseAdapter != null) {
            removeMouseListener(_mouseAdapter);
            removeMouseMotionListener(_mouseAdapter);
        }
        _mouseAdapter = adapter;
        if (_mouseAdapter != null) {
            addMouseListener(_mouseAdapter);
            addMouseMotionListener(_mouseAdapter);
        }
    }

    /**
     * * Gets the bounding box of a row.
     * *
     * * @variable row int, the row to return the bounds for
     * * @return Rectangle, the bounding rectangle of the row
     */
    public Rectangle getRowHeaderRect(int row) {
        Rectangle rowHeaderRect = new Rectangle();

        rowHeaderRect.width = getWidth();

        // Row 0 or less gives a zero-height rectangle at the top. A row at or past the row count
        // gives one at the bottom edge.
        if (row <= 0) {
            rowHeaderRect.y = 0;
        } else if (row >= _table.getRowCount()) {
            rowHeaderRect.y = getHeight();
        } else {
            // sum the heights of the rows.
            for (int rowIndex = 0; rowIndex < row; rowIndex++) {
                // With row heights 16, 16 and 20, row 2 gets y 32 and height 20.
                rowHeaderRect.y += _table.getRowHeight(rowIndex);
            }
            rowHeaderRect.height = _table.getRowHeight(row);
        }
        return rowHeaderRect;
    }

    /**
     * * Paints the row headers. Only the rows inside the clip bounds are
     * * painted.
     */
    public void paint(Graphics graphics) {
        // There is nothing to paint for an empty table. This also avoids getRowCount() - 1
        // becoming -1 below.
        if (_table.getRowCount() <= 0) {
            return;
        }

        // get all the dirty region info from the graphics
        Rectangle clipBounds = graphics.getClipBounds();

        // get the first and last row from the clip bounds
        Point upperLeft = clipBounds.getLocation();
        // Subtracting 1 picks the last pixel inside the clip rather than the first pixel below it.
        Point lowerRight = new Point(clipBounds.x, clipBounds.y + clipBounds.height - 1);
        // Header y coordinates are treated as table y coordinates, so the header must share the
        // table's vertical origin.
        int upperRow = _table.rowAtPoint(upperLeft);
        int lowerRow = _table.rowAtPoint(lowerRight);

        // handle the cases where the upper or lower row are out of bounds
        if (upperRow == -1) {
            // A clip above the first row starts painting at row 0.
            upperRow = 0;
        }
        if (lowerRow == -1) {
            // A clip below the last row ends painting at the last row.
            lowerRow = _table.getRowCount() - 1;
        }

        int rowMargin = _table.getRowMargin();

        Rectangle rowRect = getRowHeaderRect(upperRow);
        for (int nextRow = upperRow; nextRow <= lowerRow; nextRow++) {
            int rowHeight = _table.getRowHeight(nextRow);

            // The painted height leaves out the row margin, while y still advances by the full row
            // height. With a height of 16 and a margin of 1, each cell is 15 pixels high and cells
            // start 16 pixels apart.
            rowRect.height = rowHeight - rowMargin;

            paintCell(graphics, rowRect, nextRow);
            rowRect.y += rowHeight;
        }

        // remove the renderer components
        _rendererPane.removeAll();
    }

    public Dimension getMinimumSize() {
        int width = 0;
        int height = 0;

        // get the minimum size for all the cells
        for (int index = 0; index < _table.getRowCount(); index++) {
            width = Math.max(width, getRenderer(index).getMinimumSize().width);
            height += _table.getRowHeight(index);
        }

        return new Dimension(width, height);
    }

    public Dimension getPreferredSize() {
        int width = 0;
        int height = 0;

        // get the preferred size for all the cells
        for (int index = 0; index < _table.getRowCount(); index++) {
            // For example, a widest label of 20 pixels gives a preferred width of 24.
            width = Math.max(width, getRenderer(index).getPreferredSize().width + 4);
            height += _table.getRowHeight(index);
        }

        return new Dimension(width, height);
    }

    public Dimension getMaximumSize() {
        int width = 0;
        int height = 0;

        // get the maximum size for all the cells
        for (int index = 0; index < _table.getRowCount(); index++) {
            width = Math.max(width, getRenderer(index).getMaximumSize().width + 4);
            height += _table.getRowHeight(index);
        }

        return new Dimension(width, height);
    }

    private void paintCell(Graphics g, Rectangle cellRect, int row) {
        // The final true validates the renderer before it is painted.
        _rendererPane.paintComponent(g, getRenderer(row), this, cellRect.x,
                                     cellRect.y, cellRect.width, cellRect.height, true);
    }

    private Component getRenderer(int row) {
        // Column -1 marks the header, which is not a table column. The model is asked for the row
        // name on every call.
        return _renderer.getTableCellRendererComponent(_table,
                                                       _model.getRowName(row), false, false, row, -1);
    }
}
