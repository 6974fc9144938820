/*
 * Contract for an editable numeric range with a NaN value and a flag to use it. The four constants
 * are the property names passed to listeners on each change, and the panels compare against them
 * to decide what to refresh. resetMinMax restores an extent chosen by the implementation.
 */
package edu.sydario.myworld.database.stats;

import java.beans.PropertyChangeListener;

public interface NumericFieldRangeModel {
    static final String MINIMUM_PROPERTY = "minimum";
    static final String MAXIMUM_PROPERTY = "maximum";
    static final String NAN_VALUE_PROPERTY = "nanValue";
    static final String USE_NAN_PROPERTY = "useNaN";

    public double getMinimum();
    public void setMinimum(double min);
    public double getMaximum();
    public void setMaximum(double max);
    public void resetMinMax();
    public double getNaNValue();
    public void setNaNValue(double value);
    public boolean getUseNaN();
    public void setUseNaN(boolean useIgnore);

    public void addPropertyChangeListener(PropertyChangeListener listener);
    public void removePropertyChangeListener(PropertyChangeListener listener);
}
