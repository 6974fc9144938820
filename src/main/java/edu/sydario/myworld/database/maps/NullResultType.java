/*
 * Result type for maps whose values do not depend on field data. It accepts only string fields, or
 * any object that is not FieldInformation, and offers a localized no-field choice. Its values act
 * as category names. Most hooks do nothing: there is no legend icon, XML writing stores nothing,
 * and reading back gives null or the shared pass-through filter and constant factory. No filter or
 * factory editor is provided.
 */
package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdom.Element;

public class NullResultType
	extends MapResultType
{
	private static final class NullValueEditor
			extends NullDataMapEditorPanel
	{
		public NullValueEditor(NullDataMap nullDataMap) {
			super(nullDataMap, BoxLayout.Y_AXIS);
		}

		/**
		 * The panel has no content, so NullDataMap value-change events need no display update.
		 */
		public void setValue(Object value) { }
	}


	/**
	 * Each sentinel equals only itself but shows as blank text wherever it is rendered.
	 */
	private static final Object MISSING_VALUE_VALUE = new Object() {
		public String toString() { return (""); } };
	private static final Object POSITIVE_INFINITY_VALUE = new Object() {
		public String toString() { return (""); } };
	private static final Object NEGATIVE_INFINITY_VALUE = new Object() {
		public String toString() { return (""); } };



	private static final MapValueFactory NULL_VALUE_FACTORY =
		new MapValueFactory()
		{
			public Object[] generate(int count) {
				Object[] result = new Object[count];
				// Every slot holds the same value: a count of 3 gives three Boolean.TRUE entries,
				// and 0 gives an empty array.
				Arrays.fill(result, Boolean.TRUE);
				return (result);
			}
			public Object getMissingValueValue() {
				return (MISSING_VALUE_VALUE);
			}

			public Object getPositiveInfinityValue() {
				return (POSITIVE_INFINITY_VALUE);
			}

			public Object getNegativeInfinityValue() {
				return (NEGATIVE_INFINITY_VALUE);
			}
		};



	public NullResultType(String name, String category) {
		super(name, category);

		setFieldFilter(
			new ListFilter()
			{
				public boolean accept(Object object) {
					if (!(object instanceof FieldInformation)) {
						// Objects that are not FieldInformation, such as the no-field label in a
						// field list, always pass.
						return (true);
					} else {
						// Compared by reference against the STRING constant, so numeric fields are
						// rejected.
						return (((FieldInformation)object).getType()
						          == FieldType.STRING);
					}
				}
			}
		);

		// Replaces the generic no-field label set by the base constructor with one specific to
		// this type.
		setNoFieldObject(
			I18n.getString("database.maps.null.nofield"));

		setValueIsCategoryName(true);
	}


	///////////////////////////////////////////////////////////////////////

	public Icon getLegendIcon(Object legendValue) {
		return (null);
	}

	public TableCellRenderer getTableCellRenderer(DataMap dataMap) {
		return (new DefaultTableCellRenderer());
	}

	public TableCellEditor getTableCellEditor(DataMap dataMap) {
		return (new DefaultCellEditor(new JTextField()));
	}


	public NullDataMapEditorPanel getNullDataEditor(
	                                   NullDataMap nullDataMap)
	{
		return (new NullValueEditor(nullDataMap));
	}


	public Element marshalValue(Object value, Element parent) {
		// Nothing is written; the given element comes back as is, so NullDataMap.marshal stores an
		// empty value element.
		return (parent);
	}

	public Object unmarshalValue(Element element) {
		// Reading back always gives null, whatever value the NullDataMap held when it was saved.
		return (null);
	}


	///////////////////////////////////////////////////////////////////////

	public MapValueFilter getDefaultValueFilter() {
		return (MapValueFilter.PASSTHRU);
	}

	public Element marshalValueFilter(MapValueFilter filter, Element parent) {
		return (parent);
	}

	public MapValueFilter unmarshalValueFilter(Element element) {
		// Returns the same shared instance as getDefaultValueFilter, so a restored filter is
		// identical to the default.
		return (MapValueFilter.PASSTHRU);
	}

	public MapValueFilterEditorPanel getValueFilterEditor() {
		// No filter editor exists for this type, so callers must handle null.
		return (null);
	}
	
	
	public MapValueFactory getDefaultValueFactory() {
		return (NULL_VALUE_FACTORY);
	}

	public Element marshalValueFactory(MapValueFactory valueFactory, Element parent) {
		return (parent);
	}

	public MapValueFactory unmarshalValueFactory(Element element) {
		// The shared factory is returned without reading the element, matching the default
		// factory.
		return (NULL_VALUE_FACTORY);
	}

	public MapValueFactoryEditorPanel getValueFactoryEditor() {
		// No factory editor exists for this type, so callers must handle null.
		return (null);
	}
}
