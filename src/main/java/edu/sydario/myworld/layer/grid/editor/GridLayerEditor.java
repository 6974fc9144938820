/*
 * Lets the user paint values into the cells of a grid layer, for the field selected in the
 * editor's own copy of the view's appearance map, and records each painting operation as one
 * undoable edit. The mouse modes call startEditing, then paintCell for each cell touched, then
 * stopEditing. paintCell writes the value to the layer, buffers the cell's earlier value in
 * _cellEdits and draws the cell straight onto the container. stopEditing wraps that buffer in a
 * GridEdit and posts it. Cell outlines are polygons projected with the container's current
 * projection and are rebuilt when the projection type changes. Records are addressed in row-major
 * order: row times column count, plus column.
 */
package edu.sydario.myworld.layer.grid.editor;

import edu.sydario.myworld.database.maps.AppearanceMap;
import edu.sydario.myworld.database.maps.DataMap;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.MapPolygon;
import edu.sydario.myworld.graphics.Graphic;
import edu.sydario.myworld.graphics.IntegerPolyGraphic;
import edu.sydario.myworld.graphics.RectangularPolyGraphic;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.LayerEdit;
import edu.sydario.myworld.layer.LayerEditor;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.grid.GridLayerView;
import edu.sydario.myworld.mouse.MapMouseMode;
import edu.sydario.myworld.projection.Cylindrical;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.awt.geom.Poly;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;
import edu.sydario.myworld.util.math.GeometryUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.jdom.Element;

/**
 * Receives change events from its value and brush-size panels, and property changes from the view
 * it registers with; property events whose source is a LayerContainer are handled as well.
 */
public class GridLayerEditor extends LayerEditor implements ChangeListener, PropertyChangeListener
{
    
    ///////////////////////////////////////////////////////////////////////////
    //  CellEdit
    ///
    
    private class CellEdit
    {
        
        
        /* ==================== PUBLIC STATE ================== */
        
        public final int recordIndex;
        /**
         * Value the record held before its first paint in the current operation. Later paints of
         * the same record in that operation do not replace it, so undo restores the state from
         * before the whole operation.
         */
        public final Object oldValue;
        /**
         * Value written on that first paint, which redo writes back.
         */
        public final Object newValue;
        
        
        
        /* =================== CONSTRUCTION =================== */
        
        public CellEdit(int recordIndex, Object oldValue, Object newValue)
        {
            this.recordIndex = recordIndex;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }
        
    }




    ///////////////////////////////////////////////////////////////////////////
    //  GridEdit
    ///
    
    private class GridEdit
    extends AbstractUndoableEdit
    implements LayerEdit
    {
        
        /* ==================== PRIVATE STATE ===================== */
    
        private int _fieldIndex;
        private String _operationName;
        private CellEdit[] _cellEdits;
    
    
        
        /* ==================== CONSTRUCTION ====================== */
        
        public GridEdit(int fieldIndex, String operationName, List edits)
        {
            _fieldIndex = fieldIndex;
            _operationName = operationName;
            // Copies the list into an array because stopEditing clears the shared _cellEdits
            // buffer right after constructing this edit.
            _cellEdits = (CellEdit[])edits.toArray(new CellEdit[edits.size()]);
        }
        
        
        
        /* ================= UNDOABLEEDIT INTERFACE =============== */
    
        public void undo()
        throws CannotUndoException
        {
            // The base class throws CannotUndoException here, before any value changes, if the
            // edit cannot be undone in its current state.
            super.undo();
            // Detaches the appearance map and marks records as adjusting while old values are
            // written, the same bracket that startEditing and stopEditing put around a painting
            // operation. Both are restored afterwards in reverse order.
            _layer.removeDatabaseListener(_appearanceMap);
            _layer.setRecordsAreAdjusting(true);
            for (int index = 0; index < _cellEdits.length; index++)
            {
                _layer.setValue(_fieldIndex, _cellEdits[index].recordIndex,
                    _cellEdits[index].oldValue);
                // Lowers the count once per stored cell edit; redo raises it by the same amount.
                _editCounts[_cellEdits[index].recordIndex]--;
            }
            _layer.setRecordsAreAdjusting(false);
            _layer.addDatabaseListener(_appearanceMap);
            // Repaints the whole container because the restored cells are not drawn one by one.
            _container.repaint();
        }
        
        public void redo()
        throws CannotRedoException
        {
            // As in undo, the base class check comes first, so a redo that is not allowed changes
            // nothing.
            super.redo();
            _layer.removeDatabaseListener(_appearanceMap);
            _layer.setRecordsAreAdjusting(true);
            for (int index = 0; index < _cellEdits.length; index++)
            {
                _layer.setValue(_fieldIndex, _cellEdits[index].recordIndex,
                    _cellEdits[index].newValue);
                _editCounts[_cellEdits[index].recordIndex]++;
            }
            _layer.setRecordsAreAdjusting(false);
            _layer.addDatabaseListener(_appearanceMap);
            _container.repaint();
        }
        
        public String getPresentationName()
        {
            // Returns the name passed to stopEditing by the mouse mode, such as the localized
            // paint-can or paintbrush operation string.
            return _operationName;
        }
        
        
        
        /* ==================== LAYEREDIT INTERFACE ================== */
    
        public Layer getLayer()
        {
            return _layer;
        }
        
    }




