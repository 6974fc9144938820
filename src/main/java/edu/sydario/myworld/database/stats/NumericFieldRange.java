/*
 * Holds an editable minimum, maximum and NaN setting for one numeric field, firing a bean property
 * event when any of them changes. The field's statistics are loaded at construction, and
 * resetMinMax uses them to restore the data's own extent. One constructor pair starts from the
 * field information and statistics. The other copies an existing range model's values, but still
 * loads statistics so that a reset works.
 */
package edu.sydario.myworld.database.stats;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.DatabaseCollection;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.util.IntegerCollection;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class NumericFieldRange implements NumericFieldRangeModel {

    /**
     * Source of the data extent used by resetMinMax.
     */
    private NumericFieldStatistics _stats;
    private PropertyChangeSupport _propertySupport = new PropertyChangeSupport(this);

    private double _min, _max;
    private double _NaNValue;
    private boolean _useNaN;

    /**
     * Used only as the start of the other constructors' chains.
     */
    private NumericFieldRange() {

    }

    public NumericFieldRange(Database database, int fieldIndex) {
        this(database, fieldIndex, new DatabaseCollection.AllRecords(database));
    }

    public NumericFieldRange(Database database, int fieldIndex, IntegerCollection records) {
        this();
        FieldInformation fieldInfo = database.getFieldInformation(fieldIndex);
        _stats = (NumericFieldStatistics) StatsFactory.getFieldStatistics(database, fieldIndex, records);

        // A NaN value declared on the field turns filtering on. Otherwise the value is NaN and
        // filtering is off.
        if (fieldInfo.getNaNValue() != null) {
            _NaNValue = fieldInfo.getNaNValue().doubleValue();
            _useNaN = true;
        } else {
            _NaNValue = Double.NaN;
            _useNaN = false;
        }   
        // _min and _max start at 0 here. For statistics with min 5 and max 10, setMinimum(5)
        // exceeds the max of 0 and pulls the max to 5, then setMaximum(10) completes the range.
        resetMinMax();
    }

    public NumericFieldRange(NumericFieldRangeModel otherRange, Database database, int fieldIndex) {
        this(otherRange, database, fieldIndex, new DatabaseCollection.AllRecords(database));
    }

    /**
     * Copies the four values directly, so no events fire, but statistics are still loaded from the
     * records for resetMinMax.
     */
    public NumericFieldRange(NumericFieldRangeModel otherRange, Database database, int fieldIndex, IntegerCollection records) {
        this();
        _stats = (NumericFieldStatistics) StatsFactory.getFieldStatistics(database, fieldIndex, records);
        
        this._min = otherRange.getMinimum();
        this._max = otherRange.getMaximum();
        this._NaNValue = otherRange.getNaNValue();
        this._useNaN = otherRange.getUseNaN();
    }

    public double getMinimum() {
        return _min;
    }

    public void setMinimum(double min) {
        // The minimum event fires before the maximum is adjusted. Starting from 0 to 10,
        // setMinimum(15) fires minimum 0→15 and then maximum 10→15. Listeners handling the first
        // event still see a maximum of 10.
        if (min != _min) {
            double old = _min;
            _min = min;
            _propertySupport.firePropertyChange(MINIMUM_PROPERTY, new Double(old), new Double(_min));
            // If this value is now greater than the max value, set the max
            // value to be equal to this value.
            if (_min > _max) {
                // setMaximum then finds the maximum not below the minimum, so the two setters do
                // not recurse further.
                setMaximum(_min);
            }
        }
    }

    public double getMaximum() {
        return _max;
    }

    public void setMaximum(double max) {
        if (max != _max) {
            double old = _max;
            _max = max;
            _propertySupport.firePropertyChange(MAXIMUM_PROPERTY, new Double(old), new Double(max));
            // If this value is now less than the min value, set the min
            // value to be equal to this value.
            if (_max < _min) {
                // Mirrors setMinimum: for 0 to 10, setMaximum(-5) fires maximum 10→-5 and then
                // minimum 0→-5.
                setMinimum(_max);
            }
        }
    }

    /**
     * Restores the data extent from the statistics and fires events for whichever bound changed.
     */
    public void resetMinMax() {
        setMinimum(_stats.getMin());
        setMaximum(_stats.getMax());
    }
    
    public boolean getUseNaN() {
        return _useNaN;
    }

    public void setUseNaN(boolean useIgnore) {
        if (useIgnore != _useNaN) {
            boolean old = _useNaN;
            _useNaN = useIgnore;
            _propertySupport.firePropertyChange(USE_NAN_PROPERTY, old, useIgnore);
        }
    }
    
    public double getNaNValue() {
        return _NaNValue;
    }

    public void setNaNValue(double value) {
        // The != test is true when both values are NaN, but PropertyChangeSupport then drops the
        // event because Double.equals treats NaN as equal to itself.
        if (value != _NaNValue) {
            double old = _NaNValue;
            _NaNValue = value;
            _propertySupport.firePropertyChange(NAN_VALUE_PROPERTY, new Double(old), new Double(value));
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _propertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _propertySupport.removePropertyChangeListener(listener);
    }

}
