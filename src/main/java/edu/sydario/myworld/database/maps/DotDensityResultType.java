/*
 * A map result type for dot density maps. It offers only numeric fields, builds legend icons from
 * DotDensity values and uses plain text cells in tables. Its marshal methods return the element
 * without writing to it. On reading, it returns null for a value, PASSTHRU for a filter and the
 * DotDensityFactory singleton for a factory.
 */
package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.gui.DensityIcon;
import edu.sydario.myworld.database.gui.DotDensity;
import edu.sydario.myworld.database.gui.DotDensityFactory;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdom.Element;

public class DotDensityResultType extends MapResultType {

	/**
	 * A Float, because it is passed to the shape generator as the dot size.
	 */
	private static final Float SHAPE_ICON_SIZE = new Float(0.1F);
	/**
	 * The default default shape at SHAPE_ICON_SIZE, black, with zero dots.
	 */
	public static final DotDensity DEFAULT_DOT_DENSITY = new DotDensity(ShapeResultType.DEFAULT_DEFAULT_SHAPE.generate(SHAPE_ICON_SIZE), Color.black, 0);


	/**
	 * A null-data editor with no controls of its own; setValue ignores every value.
	 */
	private static final class DotDensityValueEditor extends NullDataMapEditorPanel {

		public DotDensityValueEditor(NullDataMap aNullDataMap) {
			super(aNullDataMap, BoxLayout.LINE_AXIS);
		}

		void setValue(Object newValue) {}

	}


	public DotDensityResultType(String type, String description) {
		super(type, description);

		// Field information is accepted only when its type is numeric; any other object, such as
		// the no-field entry, passes.
		this.setFieldFilter(new ListFilter() {
			public boolean accept(Object o) {
				if (o instanceof FieldInformation) {
					return ((FieldInformation)o).getType().isNumeric();
				} else {
					return true;
				}
			}
		});

		this.setNoFieldObject(I18n.getString("database.maps.dotdensity.nofield"));
	}



	//***************************************************************************
	//
	// Super class method overrides

	public Icon getLegendIcon(Object value) {
		// The value must be a DotDensity, or the cast throws ClassCastException.
		return new DensityIcon((DotDensity)value);
	}


	public TableCellRenderer getTableCellRenderer(DataMap dataMap) {
		return new DefaultTableCellRenderer();
	}

	public TableCellEditor getTableCellEditor(DataMap dataMap) {
		return new DefaultCellEditor(new JTextField());
	}


	public NullDataMapEditorPanel getNullDataEditor(NullDataMap nullDataMap) {
		return new DotDensityValueEditor(nullDataMap);
	}


	public Element marshalValue(Object value, Element element) {
		return element;
	}


	/**
	 * Always null, whatever the element holds.
	 */
	public Object unmarshalValue(Element element) {
		return null;
	}


	public MapValueFilter getDefaultValueFilter() {
		return MapValueFilter.PASSTHRU;
	}


	public Element marshalValueFilter(MapValueFilter filter, Element element) {
		return element;
	}


	public MapValueFilter unmarshalValueFilter(Element element) {
		return MapValueFilter.PASSTHRU;
	}


	public MapValueFilterEditorPanel getValueFilterEditor() {
		return null;
	}


	public MapValueFactory getDefaultValueFactory() {
		return DotDensityFactory.getInstance();
	}


	public Element marshalValueFactory(MapValueFactory valueFactory, Element element) {
		return element;
	}


	/**
	 * Always the singleton factory, matching the default factory.
	 */
	public MapValueFactory unmarshalValueFactory(Element element) {
		return DotDensityFactory.getInstance();
	}


	public MapValueFactoryEditorPanel getValueFactoryEditor() {
		return null;
	}

}