    ///////////////////////////////////////////////////////////////////////////
    //  GridLayerEditor
    ///
    
	/* ====================== PRIVATE STATE ======================= */

    private GridLayer _layer;

    private GridLayerView _view;

    /**
     * One projected outline per grid cell, indexed [row][col]. Entries are null while the
     * container has no projection.
     */
    private Poly[][] _cells;

    /**
     * Its first selected field index picks the layer field that is read and painted, and its first
     * data map turns values into fill colours.
     */
    private AppearanceMap _appearanceMap;
    
	private MapMouseMode[] _mouseModes;
	
	
	/**
	 * Kept apart from _mouseModes so that stateChanged can pass brush-size changes to it.
	 */
	private GridPaintbrushMouseMode _paintMode;
	
	private IntegerValueEditorPanel _brushSizeEditor;
	
	private GridValueEditorPanel _valueEditor;
    
    /** The buffer of cell edits for the current operation. */
    private List _cellEdits;
    
    /**
     *  Count of applied edits for each record, updated on paint,
     *  undo and redo.
     */
    private int[] _editCounts;
    
    
	
	/* ==================== PACKAGE-PRIVATE METHODS =================== */
	
	GridLayer getLayer()
	{
		return _layer;
	}
	
	AppearanceMap getAppearanceMap()
	{
	    return _appearanceMap;
	}
	
	
	/**
	 * Reads the stored value of the selected field at a cell. Records are row-major, so with 4
	 * columns, row 2, column 1 is record 2*4+1 = 9. Returns null when no field is selected.
	 */
	Object getValue(int row, int col)
	{
	    int selectedFieldIndex = _appearanceMap.getSelectedFieldIndex(0);
	    if (selectedFieldIndex < 0)
	        return null;
	        
	    int columnCount = _layer.getDimensions().getColumnCount();
	    int recordIndex = row*columnCount + col;
	    
	    return _layer.getValue(selectedFieldIndex, recordIndex);
	}
	
