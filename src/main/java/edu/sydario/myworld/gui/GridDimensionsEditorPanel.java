/*
 * Edits a GridDimensions through linked fields: an x range, a y range, row and column counts, and
 * cell height and width. The constructor fills the editors from a grid and registers this panel as
 * change listener on each one. stateChanged keeps the fields consistent: it derives cell size from
 * range and count, or, when a cell size is typed, it derives the count and moves the range's upper
 * end. The _fieldsChanging flag suppresses that handling during construction, during setValue and
 * during the handler's own updates. getValue builds a new grid from the lower range ends, the cell
 * sizes and the counts.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.DoubleRangeEditorPanel;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GridDimensionsEditorPanel extends Box
                                    implements ChangeListener {
    private DoubleRangeEditorPanel      _yRangeEditor;
    private DoubleRangeEditorPanel      _xRangeEditor;
    private IntegerValueEditorPanel     _rowCountEditor;
    private IntegerValueEditorPanel     _columnCountEditor;
    private DoubleValueEditorPanel      _cellHeightEditor;
    private DoubleValueEditorPanel      _cellWidthEditor;

    // Keep track of when we are changing the values of the fields
    private boolean                     _fieldsChanging = true;

    /**
     * Shows all fields, including ranges and counts.
     */
    public GridDimensionsEditorPanel(GridDimensions grid) {
        this(grid, true);
    }

    /**
     * With includeRanges false only the cell size row is shown, but the range and count editors
     * are still created and filled, and getValue and stateChanged still use them.
     */
    public GridDimensionsEditorPanel(GridDimensions grid, boolean includeRanges) {
        super(BoxLayout.Y_AXIS);

        _xRangeEditor = new DoubleRangeEditorPanel();
        _xRangeEditor.setOrder(1);
        _xRangeEditor.setValue1(grid.getLeftX());
        _xRangeEditor.setValue2(grid.getRightX());
        _xRangeEditor.setPreValue1Label(I18n.getString("grideditor.label.xmin"));
        _xRangeEditor.setPreValue2Label(I18n.getString("grideditor.label.xmax"));
        _xRangeEditor.addChangeListener(this);
        
        _yRangeEditor = new DoubleRangeEditorPanel();
        _yRangeEditor.setOrder(1);
        _yRangeEditor.setValue1(grid.getBottomY());
        _yRangeEditor.setValue2(grid.getTopY());
        _yRangeEditor.setPreValue1Label(I18n.getString("grideditor.label.ymin"));
        _yRangeEditor.setPreValue2Label(I18n.getString("grideditor.label.ymax"));
        _yRangeEditor.addChangeListener(this);
        
        Box countPanel = new Box(BoxLayout.LINE_AXIS);
        // Counts start at 1, which keeps the divisions in stateChanged away from zero.
        _rowCountEditor = new IntegerValueEditorPanel(grid.getRowCount(), 1, Integer.MAX_VALUE);
        _rowCountEditor.getLeftLabel().setText(I18n.getString("grideditor.label.cellcount"));
        _rowCountEditor.getRightLabel().setText(" " + I18n.getString("grideditor.label.rowcount"));
        _rowCountEditor.addChangeListener(this);
        
        _columnCountEditor = new IntegerValueEditorPanel(grid.getColumnCount(), 1, Integer.MAX_VALUE);
        _columnCountEditor.getRightLabel().setText(" " + I18n.getString("grideditor.label.columncount"));
        _columnCountEditor.addChangeListener(this);
        
        countPanel.add(_rowCountEditor);
        countPanel.add(Box.createRigidArea(new Dimension(12, 0)));
        countPanel.add(_columnCountEditor);
        countPanel.add(Box.createHorizontalGlue());

        Box cellSizePanel = new Box(BoxLayout.LINE_AXIS);
        // Float.MIN_VALUE is the smallest positive float, so no zero or negative cell size is
        // admitted; six decimal places keep small sizes visible.
        _cellHeightEditor = new DoubleValueEditorPanel(grid.getCellHeight(), Float.MIN_VALUE, Float.MAX_VALUE);
        _cellHeightEditor.getLeftLabel().setText(I18n.getString("grideditor.label.cellsize"));
        _cellHeightEditor.getRightLabel().setText(I18n.getString("grideditor.label.cellheight"));
        _cellHeightEditor.addChangeListener(this);
        _cellHeightEditor.setDecimalPlaces(6);

        _cellWidthEditor = new DoubleValueEditorPanel(grid.getCellWidth(), Float.MIN_VALUE, Float.MAX_VALUE);
        _cellWidthEditor.getRightLabel().setText(I18n.getString("grideditor.label.cellwidth"));
        _cellWidthEditor.addChangeListener(this);
        _cellWidthEditor.setDecimalPlaces(6);

        cellSizePanel.add(_cellHeightEditor);
        cellSizePanel.add(Box.createRigidArea(new Dimension(12, 0)));
        cellSizePanel.add(_cellWidthEditor);
        cellSizePanel.add(Box.createHorizontalGlue());

        if (includeRanges) {
            add(_xRangeEditor);
            add(Box.createRigidArea(new Dimension(0, 6)));
            add(_yRangeEditor);
            add(Box.createRigidArea(new Dimension(0, 6)));
            add(countPanel);
            add(Box.createRigidArea(new Dimension(0, 6)));
        }
        add(cellSizePanel);
        add(Box.createVerticalGlue());

        // Change handling starts only now, so filling the editors above could not trigger the
        // linking logic.
        _fieldsChanging = false;
    }


    /**
     * Only the lower ends (bottom y, left x) go into the new grid; the upper ends follow from cell
     * size times count. The double editor values are narrowed to float.
     */
    public GridDimensions getValue() {
        return new GridDimensions(
                (float)_yRangeEditor.getValue1(),
                (float)_xRangeEditor.getValue1(),
                (float)_cellHeightEditor.getValue(),
                (float)_cellWidthEditor.getValue(),
                _rowCountEditor.getValue(),
                _columnCountEditor.getValue());
    }
    
    public void setValue(GridDimensions grid) {
        // Set first so the setters below, which may fire change events, do not rederive fields
        // from a half-updated state.
        _fieldsChanging = true;

        _xRangeEditor.setValue1(grid.getLeftX());
        _xRangeEditor.setValue2(grid.getRightX());
        _yRangeEditor.setValue1(grid.getBottomY());
        _yRangeEditor.setValue2(grid.getTopY());
        _cellHeightEditor.setValue(grid.getCellHeight());
        _cellWidthEditor.setValue(grid.getCellWidth());
        _rowCountEditor.setValue(grid.getRowCount());
        _columnCountEditor.setValue(grid.getColumnCount());

        _fieldsChanging = false;
    }
    
    /**
     * Reports enabled only when this box and every child editor are enabled.
     */
    public boolean isEnabled() {
        return super.isEnabled() 
            && _yRangeEditor.isEnabled() 
            && _xRangeEditor.isEnabled() 
            && _rowCountEditor.isEnabled() 
            && _columnCountEditor.isEnabled() 
            && _cellHeightEditor.isEnabled()
            && _cellWidthEditor.isEnabled();
    }
    
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        _yRangeEditor.setEnabled(enable);
        _xRangeEditor.setEnabled(enable);
        _rowCountEditor.setEnabled(enable);
        _columnCountEditor.setEnabled(enable);
        _cellHeightEditor.setEnabled(enable);
        _cellWidthEditor.setEnabled(enable);
    }
    
    
    // -------------------------------------------------------------
    // --- Implementation of the ChangeListener interface methods ---
    // -------------------------------------------------------------
    /**
     * Receive notification when any field is changed on the screen.  The fields are
     * linked, so changing one field adjusts the others.  The <code>_fieldsChanging</code>
     * switch prevents those adjustments from triggering further change handling.
     */
    public void stateChanged(ChangeEvent evt) {
        // Ignores events fired while fields are set by code, including those caused by the updates
        // made below.
        if (!_fieldsChanging) {
            _fieldsChanging = true;

            // --- First, link the fields such that if the one of the range changes, we will automatically
            //     adjust the height and width appropriately
            if (evt.getSource() == _yRangeEditor) {
                // Cell height follows from the y span and the row count: a range of 0 to 100 with
                // 4 rows gives 25.
                _cellHeightEditor.setValue((float)((_yRangeEditor.getValue2() - _yRangeEditor.getValue1()) / _rowCountEditor.getValue()));
            }
            else if (evt.getSource() == _xRangeEditor) {
                // Width is derived the same way: an x range of 10 to 70 with 3 columns gives 20.
                _cellWidthEditor.setValue((float)((_xRangeEditor.getValue2() - _xRangeEditor.getValue1()) / _columnCountEditor.getValue()));
            }
            else if (evt.getSource() == _rowCountEditor) {
                // A new row count keeps the y range and recomputes the cell height.
                _cellHeightEditor.setValue((float)((_yRangeEditor.getValue2() - _yRangeEditor.getValue1()) / _rowCountEditor.getValue()));
            }
            else if (evt.getSource() == _columnCountEditor) {
                _cellWidthEditor.setValue((float)((_xRangeEditor.getValue2() - _xRangeEditor.getValue1()) / _columnCountEditor.getValue()));
            }

            // --- Next, if the user changes the cell height or width, keep it fixed and
            //     adjust the count and the upper end of the range to match.
            else if (evt.getSource() == _cellHeightEditor) {
                // Here the typed cell size stays fixed, and the count and the upper range end
                // adapt instead.
                double cellHeight = _cellHeightEditor.getValue();
                // Rounds span over height to the nearest count, at least 1. A span of 100 with
                // height 30 gives 3.33, so 3 rows; height 300 gives 0.33, which rounds to 0 and is
                // raised to 1.
                int rowCount = (int)StrictMath.max(1, StrictMath.round((_yRangeEditor.getValue2() - _yRangeEditor.getValue1()) / cellHeight));
                _rowCountEditor.setValue(rowCount);
                // Moves the top so the span is an exact multiple of the height: bottom 0 with 3
                // rows of 30 gives a top of 90.
                _yRangeEditor.setValue2(_yRangeEditor.getValue1() + (rowCount * cellHeight));
            }
            else if (evt.getSource() == _cellWidthEditor) {
                double cellWidth = _cellWidthEditor.getValue();
                // Columns are derived the same way from the x span and the cell width.
                int columnCount = (int)StrictMath.max(1, StrictMath.round((_xRangeEditor.getValue2() - _xRangeEditor.getValue1()) / cellWidth));
                _columnCountEditor.setValue(columnCount);
                _xRangeEditor.setValue2(_xRangeEditor.getValue1() + (columnCount * cellWidth));
            }

            // Cleared so the next user edit is handled again.
            _fieldsChanging = false;
        }
    }

}
