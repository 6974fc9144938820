/*
 * Serves map results whose values are plain text labels, edited in a text field and shown without
 * legend icons. Its value factory makes numbered labels from the type's name and fixed localized
 * strings for the infinity cases. There is no filter, null-data editor or factory editor, and the
 * marshal and unmarshal methods store nothing: unmarshalValue always returns null and
 * unmarshalValueFactory rebuilds the factory from the current name.
 */
package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.util.I18n;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdom.Element;

/**
 * A String result type.
 */
public class StringResultType extends MapResultType {

    /**
     * The missing-value value is null itself, not a label.
     */
    private static final Object MISSING_VALUE_VALUE = null;
    /**
     * Localized text is looked up once, when the class loads.
     */
    private static final Object POSITIVE_INFINITY_VALUE =
        I18n.getString("database.maps.string.positiveinfinity");
    private static final Object NEGATIVE_INFINITY_VALUE =
        I18n.getString("database.maps.string.negativeinfinity");

    private static class StringValueFactory implements MapValueFactory {
        private final String _name;
        public StringValueFactory(String name) { _name = name; }
        /**
         * Returns num labels "name 1" to "name num"; num 0 gives an empty array and a negative num
         * throws NegativeArraySizeException. For example, name "Zone" and num 3 give "Zone 1",
         * "Zone 2", "Zone 3".
         */
        public Object[] generate(int num) {
            Object[] rv = new Object[num];
            for (int i = 0; i < num; i++) {
                // Start counting at 1.
                rv[i] = new StringBuffer().append(_name)
                    .append(" ").append(Integer.toString(i + 1)).toString();
            }
            return rv;
        }

        public Object getMissingValueValue() {
            return MISSING_VALUE_VALUE;
        }
        public Object getPositiveInfinityValue() {
            return POSITIVE_INFINITY_VALUE;
        }
        public Object getNegativeInfinityValue() {
            return NEGATIVE_INFINITY_VALUE;
        }
    }

    public StringResultType(String name, String description) {
        super(name, description);
        setNoFieldObject(null);
        setValueIsCategoryName(true);
    }

    public Icon getLegendIcon(Object value) {
        return null;
    }
    
    public TableCellRenderer getTableCellRenderer(DataMap dm) {
        // Return the default table cell renderer for this object.
        return new DefaultTableCellRenderer();
    }
    
    public TableCellEditor getTableCellEditor(DataMap dm) {
        // Return the default table cell editor.  This is a (JTextField) editor.
        return new DefaultCellEditor(new JTextField());
    }
    
    public NullDataMapEditorPanel getNullDataEditor(NullDataMap dataMap) {
        return null;
    }
    
    public MapValueFilter getDefaultValueFilter() {
        return MapValueFilter.PASSTHRU;
    }
    
    public MapValueFactory getDefaultValueFactory() {
        // A new factory is built on each call from the current name, so a later rename affects
        // only factories made afterwards.
        return new StringValueFactory(getName());
    }

    public MapValueFactoryEditorPanel getValueFactoryEditor() {
        // no user-alterable attributes to edit
        return null;
    }
    
    public Element marshalValue(Object v, Element e) {
        // Nothing to do here.
        return e;
    }
    
    /**
     * Values read back are always null, whatever the element holds.
     */
    public Object unmarshalValue(Element e) {
        // Nothing to do here.
        return null;
    }
    
    public Element marshalValueFilter(MapValueFilter filter, Element e) {
        // No filter.  Do nothing.
        return e;
    }
    
    public MapValueFilter unmarshalValueFilter(Element e) {
        // No filter.  Do nothing.
        return MapValueFilter.PASSTHRU;
    }
    
    public MapValueFilterEditorPanel getValueFilterEditor() {
        // No filter.  Do nothing.
        return null;
    }
    
    public Element marshalValueFactory(MapValueFactory factory, Element e) {
        // no user-alterable attributes to save
        return e;
    }
    
    public MapValueFactory unmarshalValueFactory(Element e) {
        // no user-alterable attributes to load
        return new StringValueFactory(getName());
    }
    
}
