/*
 * Builds a three-tab panel for defining a new grid layer: a table of fields, a grid dimensions
 * editor and a projection editor. The fields live in an in-memory database with no records, whose
 * change events drive the table model; each field is shown as a table column. The New and Delete
 * buttons edit that database, and the column selection listener keeps Delete enabled only while a
 * column is selected. createLayer turns the current editor values into a memory grid input method
 * holding one grid per table column.
 */
package edu.sydario.myworld.layer.grid;

import edu.sydario.myworld.analysis.field.FieldResult;
import edu.sydario.myworld.database.AbstractDatabase;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationTableModel;
import edu.sydario.myworld.database.NewFieldPanel;
import edu.sydario.myworld.event.DatabaseEvent;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.gui.GridDimensionsEditorPanel;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.AbstractLayerCreator;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.io.memory.MemoryGridLayerInputMethod;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.gui.ProjectionPanel;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.RowHeader;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Serves as the action listener for both field buttons and as the selection listener for the
 * table's column model.
 */
public class GridLayerCreator extends AbstractLayerCreator
                              implements ActionListener,
                                         ListSelectionListener {

	private GridDimensionsEditorPanel		_dimensionEditor;
	private ProjectionPanel		_projectionEditor;
	private JButton				_newFieldButton;
	private JButton				_deleteFieldButton;

	/**
	 * Each field here is one table column; actionPerformed and createLayer rely on that when they
	 * turn view columns into field indices.
	 */
	private FieldCollectionDatabase						_fieldsDatabase;
	private FieldInformationTableModel					_fieldsTableModel;
	private JTable				_fieldsTable;

	public GridLayerCreator() {
		setCreatorName(I18n.getString("layer.grid.creator.name"));
		setCreatorIcon(ImageFactory.getImageIcon(
							"layer/CreateGrid24.gif"));

		JTabbedPane tabbedPane = new JTabbedPane();

		 // fields editor
		Box fieldsPanel = new Box(BoxLayout.Y_AXIS);
		Box temp;
		{
			temp = new Box(BoxLayout.LINE_AXIS);
			JLabel fieldsLabel = new JLabel(
											I18n.getString("layer.grid.creator.label.fieldinstructions"));
			ComponentUtils.reduceFontsize(fieldsLabel);
			temp.add(fieldsLabel);
			temp.add(Box.createHorizontalGlue());
			fieldsPanel.add(temp);
		}
		fieldsPanel.add(Box.createRigidArea(new Dimension(0,10)));
		{
			temp = new Box(BoxLayout.LINE_AXIS);
			_newFieldButton = new JButton(
											I18n.getString("layer.grid.creator.button.newfield"));
			_newFieldButton.addActionListener(this);
			_deleteFieldButton =
				new JButton(I18n.getString("layer.grid.creator.button.deletefield"));
			_deleteFieldButton.addActionListener(this);
			// Starts disabled because no column is selected yet; valueChanged turns it on.
			_deleteFieldButton.setEnabled(false);
			temp.add(_newFieldButton);
			temp.add(Box.createRigidArea(new Dimension(6,0)));
			temp.add(_deleteFieldButton);
			temp.add(Box.createHorizontalGlue());
			fieldsPanel.add(temp);
		}

		_fieldsDatabase = new FieldCollectionDatabase();
		_fieldsTableModel = new FieldInformationTableModel(_fieldsDatabase);
		_fieldsTable = new JTable(_fieldsTableModel);
		_fieldsTable.setDefaultRenderer(Object.class, _fieldsTableModel.getRenderer());
		_fieldsTable.setDefaultEditor(Object.class, _fieldsTableModel.getEditor());
		_fieldsTable.setPreferredScrollableViewportSize(new Dimension(360, 130));
		// Only whole columns can be selected, since a column is a field and the delete handler
		// acts on the selected column.
		_fieldsTable.setCellSelectionEnabled(false);
		_fieldsTable.setColumnSelectionAllowed(true);
		_fieldsTable.setRowSelectionAllowed(false);
		_fieldsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		ComponentUtils.sizeColumns(_fieldsTable, 0);
		_fieldsTable.getColumnModel().getSelectionModel().addListSelectionListener(this);
		// Single selection limits each delete to one field.
		_fieldsTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane fieldsScroll = new JScrollPane(_fieldsTable);
		fieldsScroll.setRowHeaderView(new RowHeader(_fieldsTable, _fieldsTableModel.getRowHeaderModel()));
		fieldsPanel.add(Box.createRigidArea(new Dimension(0,10)));
		fieldsPanel.add(fieldsScroll);
		fieldsPanel.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));

		 // dimension editor
		Box dimensionPanel = new Box(BoxLayout.Y_AXIS);
		{
			temp = new Box(BoxLayout.LINE_AXIS);
			JLabel dimensionLabel = new JLabel(
					I18n.getString("layer.grid.creator.label.dimensionsdetail"));
			ComponentUtils.reduceFontsize(dimensionLabel);
			temp.add(dimensionLabel);
			temp.add(Box.createHorizontalGlue());
			dimensionPanel.add(temp);
		}
		// Default grid, with arguments in the order bottom, left, cell height, cell width, rows,
		// columns. It starts at -90, -180 with 2.5-unit cells; 72 rows times 2.5 give 180 and 144
		// columns times 2.5 give 360, so in degrees it spans the whole globe.
		_dimensionEditor = new GridDimensionsEditorPanel(
										new GridDimensions(-90f, -180f, 2.5f, 2.5f, 72, 144));
		dimensionPanel.add(Box.createRigidArea(new Dimension(0,4)));
		dimensionPanel.add(ComponentUtils.createSeparator(SwingConstants.HORIZONTAL));
		dimensionPanel.add(Box.createRigidArea(new Dimension(0,6)));
		dimensionPanel.add(_dimensionEditor);
		dimensionPanel.add(Box.createVerticalGlue());
		dimensionPanel.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));

		 // projection editor
		Box projectionPanel = new Box(BoxLayout.Y_AXIS);
		{
			temp = new Box(BoxLayout.LINE_AXIS);
			JLabel projectionLabel = new JLabel(
					I18n.getString("layer.grid.creator.label.projectiondetail"));
			ComponentUtils.reduceFontsize(projectionLabel);
			temp.add(projectionLabel);
			temp.add(Box.createHorizontalGlue());
			projectionPanel.add(temp);
		}
		// The default projection is geographic on WGS 84 at 0,0 in degrees, matching the
		// degree-based default grid.
		_projectionEditor = new ProjectionPanel(
				new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0,0),
										AngularUnit.DEGREE), false);
		projectionPanel.add(Box.createRigidArea(new Dimension(0,4)));
		projectionPanel.add(ComponentUtils.createSeparator(SwingConstants.HORIZONTAL));
		projectionPanel.add(Box.createRigidArea(new Dimension(0,6)));
		projectionPanel.add(_projectionEditor);
		projectionPanel.add(Box.createVerticalGlue());
		projectionPanel.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));

		tabbedPane.addTab(
					I18n.getString("layer.grid.creator.tab.fields"),
					fieldsPanel);
		tabbedPane.addTab(
					I18n.getString("layer.grid.creator.tab.dimensions"),
					dimensionPanel);
		tabbedPane.addTab(
					I18n.getString("layer.grid.creator.tab.projection"),
					projectionPanel);
		add(tabbedPane);

	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _newFieldButton) {
			// A null result leaves the field list unchanged.
			FieldResult newField = NewFieldPanel.getNewField(_fieldsDatabase,
															false);
			if (newField != null) {
				_fieldsDatabase.addField(newField.getFieldInformation());
				ComponentUtils.sizeColumns(_fieldsTable, 0);
				_fieldsTable.revalidate();
			}
		} else if (e.getSource() == _deleteFieldButton) {
			// The view column is mapped to its model index because JTable columns can be dragged
			// into a new order. A selected column is required, which the button's enabled state
			// ensures.
			_fieldsDatabase.deleteField(
					   _fieldsTable.getColumnModel().
							getColumn(_fieldsTable.getSelectedColumn()).
							getModelIndex());
		}
	}

	/**
	 * 	Return true if a layer name has been given.
	 */
	public boolean isComplete() {
		// Only the name is checked, so a layer with no fields still counts as complete.
		return getLayerName() != null;
	}

	/**
	 * 	Create an input method for getting data from this new layer.
	 */
	public LayerInputMethod createLayer() {
		// The editors are read when this is called, so later edits do not change the returned
		// layer.
		GridDimensions dims = _dimensionEditor.getValue();
		Projection projection = _projectionEditor.getProjection();
		MemoryGridLayerInputMethod result = new MemoryGridLayerInputMethod(
												getLayerName(),
												projection,
												dims);
		// Iterating view columns adds the fields in the order shown on screen. Each grid gets the
		// same layer dimensions.
		for (int i = 0; i < _fieldsTable.getColumnCount(); i ++)
			result.addGrid(
				_fieldsTableModel.getFieldInformation(
					_fieldsTable.getColumnModel().getColumn(i).
					getModelIndex()),
				dims);
		return result;
	}

	/**
	 *	Enable the delete button only while a field column is selected.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// getSelectedColumn returns -1 when no column is selected.
		_deleteFieldButton.setEnabled(_fieldsTable.getSelectedColumn() >= 0);
	}

	/**
	 * Field-only database behind the table: it reports no records and a null for every value. Each
	 * change fires a field event at the affected index so the table model can refresh.
	 */
	private class FieldCollectionDatabase extends AbstractDatabase {

		private List _fields = new MyArrayList();

		public int getRecordCount() {
			return 0;
		}

		public int getFieldCount() {
			return _fields.size();
		}

		public FieldInformation getFieldInformation(int index) {
			return (FieldInformation) _fields.get(index);
		}

		public void setFieldInformation(int index, FieldInformation field) {
			_fields.set(index, field);
			_databaseSupport.fireFieldChanged(DatabaseEvent.UPDATE, index);
		}

		public int getFieldIndex(Object fieldKey) {
			// indexOf compares the key with each stored FieldInformation by equals and returns -1
			// when none matches.
			return _fields.indexOf(fieldKey);
		}

		public Object getValue(int fieldIndex, int recordIndex) {
			return null;
		}

		public int addField(FieldInformation information) {
			// New fields always go at the end, and the INSERT event carries that end index.
			int index = _fields.size();
			_fields.add(information);
			_databaseSupport.fireFieldChanged(DatabaseEvent.INSERT, index);
			return index;
		}

		public FieldInformation deleteField(int index) {
			// Removing shifts every later field down by one, so their indices change along with
			// the DELETE event.
			FieldInformation information = (FieldInformation) _fields.remove(index);
			_databaseSupport.fireFieldChanged(DatabaseEvent.DELETE, index);
			return information;
		}
	}
}
