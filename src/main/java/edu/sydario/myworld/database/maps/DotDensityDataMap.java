package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.gui.DotDensity;
import edu.sydario.myworld.database.gui.ShapeGenerator;
import edu.sydario.myworld.database.stats.FieldStatistics;
import edu.sydario.myworld.database.stats.NumericFieldStatistics;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;

import java.awt.Color;

import javax.swing.JComponent;

import org.jdom.Element;

/**
 * The class for data maps that generates values to be interpreted as density-maps
 * (usually with a dot pattern representing increasing numbers of counts).  Dot density
 * maps have a shape, size, color, and a data unit/count ratio to represent the density
 * of dots when converted to a dot-density display object.  The data unit/count ratio
 * defaults to one ten-thousandth of the total sum of all demographic data.
 */
public class DotDensityDataMap extends DataMap {
    
    static private final int DEFAULT_TOTAL_COUNT = 10000;
    
    public static final String UNITS_PER_COUNT_PROPERTY = "dataUnitsPerCount";
    public static final String SHAPE_PROPERTY = "shape";
    public static final String SIZE_PROPERTY = "size";
    public static final String COLOR_PROPERTY = "color";

    private NumericFieldStatistics _stats = null;
    /**
     * -1 marks "not yet set". setFieldInformation replaces any negative ratio with the default.
     */
    private double _dataUnitsPerCount = -1;
    private ShapeGenerator _shape = ShapeResultType.DEFAULT_DEFAULT_SHAPE;
    private Number _size = SizeResultType.DEFAULT_DEFAULT_SIZE;
    private Color _color = ColorResultType.DEFAULT_DEFAULT_COLOR;
    /**
     * With NaN as the default, only actual NaN data counts as missing until the field supplies its
     * own marker value.
     */
    private double _NaNValue = Double.NaN;
    private String _units = "";
    
    /**
     * @param resultType The result type for the data map. 
     */
    public DotDensityDataMap(MapResultType resultType) {
        super(resultType);
    }
         
    /**
     * The actual data value that represents one count.  For example, if data units are expressed
     * as a ratio per 100,000 people, then units/count would be 100,000 and a data value of 56,
     * 345 would be interpreted as about 0.56 count.  Likewise, for a data value of 3, this would
     * be interpreted as about 0.00003 count.  The units/count value allows the density to display
     * data values in comparison to a count of one.
     */
    public double getUnitsPerCount() {
        return _dataUnitsPerCount;
    }
    
    void setUnitsPerCount(double dataUnitsPerCount) {
        // A zero ratio is ignored because every count below divides by it.
        if (dataUnitsPerCount != _dataUnitsPerCount && dataUnitsPerCount != 0.0) {
            Double oldUnitsPerCount = new Double(_dataUnitsPerCount);
            _dataUnitsPerCount = dataUnitsPerCount;
            getPropertySupport().firePropertyChange(UNITS_PER_COUNT_PROPERTY, oldUnitsPerCount, new Double(dataUnitsPerCount));
        }
    }
    
    /**
     * The total count that would be calculated from all the areas.
     */
    public double getTotalCount() {
        // Requires setFieldInformation first. For example, a sum of 250000 at 25 units per count
        // gives 10000.
        return Math.floor(_stats.getSum() / _dataUnitsPerCount);
    }
    
    void setTotalCount(double totalCount) {
        // Derives the ratio from a desired total. For example, a sum of 250000 and a total of 5000
        // give 50 units per count.
        setUnitsPerCount(_stats.getSum() / totalCount);                
    }
    
    /**
     * The shape that is drawn at display time.
     */
    public ShapeGenerator getShape() {
        return _shape;
    }
    
    /**
     * Set the shape used by this map.  
     */
    public void setShape(ShapeGenerator shape) {
        if (!shape.equals(_shape)) {
            ShapeGenerator oldShape = _shape;
            _shape = shape;
            getPropertySupport().firePropertyChange(SHAPE_PROPERTY, oldShape, shape);
        }
    }
    
    /**
     * The size that is drawn at display time, given in diameter/max-diameter .
     */
    public Number getSize() {
        return _size;
    }
    
    /**
     * Set the size used by this map.
     */
    public void setSize(Number size) {
        // Sizes are compared by numeric value, so Integer 2 and Double 2.0 count as equal and fire
        // no event.
        if (size.doubleValue() != _size.doubleValue()) {
            Number oldSize = _size;
            _size = size;
            getPropertySupport().firePropertyChange(SIZE_PROPERTY, oldSize, size);
        }
    }
    
    /**
     * The default shape color.
     */
    public Color getColor() {
        return _color;
    }
    
    public void setColor(Color color) {
        if (!color.equals(_color)) {
            Color oldColor = _color;
            _color = color;
            getPropertySupport().firePropertyChange(COLOR_PROPERTY, oldColor, color);
        }
    }
    
    // Readonly properties:
    
    public double getMinimumValue() {
        return _stats.getMin();
    }
    public int getMinimumCount() {
        // The min, median and max counts all floor value/ratio. For example, a max of 830 at 25
        // gives 33.
        return (int) Math.floor(_stats.getMin() / _dataUnitsPerCount);
    }
    public double getMedianValue() {
        return _stats.getMedian();
    }
    public int getMedianCount() {
        return (int) Math.floor(_stats.getMedian() / _dataUnitsPerCount);
    }
    public double getMaximumValue() {
        return _stats.getMax();
    }
    public int getMaximumCount() {
        return (int) Math.floor(_stats.getMax() / _dataUnitsPerCount);
    }
    public double getNaNValue() {
        return _NaNValue;
    }
    public String getUnits() {
        return _units;
    }
    