	/**
	 * Returns the value chosen in the value editor panel, which is the value paintCell writes.
	 */
	Object getValue()
	{
		return _valueEditor.getValue();
	}
	
	
	/**
	 * Sets the value editor panel's value, which becomes the value painted next.
	 */
	void setValue(Object value)
	{
		_valueEditor.setValue(value);
	}
	
	
	/**
	 * Returns the projected outline of a cell; this is null while the container has no projection.
	 */
	Poly getCell(int row, int col)
	{
	    return _cells[row][col];
	}
	
	
    /**
     * Begins a painting operation and must be paired with stopEditing. Detaching the appearance
     * map as a database listener and marking records as adjusting keeps the map from getting a
     * database event for each value written.
     */
    void startEditing()
    {
        _layer.removeDatabaseListener(_appearanceMap);
        _layer.setRecordsAreAdjusting(true);
    }
    
    
    void stopEditing(String operationName)
    {
        // Posts everything buffered since startEditing as one GridEdit named operationName, so a
        // whole fill or brush stroke undoes in one step.
        int selectedFieldIndex = _appearanceMap.getSelectedFieldIndex(0);
        if (selectedFieldIndex >= 0)
        {
            postEdit(new GridEdit(selectedFieldIndex, operationName, _cellEdits));
            _cellEdits.clear();
        }
        
        // Reverses startEditing, then repaints so the container shows the final values.
        _layer.setRecordsAreAdjusting(false);
        _layer.addDatabaseListener(_appearanceMap);
        
        _container.repaint();
    }
	
	
	/**
	 *  Paints the indicated cell.
	 */
	void paintCell(int row, int col)
	{
	    // With no field selected, nothing is written or buffered.
	    int selectedFieldIndex = _appearanceMap.getSelectedFieldIndex(0);
	    if (selectedFieldIndex < 0)
	        return;
	    
	    int columnCount = _layer.getDimensions().getColumnCount();
	    int recordIndex = row*columnCount + col;
	    Object value = _valueEditor.getValue();
	    
	    // Only the first paint of a record in an operation is buffered, which keeps its original
	    // value; a brush stroke can pass over the same cell many times.
	    boolean alreadyEdited = false;
	    for (int k = 0; k < _cellEdits.size(); k++)
	    {
	        if (((CellEdit)_cellEdits.get(k)).recordIndex == recordIndex)
	        {
	            alreadyEdited = true;
	            break;
	        }
	    }
	    if (!alreadyEdited)
	        _cellEdits.add(new CellEdit(recordIndex,
	            _layer.getValue(selectedFieldIndex, recordIndex), value));
	        
		_layer.setValue(selectedFieldIndex, recordIndex, value);
		// Counted on every call, including repeat paints of a record already buffered.
		_editCounts[recordIndex]++;
		
		// Draws just this cell onto the container's graphics so a stroke shows at once, without
		// waiting for a full repaint; the graphics object is disposed after use.
		Graphics2D g = (Graphics2D)_container.getGraphics();
		Color fill = (Color)_appearanceMap.getMap(0,
		    selectedFieldIndex).mapDatum(value);
		Graphic cellGraphic = null;
		// Cylindrical projections get the rectangular graphic and all others the integer polygon
		// graphic, the same choice paint makes.
		if (_container.getProjection() instanceof Cylindrical)
		{
		    cellGraphic = new RectangularPolyGraphic(_cells[row][col],
		        Color.black, fill);
		}
		else
		{
		    cellGraphic = new IntegerPolyGraphic(_cells[row][col],
		        Color.black, fill);
		}
		// INFINITE_RECT is passed where paint passes the region bounds, so the cell is drawn
		// wherever it lies.
		cellGraphic.paint(g, _container.getTransform(),
		    GeometryUtils.INFINITE_RECT);
		g.dispose();
	}
	
	
	/**
	 *  Shows the brush-size editor for the paintbrush mouse mode.
	 */
	void showBrushSizeEditor()
	{
	    _brushSizeEditor.setVisible(true);
	}
	
	
	void hideBrushSizeEditor()
	{
	    _brushSizeEditor.setVisible(false);
	}
	
	
	/* =================== KEYLISTENER INTERFACE ==================== */
	
	/**
	 *  Currently unused.
	 */
	public void keyPressed(KeyEvent e) { }
	
	/**
	 *  Currently unused.
	 */
	public void keyReleased(KeyEvent e) { }
	
	/**
	 *  Currently unused.
	 */
	public void keyTyped(KeyEvent e) { }
	
	
	
	/* ================== CHANGELISTENER INTERFACE ===================== */
	
