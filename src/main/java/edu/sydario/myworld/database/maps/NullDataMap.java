package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.stats.FieldStatistics;

import javax.swing.JComponent;

import org.jdom.Element;

/**
 * A map that ignores field data and gives every row one value. Its table has one row and one
 * column.
 */
public final class NullDataMap
		extends DataMap
{
	public static final String RESULT_VALUE_PROPERTY = "value";
	
	private static final String[] COLUMN_NAMES = new String[] {""};
	private static final Class[] COLUMN_CLASSES = new Class[] {Object.class};


	private Object _resultValue;

	private boolean _isModified;


	public NullDataMap(MapResultType resultType) {
		super(resultType);
		
		_isModified = false;
		// Starts from the result type's default value, which may be null.
		_resultValue = resultType.getDefaultValue();
		
	}

	public boolean equals(Object object) {
		// Two maps are equal when their result types are equal and their values are equal. A null
		// value equals only another null value.
		if ((object == null) || !(object instanceof NullDataMap)) {
			return (false);
		}

		NullDataMap nullDataMap = (NullDataMap)object;
		return ((nullDataMap.getResultType().equals(getResultType())) &&
		        ((nullDataMap._resultValue == null) ?
					 (_resultValue == null) :
					 (nullDataMap._resultValue.equals(_resultValue))));
	}


	/** Returns the value that rows using this DataMap will have.
	 *
	 *  @return the value that rows using this DataMap will have
	 */
	public Object getValue() {
		return (_resultValue);
	}

	void setValue(Object value) {
		// A null-aware check, so a property change fires and isModified is set only when the value
		// really changes. Setting the same value twice notifies listeners once.
		if (((value == null) ? (_resultValue != null) :
		                       (!value.equals(_resultValue)))
		   ) {
			Object oldValue = _resultValue;
			_resultValue = value;
			_isModified = true;
			
			getPropertySupport().firePropertyChange(
	 				RESULT_VALUE_PROPERTY, oldValue, _resultValue);
		}
	}
	
	/** Determines whether the value of the NullDataMap has been overridden.
	 *  If the value is set via setValue, isModified will be true.  isModified
	 *  will only be set to false in construction.
	 *  
	 *  @return the boolean inidicating whether the value has been edited
	 *  after construction.
	 */
	boolean isModified() {
		return (_isModified);
	}

	//////////////////////////////////////////////////////////////////////////

	public void setFieldInformation(FieldInformation fieldInformation,
	                                FieldStatistics fieldStatistics)
    { }

	public int getClassCount() {
		return (1);
	}

	/**
	 * The datum is ignored, and every row maps to the single value.
	 */
	public Object mapDatum(Object datum) {
		return (_resultValue);
	}


	//////////////////////////////////////////////////////////////////////////

	public JComponent getEditor() {
		return (getResultType().getNullDataEditor(this));
	}

	/**
	 * The value never depends on row data, so no row is ever missing.
	 */
	public boolean isMissingValueRow(int row) {
		return (false);
	}

	//////////////////////////////////////////////////////////////////////////

	public Element marshal(Element parent) {
		Element root = super.marshal(parent);

		// The value is stored under a child element named "value", which unmarshal reads back.
		root.addContent(getResultType().marshalValue(
		                       _resultValue, new Element("value")));

		return (root);
	}

	public void unmarshal(Element root) {
		super.unmarshal(root);

		// Restoring fires only a table event. It sends no property change and leaves isModified as
		// it is.
		_resultValue = getResultType().unmarshalValue(root.getChild("value"));

		fireTableDataChanged();
	}


	//////////////////////////////////////////////////////////////////////////

	public String getColumnName(int columnIndex) {
		return (COLUMN_NAMES[columnIndex]);
	}

	public Class getColumnClass(int columnIndex) {
		return (COLUMN_CLASSES[columnIndex]);
	}

	public int getRowCount() {
		return (1);
	}

	public int getColumnCount() {
		return (COLUMN_CLASSES.length);
	}

	public Object getValueAt(int row, int column) {
		// row and column are ignored, since there's only one
		return (_resultValue);
	}

	/**
	 * Table edits assign the value directly. Only table listeners hear of it, and isModified stays
	 * as it is.
	 */
	public void setValueAt(Object value, int row, int column) {
		_resultValue = value;

		fireTableDataChanged();
	}

	public boolean isCellEditable(int row, int column) {
		// Column 0 is the only column, so the one cell is always editable.
		return (column == 0);
	}
}
