/*
 * Builds a Swing panel where the user sets up the fields of a new in-memory layer of one shape
 * type, then produces that layer. Fields appear as table columns over a field database; the new,
 * delete and import buttons change that database, and selecting a column enables deletion. Import
 * swaps in a whole new database and table model, which may also carry records. createLayer reads
 * the fields in on-screen column order and adds one new feature per record of the current
 * database.
 */
package edu.sydario.myworld.layer.shape;

import edu.sydario.myworld.analysis.field.FieldResult;
import edu.sydario.myworld.database.AbstractDatabase;
import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldInformationTableModel;
import edu.sydario.myworld.database.NewFieldPanel;
import edu.sydario.myworld.database.io.DataImporter;
import edu.sydario.myworld.event.DatabaseEvent;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.AbstractLayerCreator;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.io.memory.MemoryShapeLayerInputMethod;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.RowHeader;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The ShapeLayerCreator collects a list of data fields, and optionally, an
 * initial data set for a vector layer that stores its features in a list
 * like structure with one record per feature and a fixed number of fields
 * that apply to each feature. The {@link #createLayer} method of
 * ShapeLayerCreator creates the layer in memory.
 * 
 */
public class ShapeLayerCreator extends AbstractLayerCreator
       implements ActionListener, ListSelectionListener
{
	/**
	 * Picks the creator's name and icon and the type of each feature createLayer makes.
	 */
	private ShapeType _shapeType;

	private JButton _importFieldsButton;
	private JButton _newFieldButton;
	private JButton _deleteFieldButton;

	/**
	 * Starts as a field-only database with no records; an import replaces it together with
	 * _fieldsTableModel so the two describe the same data.
	 */
	private Database _initialData;
	private FieldInformationTableModel _fieldsTableModel;
	private JTable _fieldsTable;

	public ShapeLayerCreator(ShapeType shapeType)
	{
		_shapeType = shapeType;
		setCreatorName(_shapeType.toString());
		// Only these four types get an icon; any other shape type gets no icon set here.
		if (_shapeType == ShapeType.POINT)
			setCreatorIcon(ImageFactory.getImageIcon("layer/CreatePoint24.gif"));
		else if (_shapeType == ShapeType.POLYLINE)
			setCreatorIcon(ImageFactory.getImageIcon("layer/CreatePolyline24.gif"));
		else if (_shapeType == ShapeType.POLYGON)
			setCreatorIcon(ImageFactory.getImageIcon("layer/CreatePolygon24.gif"));
		else if (_shapeType == ShapeType.MULTIPOINT)
			setCreatorIcon(ImageFactory.getImageIcon("layer/CreateMultipoint24.gif")); 

		Box fieldsTextBox = new Box(BoxLayout.LINE_AXIS);
		JLabel fieldsText = new JLabel(I18n.getString("layer.shape.creator.label.fieldinstructions")); 
		ComponentUtils.reduceFontsize(fieldsText);
		fieldsTextBox.add(fieldsText);
		fieldsTextBox.add(Box.createHorizontalGlue());

		Box fieldsButtonBox = new Box(BoxLayout.LINE_AXIS);
		_newFieldButton = new JButton(I18n.getString("layer.shape.creator.button.newfield"));
		_newFieldButton.addActionListener(this);
		_deleteFieldButton = new JButton(I18n.getString("layer.shape.creator.button.deletefield"));
		_deleteFieldButton.addActionListener(this);
		// Stays disabled until a column is selected; see valueChanged.
		_deleteFieldButton.setEnabled(false);
		_importFieldsButton = new JButton(I18n.getString("layer.shape.creator.button.importfields"));
		_importFieldsButton.addActionListener(this);
		// Import is offered only when the file manager allows picking a file.
		_importFieldsButton.setEnabled(AbstractFileManager.getInstance().allowGetFile());
		fieldsButtonBox.add(_newFieldButton);
		fieldsButtonBox.add(Box.createRigidArea(new Dimension(6, 0)));
		fieldsButtonBox.add(_deleteFieldButton);
		fieldsButtonBox.add(Box.createRigidArea(new Dimension(6, 0)));
		fieldsButtonBox.add(_importFieldsButton);
		fieldsButtonBox.add(Box.createHorizontalGlue());
		
		_initialData = new FieldCollectionDatabase();
		_fieldsTableModel = new FieldInformationTableModel(_initialData);
		_fieldsTable = new JTable(_fieldsTableModel);
		_fieldsTable.setDefaultRenderer(Object.class, _fieldsTableModel.getRenderer());
		_fieldsTable.setDefaultEditor(Object.class, _fieldsTableModel.getEditor());
		_fieldsTable.setPreferredScrollableViewportSize(new Dimension(360, 130));
		// Each field is a column, so selection works on whole columns, one at a time; the selected
		// column is what delete removes.
		_fieldsTable.setCellSelectionEnabled(false);
		_fieldsTable.setColumnSelectionAllowed(true);
		_fieldsTable.setRowSelectionAllowed(false);
		// With auto-resize off, columns keep the widths sizeColumns gives them and the scroll pane
		// scrolls sideways instead.
		_fieldsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		ComponentUtils.sizeColumns(_fieldsTable, 0);
		// Listens on the column model's selection, since row selection is turned off.
		_fieldsTable.getColumnModel().getSelectionModel().addListSelectionListener(this);
		_fieldsTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		JScrollPane fieldsScrollPane = new JScrollPane(_fieldsTable);
		fieldsScrollPane.setRowHeaderView(new RowHeader(_fieldsTable, _fieldsTableModel.getRowHeaderModel()));

		this.add(fieldsTextBox);
		this.add(Box.createRigidArea(new Dimension(0, 10)));
		this.add(fieldsButtonBox);
		this.add(Box.createRigidArea(new Dimension(0, 10)));
		this.add(fieldsScrollPane);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == _newFieldButton)
		{
			// A null result means no field was given and nothing changes; addField fires an insert
			// event on the database, and columns are then resized to fit the new one.
			FieldResult newField = NewFieldPanel.getNewField(_initialData, false);
			if (newField != null)
			{
				_initialData.addField(newField.getFieldInformation());
				ComponentUtils.sizeColumns(_fieldsTable, 0);
				_fieldsTable.revalidate();
			}
		}
		else if (e.getSource() == _deleteFieldButton)
		{
			// The selected view column is mapped to its model index because columns can be
			// reordered on screen; the button is enabled only while a column is selected, so the
			// index is not -1.
			int column = _fieldsTable.getColumnModel().getColumn(_fieldsTable.getSelectedColumn()).getModelIndex();
			_initialData.deleteField(column);
		}
		else if (e.getSource() == _importFieldsButton)
		{
			DataImporter importer = DataImporter.importData(I18n.getString("layer.shape.creator.importdata.frametitle"));
			if (importer != null)
			{
				try
				{
					// Importing replaces both the database and the table model. Fields defined by
					// hand before the import are dropped. A text file that fails to read gives null,
					// already reported, and the fields stay as they were.
					Database imported = importer.getDatabase();
					if (imported == null)
						return;
					_initialData = imported;
					_fieldsTableModel = new FieldInformationTableModel(_initialData);
					_fieldsTable.setModel(_fieldsTableModel);
					ComponentUtils.sizeColumns(_fieldsTable, 0);
					_fieldsTable.revalidate();
				}
				catch (IOException ex) 
				{
					// The failed read is reported with the importer's text as the source, and the
					// current fields are kept.
					ErrorReporter.getInstance().reportFileReadException(I18n.getString("error.action.importing"), importer.toString(), ex);
				}
			}
		}
	}

	/**
	 * Only a layer name is required; a layer with no fields is accepted.
	 */
	public boolean isComplete() {return getLayerName() != null;}

	public LayerInputMethod createLayer()
	{
		MemoryShapeLayerInputMethod memoryLayer = new MemoryShapeLayerInputMethod(getLayerName(), _shapeType);
		// Model indices in view order: if the user dragged field 2 in front of fields 0 and 1,
		// fields is [2, 0, 1], and the layer's fields and each record's values follow that order.
		int[] fields = new int[_fieldsTable.getColumnCount()];
		for (int i=0; i<_fieldsTable.getColumnCount(); i++)
			fields[i] = _fieldsTable.getColumnModel().getColumn(i).getModelIndex();
		for (int i=0; i<fields.length; i++)
			memoryLayer.addField(_fieldsTableModel.getFieldInformation(fields[i]));
		// The hand-built field database reports no records, so this loop adds shapes only after an
		// import brought in data.
		for (int i=0; i<_initialData.getRecordCount(); i++)
		{
			List values = new MyArrayList(memoryLayer.getFieldCount());
			for (int j=0; j<fields.length; j++)
				values.add(_initialData.getValue(fields[j], i));
			// Each record gets a fresh feature from the shape type, with values listed in the same
			// order as the fields.
			memoryLayer.addShape(_shapeType.createFeature(), values);
		}
		return memoryLayer;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// getSelectedColumn is -1 when nothing is selected, which disables delete.
		_deleteFieldButton.setEnabled(_fieldsTable.getSelectedColumn() >= 0);
	}

	/**
	 * Holds field definitions only: it reports zero records and null values, and each change fires
	 * a DatabaseEvent carrying the affected field index.
	 */
	private class FieldCollectionDatabase extends AbstractDatabase
	{
		private List _fields = new MyArrayList();

		public int getFieldCount() {return _fields.size();}
		public FieldInformation getFieldInformation(int fieldIndex) {return (FieldInformation)_fields.get(fieldIndex);}
		public void setFieldInformation(int fieldIndex, FieldInformation fieldInfo)
		{
			_fields.set(fieldIndex, fieldInfo);
			_databaseSupport.fireFieldChanged(DatabaseEvent.UPDATE, fieldIndex);
		}

		public int addField(FieldInformation fieldInfo)
		{
			// The new field's index is the old count: with three fields it lands at and returns 3.
			int loc = _fields.size();
			_fields.add(fieldInfo);
			_databaseSupport.fireFieldChanged(DatabaseEvent.INSERT, loc);
			return loc;
		}

		public FieldInformation deleteField(int fieldIndex)
		{
			// Later fields move down one index before the delete event fires.
			FieldInformation ret = (FieldInformation)_fields.remove(fieldIndex);
			_databaseSupport.fireFieldChanged(DatabaseEvent.DELETE, fieldIndex);
			return ret;
		}

		public int getRecordCount() {return 0;}
		public Object getValue(int fieldIndex, int rowIndex) {return null;}
	}
}