	/**
	 *  Called when the value editor panel or the brush-size editor changes.
	 */
	public void stateChanged(ChangeEvent e)
	{
		// A new value to paint needs only a repaint; a brush-size change is forwarded to the
		// paintbrush mode.
		if (e.getSource() == _valueEditor)
		{
			_container.repaint();
		}
		else if (e.getSource() == _brushSizeEditor)
		{
		    _paintMode.setBrushSize(_brushSizeEditor.getValue());
		}
	}
	
	
	/**
	 *  Paints the given region.
	 */
	public void paint(Graphics2D g, Rectangle2D bounds)
	{
	    // Fills each projected cell with the colour its value maps to; with no selected field,
	    // each cell maps a null datum. Cells with null outlines, which occur while there is no
	    // projection, are skipped.
	    boolean cylindrical = (_container.getProjection() instanceof Cylindrical);
	    int selectedFieldIndex = _appearanceMap.getSelectedFieldIndex(0);
	    DataMap map = _appearanceMap.getMap(0);
		for (int row = 0; row < _cells.length; row++)
		{
		    Poly[] rowCells = _cells[row];
		    for (int col = 0; col < rowCells.length; col++)
		    {
		        if (rowCells[col] == null)
		            continue;
		            
		        // rowCells.length equals the grid's column count, since _cells was sized from the
		        // dimensions, so this is the same row-major index that getValue uses.
		        int recordIndex = row*rowCells.length + col;
		        Color fill = (Color)map.mapDatum(selectedFieldIndex < 0? null :
		            _layer.getValue(selectedFieldIndex, recordIndex));
				Graphic cellGraphic = null;
				if (cylindrical)
				{
					cellGraphic = new RectangularPolyGraphic(rowCells[col],
						Color.black, fill);
				}
				else
				{
					cellGraphic = new IntegerPolyGraphic(rowCells[col],
						Color.black, fill);
				}
				cellGraphic.paint(g, _container.getTransform(), bounds);
		    }
		}
	}
	
	
	/**
	 *  Returns the list of operations that the editor can perform.
	 */
	public MapMouseMode[] getMouseModes()
	{
		return _mouseModes;
	}
	
	
	/**
	 *  Returns a component for editing properties of the currently
	 *  active mouse mode.
	 *
	 *  @return     The brush-size editor panel.
	 */
	public JComponent getSmallEditorComponent()
	{
		return _brushSizeEditor;
	}
	
	
	/**
	 *  Returns the component for choosing the value to paint.
	 *
	 *  @return     The value editor panel.
	 */
	public JComponent getLargeEditorComponent()
	{
		return _valueEditor;
	}
	
	
	/**
	 *  Always <code>false</code>; this editor has no element selection.
	 */
	public boolean isElementSelected()
	{
		return false;
	}
	
	
	/**
	 *  Returns the currently-selected element bounds for screen invalidation,
	 *  or the empty rectangle if none.
	 */
	public Rectangle2D getSelectedElementBounds()
	{
		return GeometryUtils.EMPTY_RECT;
	}
	
	
	/**
	 *  Returns the currently selected element description, which is
	 *  always empty for this editor.
	 */
	public String getSelectedElementDescription()
	{
		return "";
	}
	
	
	/**
	 *  Resamples the modifications and invalidates the layer.
	 */
	public void saveChanges()
	{
	    // Values are already in the layer from paintCell; saving only calls the layer's
	    // resampleModifications and then invalidates the layer.
	    _layer.resampleModifications();
	    _layer.invalidate();
	}
	
	
	/**
	 *  Disposes of this in preparation for garbage collection.
	 */
	public void dispose()
	{
	    super.dispose();
	    // Removes the registration made in the constructor, then disposes the editor's own
	    // appearance map.
	    _view.removePropertyChangeListener(this);
	    _appearanceMap.dispose();
	}
	
	
    /**
     *  Reprojects the cells when the projection type changes, and
     *  copies the view's appearance map when it changes.
     */
	public void propertyChange(PropertyChangeEvent e)
	{
	    // Container events rebuild the cell outlines when the projection type changes and are then
	    // always passed on to the base class. Other events are acted on only for the appearanceMap
	    // property.
	    if (e.getSource() instanceof LayerContainer)
	    {
	        if (e.getPropertyName().equals("projectionType"))
	        {
	            Projection projection = (Projection)e.getNewValue();
                GridDimensions dimensions = _layer.getDimensions();
                for (int row = 0; row < dimensions.getRowCount(); row++)
                {
                    for (int col = 0; col < dimensions.getColumnCount(); col++)
                    {
                        // A null projection leaves every cell null, and paint skips those cells.
                        if (projection != null)
                        {
                            _cells[row][col] = ((MapPolygon)_layer.getMapFeature(
                                _layer.getRecordIndex(row, col))).forwardProject(projection);
                        }
                        else
                        {
                            _cells[row][col] = null;
                        }
                    }
                }
            }
            super.propertyChange(e);
	    }
        else if (e.getPropertyName().equals("appearanceMap"))
        {
            // Copies the view's new map into the existing _appearanceMap by marshalling it to a
            // JDOM element and unmarshalling that element. The reference is not replaced because
            // the value editor panel was built with this same object.
            _appearanceMap.unmarshal(((AppearanceMap)e.getNewValue()).marshal(
                new Element("map")));
        }
	}
	
	
	/* ===================== CONSTRUCTION ====================== */

