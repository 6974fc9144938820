package edu.sydario.myworld.gui;

import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.BoundedDoubleRangeEditorPanel;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LatLonGridDimensionsEditorPanel
	extends JPanel
	implements ChangeListener {
	
	/*
	 * The range editors.
	 */
	private BoundedDoubleRangeEditorPanel _latRangeEditor;
	private BoundedDoubleRangeEditorPanel _lonRangeEditor;
	
	/*
	 * Value editors for rows and columns and number of cells.
	 */
	private IntegerValueEditorPanel _rowCountEditor;
	private IntegerValueEditorPanel _columnCountEditor;
	
	/*
	 * Value editors for the height and width of a cell.
	 */
	private DoubleValueEditorPanel _cellHeightEditor;
	private DoubleValueEditorPanel _cellWidthEditor;
	
	/*
	 * The rectangle we're editing. We need to keep track of this internally
	 * to ensure the rectangle's consistency (width under 360)
	 */
	private LatLonRect _extents;
	
	/*
	 * Flag used to prevent cycles - set while we're changing our fields.
	 */
	private boolean _fieldsChanging;
	
	/**
	 * Construct a new <link>LatLonGridDimensionsEditorPanel</link>.
	 *
	 * @param dimensions the initial <link>GridDimensions</link>.
	 * @param unit the <link>AngularUnit</link> in which
	 * <code>dimensions</code> is expressed.
	 */
	public LatLonGridDimensionsEditorPanel(GridDimensions dimensions,
		AngularUnit unit) {
		super();
		
		_extents =
			new LatLonRect.Float(
				dimensions.getBottomY(),
				dimensions.getLeftX(),
				dimensions.getGridHeight(),
				dimensions.getGridWidth(),
				unit
			);
		// Held true for the whole construction. Editors get this panel as listener before later
		// editors exist, so an event fired meanwhile must not reach stateChanged and read a null
		// field.
		_fieldsChanging = true;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		/*
		 * Lovingly hand-craft the subviews - first, the latitude and longitude
		 * range editors.
		 */
		_lonRangeEditor = new BoundedDoubleRangeEditorPanel();
		_lonRangeEditor.setOrder(0);
		_lonRangeEditor.setMinimum(-180.0);
		_lonRangeEditor.setMaximum(180.0);
		_lonRangeEditor.setValue1(_extents.getLeft(AngularUnit.DEGREE));
		_lonRangeEditor.setValue2(_extents.getRight(AngularUnit.DEGREE));
		_lonRangeEditor.setPreValue1Label(
			I18n.getString("latlongrideditor.label.longitudemin"));
		_lonRangeEditor.setPostValue1Label("\u00B0");
		_lonRangeEditor.setPreValue2Label(
			I18n.getString("latlongrideditor.label.longitudemax"));
		_lonRangeEditor.setPostValue2Label("\u00B0");
		_lonRangeEditor.addChangeListener(this);
		
		_latRangeEditor = new BoundedDoubleRangeEditorPanel();
		_latRangeEditor.setOrder(1);
		_latRangeEditor.setMinimum(-90.0);
		_latRangeEditor.setMaximum(90.0);
		_latRangeEditor.setValue1(_extents.getBottom(AngularUnit.DEGREE));
		_latRangeEditor.setValue2(_extents.getTop(AngularUnit.DEGREE));
		_latRangeEditor.setPreValue1Label(
			I18n.getString("latlongrideditor.label.latitudemin"));
		_latRangeEditor.setPostValue1Label("\u00B0");
		_latRangeEditor.setPreValue2Label(
			I18n.getString("latlongrideditor.label.latitudemax"));
		_latRangeEditor.setPostValue2Label("\u00B0");
		_latRangeEditor.addChangeListener(this);
		
		/*
		 * The grid size editors.
		 */
		Box countBox = new Box(BoxLayout.LINE_AXIS);
		// The lower bound of 1 keeps the row count usable as a divisor for the cell height.
		_rowCountEditor =
			new IntegerValueEditorPanel(dimensions.getRowCount(), 1, Integer.MAX_VALUE);
		_rowCountEditor.getLeftLabel().setText(
			I18n.getString("latlongrideditor.label.cellcount"));
		_rowCountEditor.getRightLabel().setText(
			" " + I18n.getString("latlongrideditor.label.rowcount"));
		_rowCountEditor.addChangeListener(this);
		
		_columnCountEditor =
			new IntegerValueEditorPanel(dimensions.getColumnCount(), 1, Integer.MAX_VALUE);
		_columnCountEditor.getRightLabel().setText(
			" " + I18n.getString("latlongrideditor.label.columncount")
		);
		_columnCountEditor.addChangeListener(this);
		
		countBox.add(_rowCountEditor);
		countBox.add(Box.createRigidArea(new Dimension(12, 0)));
		countBox.add(_columnCountEditor);
		countBox.add(Box.createHorizontalGlue());
		
		Box cellSizeBox = new Box(BoxLayout.LINE_AXIS);
		_cellHeightEditor =
			new DoubleValueEditorPanel(
				AngularUnit.DEGREE.convert(dimensions.getCellHeight(), unit),
				0.0,
				Float.MAX_VALUE,
				AngularUnit.DEGREE
			);
		_cellHeightEditor.getLeftLabel().setText(
			I18n.getString("latlongrideditor.label.cellsize"));
		_cellHeightEditor.getRightLabel().setText(
			I18n.getString("latlongrideditor.label.cellheight"));
		_cellHeightEditor.addChangeListener(this);
		_cellWidthEditor =
			new DoubleValueEditorPanel(
				AngularUnit.DEGREE.convert(dimensions.getCellWidth(), unit),
				0.0,
				Float.MAX_VALUE,
				AngularUnit.DEGREE
			);
		_cellWidthEditor.getRightLabel().setText(
			I18n.getString("latlongrideditor.label.cellwidth"));
		_cellWidthEditor.addChangeListener(this);
		
		cellSizeBox.add(_cellHeightEditor);
		cellSizeBox.add(Box.createRigidArea(new Dimension(12, 0)));
		cellSizeBox.add(_cellWidthEditor);
		cellSizeBox.add(Box.createHorizontalGlue());
		
		
		/*
		 * Add the individual components to ourselves.
		 */
		add(_lonRangeEditor);
		add(Box.createRigidArea(new Dimension(0, 6)));
		add(_latRangeEditor);
		add(Box.createRigidArea(new Dimension(0, 6)));
		add(countBox);
		add(Box.createRigidArea(new Dimension(0, 6)));
		add(cellSizeBox);
		add(Box.createVerticalGlue());
		
		_fieldsChanging = false;
	}
	
	/**
	 * Retrieve the current value.
	 *
	 * @param unit the <link>AngularUnit</link> in which to return the value.
	 * @return a new <link>GridDimensions</link>, filled with the values
	 * entered.
	 */
	public GridDimensions getValue(AngularUnit unit) {
		// Built from _extents rather than the range editors, so the clamped longitude width is
		// what is returned. Values are narrowed to float.
		return new GridDimensions(
			(float)_extents.getBottom(unit),
			(float)_extents.getLeft(unit),
			(float)_cellHeightEditor.getValue(unit),
			(float)_cellWidthEditor.getValue(unit),
			_rowCountEditor.getValue(),
			_columnCountEditor.getValue()
		);
	}
	
	/**
	 * Set the current value.
	 *
	 * @param dimensions the <link>GridDimensions</link> to set.
	 * @param unit the <link>AngularUnit</link> in which
	 * <code>dimensions</code> is expressed.
	 */
	public void setValue(GridDimensions dimensions, AngularUnit unit) {
		_fieldsChanging = true;
		_extents =
			new LatLonRect.Float(
				dimensions.getBottomY(),
				dimensions.getLeftX(),
				dimensions.getGridHeight(),
				dimensions.getGridWidth(),
				unit
			);
		
		_latRangeEditor.setValue1(_extents.getBottom(AngularUnit.DEGREE));
		_latRangeEditor.setValue2(_extents.getTop(AngularUnit.DEGREE));
		
		// So we don't have any degenerate cases, make sure the lon range
		// isn't too large.
		if (_extents.getWidth(AngularUnit.DEGREE) > 340.0) {
			// A range wider than 340 degrees is reset to start at -180 and span 359.99, so a
			// 350-degree range becomes -180 to 179.99. The latitude range is not affected.
			_extents.setRect(
				_extents.getBottom(AngularUnit.DEGREE),
				-180.0,
				_extents.getHeight(AngularUnit.DEGREE),
				359.99,
				AngularUnit.DEGREE
			);
		}
		
		_lonRangeEditor.setValue1(_extents.getLeft(AngularUnit.DEGREE));
		_lonRangeEditor.setValue2(_extents.getRight(AngularUnit.DEGREE));
		
		// Cell sizes are taken from dimensions as given, not derived from the possibly clamped
		// longitude range.
		_cellHeightEditor.setValue(
			AngularUnit.DEGREE.convert(dimensions.getCellHeight(), unit));
		_cellWidthEditor.setValue(
			AngularUnit.DEGREE.convert(dimensions.getCellWidth(), unit));
		
		_rowCountEditor.setValue(dimensions.getRowCount());
		_columnCountEditor.setValue(dimensions.getColumnCount());
		_fieldsChanging = false;
	}
	
	/**
	 * Set the current values to result in the given <code>extents</code>,
	 * with the same number of rows and columns.
	 *
	 * @param extents the new <link>LatLonRect</link> extents.
	 */
	public void setExtents(LatLonRect extents) {
		_fieldsChanging = true;
		_extents = (LatLonRect)extents.clone();
		
		_latRangeEditor.setValue1(_extents.getBottom(AngularUnit.DEGREE));
		_latRangeEditor.setValue2(_extents.getTop(AngularUnit.DEGREE));
		
		// So we don't have any degenerate cases, make sure the lon range
		// isn't too large.
		if (_extents.getWidth(AngularUnit.DEGREE) > 340.0) {
			_extents.setRect(
				_extents.getBottom(AngularUnit.DEGREE),
				-180.0,
				_extents.getHeight(AngularUnit.DEGREE),
				359.99,
				AngularUnit.DEGREE
			);
		}
		
		_lonRangeEditor.setValue1(_extents.getLeft(AngularUnit.DEGREE));
		_lonRangeEditor.setValue2(_extents.getRight(AngularUnit.DEGREE));
		
		// Row and column counts are kept and the cell sizes are derived from them. For example, 20
		// degrees over 4 rows gives 5-degree cells.
		_cellHeightEditor.setValue(
			(float)(_extents.getHeight(AngularUnit.DEGREE) /
			_rowCountEditor.getValue())
		);
		_cellWidthEditor.setValue(
			(float)(_extents.getWidth(AngularUnit.DEGREE) /
			_columnCountEditor.getValue())
		);
		_fieldsChanging = false;
	}
			
	/**
	 * Determines whether this component and all of its children are
	 * enabled.
	 *
	 * @return <code>true</code> if this component and its children are
	 * enabled.
	 */
	public boolean isEnabled() {
		// Reports enabled only when this panel and every child editor are enabled.
		return
			super.isEnabled() &&
			_latRangeEditor.isEnabled() &&
			_lonRangeEditor.isEnabled() &&
			_rowCountEditor.isEnabled() &&
			_columnCountEditor.isEnabled() &&
			_cellHeightEditor.isEnabled() &&
			_cellWidthEditor.isEnabled();
	}
	
	/**
	 * Enable or disable this component and all of its children.
	 *
	 * @param enabled the new enabled state.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		_latRangeEditor.setEnabled(enabled);
		_lonRangeEditor.setEnabled(enabled);
		_rowCountEditor.setEnabled(enabled);
		_columnCountEditor.setEnabled(enabled);
		_cellHeightEditor.setEnabled(enabled);
		_cellWidthEditor.setEnabled(enabled);
	}
	
	/**
	 * Notification when a subcomponent changes.
	 *
	 * @param event the <code>ChangeEvent</code>.
	 */
	public void stateChanged(ChangeEvent event) {
		if (!_fieldsChanging) {
			// Set before touching any editor. The change events raised by the setValue calls below
			// come back here and are ignored, instead of recursing through the other fields.
			_fieldsChanging = true;
			if (event.getSource() == _latRangeEditor) {
				_extents.setRect(
					_latRangeEditor.getValue1(),
					_extents.getLeft(AngularUnit.DEGREE),
					_latRangeEditor.getValue2() - _latRangeEditor.getValue1(),
					_extents.getWidth(AngularUnit.DEGREE),
					AngularUnit.DEGREE
				);
				// Editing latitude keeps the row count and rescales the cell height to fit.
				_cellHeightEditor.setValue(
					(float)(_extents.getHeight(AngularUnit.DEGREE) /
					_rowCountEditor.getValue())
				);
			} else if (event.getSource() == _lonRangeEditor) {
				// We have to do some juggling to enforce our width
				// condition (<=359.99) and also handle the
				// wraparound meridian properly.
				double width =
					(_lonRangeEditor.getValue1() < _lonRangeEditor.getValue2())
					? _lonRangeEditor.getValue2() - _lonRangeEditor.getValue1()
					: 180.0 -
						_lonRangeEditor.getValue1() + (180.0 + _lonRangeEditor.getValue2());
				// When value1 is not less than value2 the range crosses the 180 meridian: 170 to
				// -170 gives (180 - 170) + (180 - 170) = 20 degrees. Equal endpoints give 360,
				// which the cap stores as 359.99.
				_extents.setRect(
					_extents.getBottom(AngularUnit.DEGREE),
					_lonRangeEditor.getValue1(),
					_extents.getHeight(AngularUnit.DEGREE),
					Math.min(width, 359.99),
					AngularUnit.DEGREE
				);
				_cellWidthEditor.setValue(
					(float)(_extents.getWidth(AngularUnit.DEGREE) /
					_columnCountEditor.getValue())
				);
			} else if (event.getSource() == _rowCountEditor) {
				_cellHeightEditor.setValue(
					(float)(_extents.getHeight(AngularUnit.DEGREE) /
					_rowCountEditor.getValue())
				);
			} else if (event.getSource() == _columnCountEditor) {
				_cellWidthEditor.setValue(
					(float)(_extents.getWidth(AngularUnit.DEGREE) /
					_columnCountEditor.getValue())
				);
			} else if (event.getSource() == _cellHeightEditor) {
				double cellHeight = _cellHeightEditor.getValue();
				// A zero cell height would divide by zero, so such an edit is ignored and no other
				// field changes.
				if (cellHeight > 0.0) {
					int rowCount =
						Math.max(1, (int)StrictMath.round(
							_extents.getHeight(AngularUnit.DEGREE) / cellHeight
						));
					_rowCountEditor.setValue(rowCount);
					// The row count is rounded, then the height is snapped to rowCount *
					// cellHeight. The bottom stays fixed and the top moves: a 10-degree range with
					// 3-degree cells gives 3 rows and a 9-degree range.
					_extents.setRect(
						_extents.getBottom(AngularUnit.DEGREE),
						_extents.getLeft(AngularUnit.DEGREE),
						rowCount * cellHeight,
						_extents.getWidth(AngularUnit.DEGREE),
						AngularUnit.DEGREE
					);
					_latRangeEditor.setValue1(_extents.getBottom(AngularUnit.DEGREE));
					_latRangeEditor.setValue2(_extents.getTop(AngularUnit.DEGREE));
				}
			} else if (event.getSource() == _cellWidthEditor) {
				double cellWidth = _cellWidthEditor.getValue();
				if (cellWidth > 0.0) {
					int columnCount =
						Math.max(1, (int)StrictMath.round(
							_extents.getWidth(AngularUnit.DEGREE) / cellWidth
						));
					_columnCountEditor.setValue(columnCount);
					_extents.setRect(
						_extents.getBottom(AngularUnit.DEGREE),
						_extents.getLeft(AngularUnit.DEGREE),
						_extents.getHeight(AngularUnit.DEGREE),
						Math.min(columnCount * cellWidth, 359.99),
						AngularUnit.DEGREE
					);
					_lonRangeEditor.setValue1(_extents.getLeft(AngularUnit.DEGREE));
					_lonRangeEditor.setValue2(_extents.getRight(AngularUnit.DEGREE));
				}
			}
				
			_fieldsChanging = false;
		}
	}
}