    /**
     * Only the ratio, shape, size and color take part. Statistics, units and the NaN marker do
     * not.
     */
    public boolean equals(Object object) {
        if (object != null && object instanceof DotDensityDataMap) {
            DotDensityDataMap other = (DotDensityDataMap) object;
            return 
                other._dataUnitsPerCount == _dataUnitsPerCount &&
                other._shape.equals(_shape) &&
                other._size.doubleValue() == _size.doubleValue() &&
                other._color.equals(_color);
        }
        return false;
    }
    
    //
    // Abstract methods implemented
    //
    
    public int getClassCount() {
        // The class count equals the largest per-area count, so it changes whenever the ratio
        // changes.
        return getMaximumCount();
    }
    
    /**
     * Set the field information & statistics of the field that that map is drawn from.
     */
    public void setFieldInformation(FieldInformation fieldInfo, FieldStatistics fieldStats) {
        if (fieldInfo.getUnits() != null && !fieldInfo.getUnits().equals("")) {
            _units = I18n.getString("database.maps.dotdensity.units.withunits", fieldInfo.getUnits(), fieldInfo.getName());
        } else {
            _units = I18n.getString("database.maps.dotdensity.units.withoutunits", fieldInfo.getName());
        }
        if (fieldInfo.getNaNValue() != null) {
            _NaNValue = fieldInfo.getNaNValue().doubleValue();
        } else {
            _NaNValue = Double.NaN;
        }
        // The statistics must be numeric; any other kind fails this cast.
        _stats = (NumericFieldStatistics) fieldStats;
        // Initialize the units/count ratio if it has not been set yet
        if (_dataUnitsPerCount < 0) {
            // The default aims at about 10000 dots in total. For example, a sum of 2500000 gives
            // 250 units per dot. A ratio already set, including one loaded by unmarshal, is kept.
            _dataUnitsPerCount = _stats.getSum() / DEFAULT_TOTAL_COUNT;
        }
    }
    
    public Object mapDatum(Object datum) {
        if (datum != null && datum instanceof Number) {
            double d = ((Number) datum).doubleValue();
            // Both NaN and the field's missing-value marker map to null, meaning no dots for that
            // area.
            if (Double.isNaN(d) || d == _NaNValue) {
                return null;
            } else {
                // A new shape is generated for each datum. The count is floored: for example, 1230
                // at 250 units per count gives 4 dots.
                return new DotDensity(_shape.generate(_size), _color, (int) Math.floor(d/_dataUnitsPerCount));
            }
        }
        return null;
    }
    
    public JComponent getEditor() {
        return new DotDensityDataMapEditorPanel(this);
    }
    
    public boolean isMissingValueRow(int rowNum) {
        return false;
    }
    
    //
    // Abstract methods implemented: marshalling and unmarshalling
    //
                                                                
    public Element marshal(Element itemElement) {
        // Writes only the four dot-density properties, as children of the given element.
        itemElement.addContent(JDOMUtils.createElement(DotDensityDataMap.UNITS_PER_COUNT_PROPERTY, _dataUnitsPerCount));
        itemElement.addContent(_shape.marshal(new Element(DotDensityDataMap.SHAPE_PROPERTY)));
        itemElement.addContent(JDOMUtils.createElement(DotDensityDataMap.SIZE_PROPERTY, _size));
        itemElement.addContent(JDOMUtils.createElement(DotDensityDataMap.COLOR_PROPERTY, _color));
        return itemElement;
    }
    
    public void unmarshal(Element itemElement) {
        // A missing ratio loads as 1.0, not -1. Because it is not negative, setFieldInformation
        // will not replace it with the default.
        _dataUnitsPerCount = JDOMUtils.getChildContentAsdouble(itemElement, DotDensityDataMap.UNITS_PER_COUNT_PROPERTY,  1.0);
        if (itemElement.getChild(DotDensityDataMap.SHAPE_PROPERTY) != null) {
            _shape = ShapeGenerator.getShapeGenerator(itemElement.getChild(DotDensityDataMap.SHAPE_PROPERTY));
        }
        // A missing size or color keeps the current value.
        _size = JDOMUtils.getChildContentAsDouble(itemElement, DotDensityDataMap.SIZE_PROPERTY, new Double(_size.doubleValue()));
        _color = JDOMUtils.getChildContentAsColor(itemElement, DotDensityDataMap.COLOR_PROPERTY, _color);
        // Fields are assigned directly, so no property change events fire; only table listeners
        // are told.
        fireTableDataChanged();
    }

    //
    // AbstractTableModel methods implemented
    //

    public String getColumnName(int column) {
        return "";
    }
    
    public Class getColumnClass(int column) {
        return Double.class;
    }
    
    /**
     * The table is a single cell holding the units-per-count ratio.
     */
    public int getRowCount() {
        return 1;
    }
    
    public int getColumnCount() {
        return 1;
    }
    
    public Object getValueAt(int row, int column) {
        return new Double(_dataUnitsPerCount);
    }
    
    public void setValueAt(Object newValue, int row, int column) {
        setUnitsPerCount(((Double) newValue).doubleValue());
        fireTableDataChanged();
    }
    
    public boolean isCellEditable(int row, int column) {
        return true;
    }
}