	public GridLayerEditor(LayerContainer container, GridLayerView view)
	{
		super(container);
		
		_layer = view.getGridLayer();
		GridDimensions dimensions = _layer.getDimensions();
		_cells = new Poly[dimensions.getRowCount()][dimensions.getColumnCount()];
		
		// Works on a clone, so the editor holds its own instance rather than the view's. The clone
		// must exist before the value editor panel, which is given it.
		_appearanceMap = (AppearanceMap)view.getAppearanceMap().clone();
		_view = view;
		// This registration is removed again in dispose.
		view.addPropertyChangeListener(this);
		
		// Mode order is paintbrush, paint can, eyedropper; each one gets this editor to call back
		// into.
		_paintMode = new GridPaintbrushMouseMode(_container, this);
		_mouseModes = new MapMouseMode[]{
		    _paintMode,
		    new GridPaintCanMouseMode(_container, this),
		    new GridEyedropperMouseMode(_container, this)};
		
		_valueEditor = new GridValueEditorPanel(_layer, _appearanceMap);
		_valueEditor.addChangeListener(this);
		
		_cellEdits = new MyArrayList();
		// One counter per record; filling with zero repeats Java's default for a new int array.
		_editCounts = new int[_layer.getRecordCount()];
		Arrays.fill(_editCounts, 0);
		
		_brushSizeEditor = new IntegerValueEditorPanel(1, 1, 10, true);
		_brushSizeEditor.getLeftLabel().setText(
		    I18n.getString("layer.grid.editor.label.brushsize"));
		_brushSizeEditor.add(Box.createHorizontalGlue());
		_brushSizeEditor.add(Box.createHorizontalGlue());
		_brushSizeEditor.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		// Hidden until the paintbrush mode is activated; this panel is also what
		// getSmallEditorComponent returns.
		_brushSizeEditor.setVisible(false);
		_brushSizeEditor.addChangeListener(this);
		
		// Projects each record's MapPolygon with the current projection, looking records up by row
		// and column through getRecordIndex; propertyChange repeats this when the projection type
		// changes.
		Projection projection = _container.getProjection();
		for (int row = 0; row < dimensions.getRowCount(); row++)
		{
			for (int col = 0; col < dimensions.getColumnCount(); col++)
			{
				if (projection != null)
				{
					_cells[row][col] = ((MapPolygon)_layer.getMapFeature(
						_layer.getRecordIndex(row, col))).forwardProject(projection);
				}
				else
				{
					_cells[row][col] = null;
				}
			}
		}
	}
	
}
