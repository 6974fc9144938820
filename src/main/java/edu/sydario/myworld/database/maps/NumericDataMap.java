package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.DatabaseValueFormat;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.stats.FieldStatistics;
import edu.sydario.myworld.database.stats.NumericClassificationMethod;
import edu.sydario.myworld.database.stats.NumericFieldRangeModel;
import edu.sydario.myworld.database.stats.NumericFieldStatistics;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MiscUtils;
import edu.sydario.myworld.util.NumericClassifier;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

import org.jdom.Element;

/**
 * A DataMap that divides numeric field values into classes and maps
 * each class to a result value.
 **/
public final class NumericDataMap
	extends DataMap
	implements DatabaseValueFormat, NumericFieldRangeModel
{
	// Data map property names
	public static final String CLASSIFICATION_METHOD_PROPERTY = "classificationMethod";
	public static final String CLASSIFIER_PROPERTY = "classifier";
	public static final String REVERSED_PROPERTY = "reversed";
	public static final String RESULT_VALUES_PROPERTY = "resultValues";
	public static final String RESULT_VALUE_PROPERTY = "value";
	public static final String NAN_RESULT_VALUE_PROPERTY = "nanResultValue";
	public static final String MINIMUM_RESULT_VALUE_PROPERTY = "minResultValue";
	public static final String MAXIMUM_RESULT_VALUE_PROPERTY = "maxResultValue";

	private static final int DEFAULT_CLASS_COUNT = 16;

	/**
	 * Column 0 holds result values of any type. Columns 1 and 2 hold range bounds as formatted
	 * text, which setValueAt parses back, so edits there must arrive as String.
	 */
	private static final Class[] COLUMN_CLASSES = new Class[] {
		Object.class,
		String.class,
		String.class
	};

	// True if the values of this map should be reversed
	private boolean _mapReversed;

	// Classifier containing class and range information
	private NumericClassifier _classifier;

	// Technique used to classify values
	private NumericClassificationMethod _classificationMethod;

	// Lower bound of the mapped range
	private double _minimum;

	// Upper bound of the mapped range
	private double _maximum;

	// True if values equal to _NaNValue are treated as missing
	private boolean _useNaN;

	// Field value that stands for a missing value
	private double _NaNValue;

	// Information about the field
	private FieldInformation _field;

	// Statistics about the field
	private NumericFieldStatistics _stats;

	// Result values of classes
	private Object[] _classResultValues;

	// Value to map to for NaN values
	private Object _nanResultValue;

	// Value to map to for values less than the minimum value
	private Object _minResultValue;

	// Value to map to for values greater than the maximum value
	private Object _maxResultValue;

	// Column names
	private String[] _columnNames;

	// ====================================================================

	/**
	 * Creates a new numeric data map with the specified result type.
	 */
	public NumericDataMap(MapResultType resultType)
	{
		super(resultType);

		_classificationMethod = NumericClassificationMethod.EQUAL_INTERVAL;

		_minimum = 0;
		_maximum = 1;

		// The array has 17 entries, one more than DEFAULT_CLASS_COUNT; the initial class count,
		// and so the number of default result values, comes from this classifier.
		_classifier = new NumericClassifier(new double[17]);

		_useNaN = false;
		_NaNValue = Double.NaN;

		_mapReversed = false;

		_columnNames = new String[3];

		_columnNames[0] = resultType.getName();
		_columnNames[1] = I18n.getString("database.maps.numeric.table.column.rangemin");
		_columnNames[2] = I18n.getString("database.maps.numeric.table.column.rangemax");

		_stats = null;
		_field = FieldInformation.NULL;

		// Must run last: it reads the classifier's class count, the reversed flag and the
		// superclass's value factory.
		setResultValuesToDefault();
	}


	/**
	 * Returns the result value of the specified class; indices below or
	 * above the class range give the minimum or maximum result value.
	 */
	public Object getClassResultValue(int classIndex)
	{
		// A negative index means below the minimum and an index past the last class means above
		// the maximum, so mapDatum needs no range check of its own.
		if (classIndex < 0)
			return _minResultValue;

		if (classIndex >= _classResultValues.length)
			return _maxResultValue;

		return _classResultValues[classIndex];
	}


	/**
	 * Returns the method used to classify field values.
	 */
	public NumericClassificationMethod getClassificationMethod()
	{
		return _classificationMethod;
	}


	/**
	 * Sets the method used to classify field values.
	 */
	public void setClassificationMethod(NumericClassificationMethod method)
	{
		NumericClassificationMethod old = _classificationMethod;

		// Skipping an unchanged method avoids a second event and reclassification, for instance
		// when a listener sets the same method back.
		if (method == old)
			return;

		_classificationMethod = method;

		// Listeners hear of the new method before the classifier is rebuilt. The class count and
		// result values stay as they are.
		getPropertySupport().firePropertyChange(CLASSIFICATION_METHOD_PROPERTY, old, method);

		// The range is passed as double here and in every other classify call, so the boundaries
		// keep its full precision, also for millisecond dates near 1.0e12.
		_classifier = _classificationMethod.classify(_classifier, _stats, _classifier.getClassCount(), _minimum, _maximum);

		// indicate the table view should update
		fireTableDataChanged();
	}


	/**
	 * Returns the number of classes into which field values are mapped.
	 */
	public int getClassCount()
	{
		return _classifier.getClassCount();
	}


	/**
	 * Sets the number of classes into which field values are mapped.
	 */
	public void setClassCount(int classCount)
	{
		// Does nothing until setFieldInformation has supplied statistics, and fires no property
		// change.
		if ((_field != null) && (_stats != null))
		{
			_classifier = _classificationMethod.classify(_classifier, _stats, classCount, _minimum, _maximum);

			// The result array must match the new class count, so all result values, including
			// user edits, return to defaults.
			setResultValuesToDefault();
		}
	}


	/**
	 * Returns the NumericClassifier containing class and range information.
	 */
	public NumericClassifier getClassifier()
	{
		return _classifier;
	}


	/**
	 * Returns the smallest value of the field to map.
	 */
	public double getMinimum()
	{
		return _minimum;
	}


	/**
	 * Sets the smallest value of the field to map.
	 */
	public void setMinimum(double min)
	{
		double old = _minimum;

		if (min == old)
			return;

		_minimum = min;

		getPropertySupport().firePropertyChange("minimum", new Double(old), new Double(_minimum));

		_classifier = _classificationMethod.classify(_classifier, _stats, _classifier.getClassCount(), _minimum, _maximum);

		fireTableDataChanged();
	}


	// Java Bean get and set method pair
	public double getMaximum()
	{
		return _maximum;
	}


	// Java Bean get and set method pair
	public void setMaximum(double max)
	{
		double old = _maximum;

		if (max == old)
			return;

		_maximum = max;

		getPropertySupport().firePropertyChange("maximum", new Double(old), new Double(max));

		_classifier = _classificationMethod.classify(_classifier, _stats, _classifier.getClassCount(), _minimum, _maximum);

		fireTableDataChanged();
	}


	// Resets the minimum and maximum boundaries to encompass all values
	public void resetMinMax()
	{
		boolean changed = false;

		double old = _minimum;

		// Requires statistics; before setFieldInformation this throws NullPointerException.
		double min = _stats.getMin();

		if (min != old)
		{
			_minimum = min;
			changed = true;

			getPropertySupport().firePropertyChange("minimum", new Double(old), new Double(_minimum));
		}

		old = _maximum;

		// The maximum is the field max plus the statistics delta. setFieldInformation uses the
		// same sum to tell a default range from a user-set one, so keep the two in step.
		double max = _stats.getMax() + _stats.getDelta();

		if (old != max)
		{
			_maximum = max;
			changed = true;

			getPropertySupport().firePropertyChange("maximum", new Double(old), new Double(_maximum));
		}

		if (changed)
		{
			// Reclassifies once even when both bounds moved.
			_classifier = _classificationMethod.classify(_classifier, _stats, _classifier.getClassCount(), _minimum, _maximum);

			fireTableDataChanged();
		}
	}


	// Java Bean get and set method pair
	public boolean getUseNaN()
	{
		return _useNaN;
	}


	// Java Bean get and set method pair
	public void setUseNaN(boolean use)
	{
		if (use == _useNaN)
			return;

		boolean old = _useNaN;

		_useNaN = use;

		// The row count depends on this flag, so the whole table is refreshed.
		getPropertySupport().firePropertyChange("useNaN", old, use);

		fireTableDataChanged();
	}


	// Java Bean get and set method pair
	public double getNaNValue()
	{
		return _NaNValue;
	}


	// Java Bean get and set method pair
	public void setNaNValue(double value)
	{
		if (value != _NaNValue)
		{
			double oldValue = _NaNValue;

			_NaNValue = value;

			// The classes are not rebuilt; only the NaN test in mapDatum and the missing-value row
			// read this number.
			fireTableDataChanged();

			getPropertySupport().firePropertyChange("nanValue", new Double(oldValue), new Double(value));
		}
	}


	/**
	 * Returns true if the mapping of results is reversed.
	 */
	public boolean getMapReversed()
	{
		return _mapReversed;
	}


	/**
	 * Reverses the mapping of results.
	 */
	public void setMapReversed(boolean reversed)
	{
		if (reversed != _mapReversed)
		{
			boolean old = _mapReversed;
			_mapReversed = reversed;

			// Reversing regenerates all result values, so user edits are lost. Listeners are told
			// after the new values are in place.
			setResultValuesToDefault();

			getPropertySupport().firePropertyChange(REVERSED_PROPERTY, old, reversed);
		}
	}


	/*
	 * implement NumericFieldRangeModel.getFieldType
	 */
	public FieldType getFieldType()
	{
		return _field.getType();
	}


	/**
	 * Returns the object that values of NaN are mapped to.
	 */
	public Object getNaNResultValue()
	{
		return _nanResultValue;
	}


	/**
	 * Returns the object that values of less than the minimum value are mapped to.
	 */
	public Object getMinimumResultValue()
	{
		return _minResultValue;
	}


	/**
	 * Returns the object that values of greater than the maximum value are mapped to.
	 */
	public Object getMaximumResultValue()
	{
		return _maxResultValue;
	}


	// @see edu.sydario.myworld.database.maps.DataMap#equals(Object)
	public boolean equals(Object o)
	{
		if ((o == null) || !(o instanceof NumericDataMap))
			return false;
		NumericDataMap m = (NumericDataMap)o;

		// Equality covers the result type, classifier, both flags, all result values and the value
		// factory. The range bounds, missing-value number and classification method are not
		// compared.
		return (m.getResultType().equals(getResultType()) &&
			m._classifier.equals(_classifier) &&
			(m._useNaN == _useNaN) &&
			(m._mapReversed == _mapReversed) &&
			Arrays.equals(m._classResultValues, _classResultValues) &&
			m._nanResultValue.equals(_nanResultValue) &&
			m._minResultValue.equals(_minResultValue) &&
			m._maxResultValue.equals(_maxResultValue) &&
			m.getValueFactory().equals(getValueFactory()));
	}


	/*
	 * Implement DatabaseValueFormat.format
	 */
	public String format(double value)
	{
		// Date fields show values as dates. The outer table rows pass plus or minus infinity,
		// which have no date form and are formatted as plain numbers.
		if ((_field.getType().getDateType() != DateValue.NONE) && !Double.isInfinite(value))
			return _field.getFormat().format(new DateValue(_field.getType().getDateType(), (long)value));

		return _field.getFormat().format(new Double(value));
	}


	private double parse(String value)
		throws ParseException
	{
		// Mirrors format: infinity text in a date field is read as a number so the outer rows
		// round-trip.
		if ((_field.getType().getDateType() != DateValue.NONE) && !I18n.isInfinite(value))
			return I18n.parseDate(value, _field.getType().getDateType()).doubleValue();

		return I18n.parseDouble(value);
	}


	/**
	 * Returns true if the specified row holds the result value for
	 * missing (NaN) values.
	 */
	public boolean isMissingValueRow(int row)
	{
		// Account for rows used to specify mapped values for out-of-range
		// and NaN values
		return ((row - 1) > _classResultValues.length);
	}


	//-------------------------------------------------------------------

	private void setResultValuesToDefault()
	{
		_classResultValues = getValueFactory().generate(_classifier.getClassCount());
		// When reversed, the class array is flipped and the below-minimum and above-maximum
		// defaults swap, so the outer values stay at the same end as the class values they adjoin.
		if (_mapReversed)
		{
			MiscUtils.reverseArray(_classResultValues);

			_maxResultValue = getValueFactory().getNegativeInfinityValue();
			_minResultValue = getValueFactory().getPositiveInfinityValue();
		} else
		{
			_maxResultValue = getValueFactory().getPositiveInfinityValue();
			_minResultValue = getValueFactory().getNegativeInfinityValue();
		}

		// The missing-value result is never filtered, here or in setValueAt and unmarshal.
		_nanResultValue = getValueFactory().getMissingValueValue();

		filterResultValues();

		fireTableDataChanged();
	}


	private boolean isNaN(Number value)
	{
		// Null counts as missing. When _NaNValue is itself NaN the last test never holds, since
		// NaN equals nothing, and only the explicit NaN checks catch it.
		return ((value == null) ||

			Double.isNaN(value.doubleValue()) ||
			Float.isNaN(value.floatValue()) ||

			(value.doubleValue() == _NaNValue));
	}


	private void filterResultValues()
	{
		for (int i = 0; i < _classResultValues.length; i++)
			_classResultValues[i] = getValueFilter().filter(_classResultValues[i]);

		_minResultValue = getValueFilter().filter(_minResultValue);
		_maxResultValue = getValueFilter().filter(_maxResultValue);
	}


	//-------------------------------------------------------------------
	// Overrides of DataMap methods
	//-------------------------------------------------------------------

	public void setValueFilter(MapValueFilter filter)
	{
		// Values already changed by an earlier filter are filtered again, not regenerated from the
		// factory.
		super.setValueFilter(filter);

		// Filter the current result values
		filterResultValues();

		fireTableDataChanged();
	}


	public void setValueFactory(MapValueFactory factory)
	{
		super.setValueFactory(factory);

		// A new factory replaces every result value with its defaults.
		setResultValuesToDefault();
	}


	//-------------------------------------------------------------------
	// Implementation of DataMap abstract methods
	//-------------------------------------------------------------------

	// @see edu.sydario.myworld.database.maps.DataMap#setFieldInformation
	public void setFieldInformation(FieldInformation field, FieldStatistics stats)
	{
		_field = field;
		// The field's own missing value, when present, overrides any NaN setting made on this map.
		if (_field.getNaNValue() != null)
		{
			_useNaN = true;
			_NaNValue = _field.getNaNValue().doubleValue();
		} else
		{
			_useNaN = false;
			_NaNValue = Double.NaN;
		}

		// if the field statistics have changed...
		NumericFieldStatistics oldStats = _stats;
		// stats must be a non-null NumericFieldStatistics; anything else throws here or at the
		// equals call.
		NumericFieldStatistics newStats = (NumericFieldStatistics)stats;
		// Equal statistics leave the range, classifier and table untouched.
		if (!newStats.equals(oldStats))
		{
			// adopt the new field min and max unless the current range
			// differs from the old field min or max
			boolean newMinMax = ((oldStats == null) ||
				((_minimum == oldStats.getMin()) && (_maximum == (oldStats.getMax() + oldStats.getDelta()))));

			_stats = newStats;

			// A range the user moved away from the old defaults is kept, and so is the classifier
			// built for it. Example: with old stats 0..10 and delta 1, a range of 0..11 adopts the
			// new stats, while a range of 2..11 is kept.
			if (newMinMax)
			{
				_minimum = _stats.getMin();
				_maximum = _stats.getMax() + _stats.getDelta();

				_classifier = _classificationMethod.classify(_classifier, _stats, _classifier.getClassCount(), _minimum, _maximum);
			}

			fireTableDataChanged();
		}
	}


	// @see edu.sydario.myworld.database.maps.DataMap#mapDatum
	public Object mapDatum(Object datum)
	{
		// Null always maps to the missing result, whether or not _useNaN is set.
		if (datum == null)
			return _nanResultValue;

		if (!(datum instanceof Number))
			throw new IllegalArgumentException("can't map non-numeric value " + datum);

		// Without _useNaN, NaN and the missing-value number go to the classifier like any other
		// value.
		if (_useNaN && isNaN((Number)datum))
			return _nanResultValue;

		return getClassResultValue(_classifier.getClassIndex(((Number)datum).doubleValue()));
	}


	// @see edu.sydario.myworld.database.maps.DataMap#getEditor
	public JComponent getEditor()
	{
		return new NumericDataMapEditorPanel(this);
	}


	// @see edu.sydario.myworld.database.maps.DataMap#marshal
	public Element marshal(Element parent)
	{
		Element root = super.marshal(parent);

		// Element names here must match those read back in unmarshal.
		root.addContent(_classificationMethod.marshal(new Element(CLASSIFICATION_METHOD_PROPERTY)));

		root.addContent(JDOMUtils.createElement("minimum", _minimum));
		root.addContent(JDOMUtils.createElement("maximum", _maximum));

		root.addContent(_classifier.marshal(new Element(CLASSIFIER_PROPERTY)));

		root.addContent(JDOMUtils.createElement("useNaN", _useNaN));
		root.addContent(JDOMUtils.createElement("nanValue", _NaNValue));

		root.addContent(JDOMUtils.createElement(REVERSED_PROPERTY, _mapReversed));

		root.addContent(getResultType().marshalValue(_nanResultValue, new Element(NAN_RESULT_VALUE_PROPERTY)));
		root.addContent(getResultType().marshalValue(_minResultValue, new Element(MINIMUM_RESULT_VALUE_PROPERTY)));
		root.addContent(getResultType().marshalValue(_maxResultValue, new Element(MAXIMUM_RESULT_VALUE_PROPERTY)));

		Element resultValues = new Element(RESULT_VALUES_PROPERTY);

		for (int i = 0; i < _classResultValues.length; i++)
			resultValues.addContent(getResultType().marshalValue(_classResultValues[i], new Element(RESULT_VALUE_PROPERTY)));

		root.addContent(resultValues);

		return root;
	}


	// @see edu.sydario.myworld.database.maps.DataMap#unmarshal
	public void unmarshal(Element root)
	{
		super.unmarshal(root);

		// Field and statistics are not stored; setFieldInformation must supply them again.
		_classificationMethod = NumericClassificationMethod.unmarshal(root.getChild(CLASSIFICATION_METHOD_PROPERTY));

		_minimum = JDOMUtils.getChildContentAsdouble(root, "minimum", _minimum);
		_maximum = JDOMUtils.getChildContentAsdouble(root, "maximum", _maximum);

		_classifier = new NumericClassifier(root.getChild(CLASSIFIER_PROPERTY));

		_useNaN = JDOMUtils.getChildContentAsboolean(root, "useNaN", _useNaN);
		_NaNValue = JDOMUtils.getChildContentAsdouble(root, "nanValue", _NaNValue);

		// The reversed property may be missing; the current value is
		// kept in that case
		_mapReversed = JDOMUtils.getChildContentAsboolean(root, REVERSED_PROPERTY, _mapReversed);

		// An absent or unreadable element falls back to the factory default. The missing-value
		// default is used unfiltered.
		_nanResultValue = null;
		Element child = root.getChild(NAN_RESULT_VALUE_PROPERTY);
		if (child != null)
			_nanResultValue = getResultType().unmarshalValue(child);
		if (_nanResultValue == null)
			_nanResultValue = getValueFactory().getMissingValueValue();

		// This default and the next depend on _mapReversed, so that flag must already be read.
		_minResultValue = null;
		child = root.getChild(MINIMUM_RESULT_VALUE_PROPERTY);
		if (child != null)
			_minResultValue = getResultType().unmarshalValue(child);
		if (_minResultValue == null)
			_minResultValue = getValueFilter().filter(_mapReversed ? getValueFactory().getPositiveInfinityValue() : getValueFactory().getNegativeInfinityValue());

		_maxResultValue = null;
		child = root.getChild(MAXIMUM_RESULT_VALUE_PROPERTY);
		if (child != null)
			_maxResultValue = getResultType().unmarshalValue(child);
		if (_maxResultValue == null)
			_maxResultValue = getValueFilter().filter(_mapReversed ? getValueFactory().getNegativeInfinityValue() : getValueFactory().getPositiveInfinityValue());

		// The number of class results comes from the stored list, not from the classifier's class
		// count. Both must describe the same number of classes for the table columns to line up.
		List resultValueList = JDOMUtils.getChildContentAsList(root, RESULT_VALUES_PROPERTY);
		_classResultValues = new Object[resultValueList.size()];
		for (int i = 0; i < resultValueList.size(); i++)
			_classResultValues[i] = getResultType().unmarshalValue((Element)resultValueList.get(i));

		fireTableDataChanged();
	}


	// @see edu.sydario.myworld.database.maps.DataMap#clone
	public Object clone()
	{
		NumericDataMap m = (NumericDataMap)super.clone();

		// The classifier and result array are copied so edits to the clone's boundaries or cells
		// leave this map alone; the result objects themselves are not copied.
		m._classifier = (NumericClassifier)_classifier.clone();

		m._classResultValues = new Object[_classResultValues.length];
		System.arraycopy(_classResultValues, 0, m._classResultValues, 0, _classResultValues.length);

		return m;
	}


	// @see edu.sydario.myworld.database.maps.DataMap#format
	public String format(Object value)
	{
		// Non-numbers, including null, format as an empty string.
		if ((value == null) || !(value instanceof Number))
			return "";
		return format(((Number)value).doubleValue());
	}


	//-------------------------------------------------------------------
	// Implementation of methods required by TableModel
	//-------------------------------------------------------------------

	// @see javax.swing.table.TableModel#getColumnName
	public String getColumnName(int columnIndex)
	{
		return _columnNames[columnIndex];
	}


	// @see javax.swing.table.TableModel#getColumnClass
	public Class getColumnClass(int columnIndex)
	{
		return COLUMN_CLASSES[columnIndex];
	}


	// @see javax.swing.table.TableModel#getRowCount
	public int getRowCount()
	{
		// There is a row for each class, a row for minimum and
		// maximum values, and a row for the NaN value if the NaN
		// value can be used.
		return (_classifier.getClassCount() + 1 + (_useNaN ? 2 : 1));
	}


	// @see javax.swing.table.TableModel#getColumnCount
	public int getColumnCount()
	{
		return COLUMN_CLASSES.length;
	}


	// @see javax.swing.table.TableModel#getValueAt
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// The first row in the table holds values below the minimum,
		// followed by one row per class, a row for values above the
		// maximum and, last, the row for the NaN value.
		rowIndex--;

		// Worked layout for 16 classes: row 0 is below the minimum, rows 1 to 16 are the classes,
		// row 17 is above the maximum, and row 18 holds the missing value only with _useNaN,
		// giving 18 or 19 rows. Column 0 counts classes by the result array, columns 1 and 2 by
		// the classifier.
		switch (columnIndex)
		{
			case 0 :
				if (rowIndex < 0)
					return _minResultValue;
				if (rowIndex < _classResultValues.length)
					return _classResultValues[rowIndex];

				// values > max
				if (rowIndex == _classResultValues.length)
					return _maxResultValue;

				// value is NaN value
				return _nanResultValue;
			case 1 :
				if (rowIndex < 0)
					return format(Double.NEGATIVE_INFINITY);
				if (rowIndex < _classifier.getClassCount())
					return format(_classifier.getClassLowerBoundary(rowIndex));
				// values > maximum
				if (rowIndex == _classifier.getClassCount())
					return format(_classifier.getMaximum());

				// value is NaN value
				return format(getNaNValue());
			case 2 :
				if (rowIndex < 0)
					return format(_classifier.getMinimum());
				if (rowIndex < _classifier.getClassCount())
					return format(_classifier.getClassUpperBoundary(rowIndex));
				// values > maximum
				if (rowIndex == _classifier.getClassCount())
					return format(Double.POSITIVE_INFINITY);

				// value is NaN value
				return "";
		}

		throw new IllegalArgumentException("invalid column index " + columnIndex);
	}


	// @see javax.swing.table.TableModel#isCellEditable
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Row indices here are not shifted. Column 1 is closed on row 0, whose lower bound is
		// minus infinity. Column 2 is open up to the last class row and closed on the
		// above-maximum and missing-value rows.
		switch (columnIndex)
		{
			case 0 :
				return true;
			case 1 :
				return (rowIndex != 0);
			case 2 :
				return (rowIndex <= _classifier.getClassCount());
		}

		return false;
	}


	// @see javax.swing.table.TableModel#setValueAt
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		// Shifts to the same layout getValueAt uses: -1 below the minimum, 0 to N-1 the classes, N
		// above the maximum.
		rowIndex--;

		try
		{
			switch (columnIndex)
			{
				case 0 :
					if (rowIndex < 0)
						_minResultValue = getValueFilter().filter(value);
					else if (rowIndex < _classifier.getClassCount())
						_classResultValues[rowIndex] = getValueFilter().filter(value);
					else if (rowIndex == _classifier.getClassCount())
						_maxResultValue = getValueFilter().filter(value);
					else
						_nanResultValue = value;
					break;
				// The first class's lower bound and the above-maximum row's lower bound are the
				// range ends, so they go through setMinimum and setMaximum.
				case 1 :
					// for all boundaries other than the minimum, set the method
					// to custom
					if (rowIndex == 0)
						setMinimum(parse((String)value));
					else if (rowIndex < _classifier.getClassCount())
					{
						_classifier.setClassLowerBoundary(rowIndex, parse((String)value));

						// The boundary is written first so the CUSTOM reclassification starts from
						// the edited classifier. If the method is already CUSTOM, no
						// reclassification happens.
						setClassificationMethod(NumericClassificationMethod.CUSTOM);
					} else if (rowIndex == _classifier.getClassCount())
						setMaximum(parse((String)value));
					break;
				// Here the below-minimum row's upper bound and the last class's upper bound are
				// the range ends.
				case 2 :
					if (rowIndex < 0)
						setMinimum(parse((String)value));
					else if (rowIndex == (_classifier.getClassCount() - 1))
						setMaximum(parse((String)value));
					else if (rowIndex < _classifier.getClassCount())
					{
						_classifier.setClassUpperBoundary(rowIndex, parse((String)value));

						setClassificationMethod(NumericClassificationMethod.CUSTOM);
					}
					break;
			}

			// Refreshes even when the setters above returned early on an unchanged value.
			fireTableDataChanged();
		} catch (ParseException e)
		{
			// Unparsable text is dropped: nothing is stored and the table is not refreshed.
			e.printStackTrace();
		}
	}
}
