/*
 * A map result type that turns values into line widths. LineWidthIcon draws a horizontal line at a
 * given stroke width; the cell renderer caches one such icon per value, and the table editor
 * offers every width from LineWidthFactory in a combo box. The null-data editor adds a preview
 * that follows the chosen width. Values are written to XML as float content and read back as a
 * Float or null, while filters and factories are not written.
 */
package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.gui.LineWidthFactory;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.gui.FixedSizeIcon;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdom.Element;

public class LineWidthResultType extends MapResultType {

	/**
	 * This class draws a solid line at the specified stroke width.
	 *
	 * @throws NullPointerException if the width is <b>null</b>.
	 * @see Stroke
	 */
	private static final class LineWidthIcon extends FixedSizeIcon {

		/**
		 * Built once from the width given to the constructor; later changes to the width need a
		 * new icon.
		 */
		private Stroke _stroke;

		/**
		 * Create an <b>LineWidthIcon</b> of default size.
		 *
		 * @param aWidth The width of the line.
		 */
		public LineWidthIcon(Number aWidth) {
			// The default icon size is 20x10 pixels.
			this(aWidth, new Dimension(20, 10));
		}


		/**
		 * Create an <b>LineWidthIcon</b> of a specified size.
		 *
		 * @param aWidth The width of the line.
		 * @param aSize The size of the icon.
		 */
		public LineWidthIcon(Number aWidth, Dimension aSize) {
			super(aSize);

			_stroke = new BasicStroke(aWidth.floatValue());
		}



		//***************************************************************************
		//
		// Super class method overrides

		public void paintIcon(Component c, Graphics g, int x, int y) {
			// With a non-Graphics2D graphics context, nothing is drawn.
			if (g instanceof Graphics2D) {
				// Draw the line at the vertical middle of the icon.
				int middle = y + this.getIconHeight() / 2;
				Graphics2D g2 = (Graphics2D)g;

				g2.setStroke(_stroke);
				// The line takes the host component's foreground colour, so it follows that
				// component's colours.
				g2.setColor(c.getForeground());
				// The line spans the full icon width; a 20x10 icon at y=0 draws from x to x+20 at
				// y=5.
				g2.drawLine(x, middle, x + this.getIconWidth(), middle);
			}
		}

	}


	public static final class LineWidthCellRenderer extends MapResultType.MapCellRenderer {

		/**
		 * Maps each value to its icon; entries are never removed, so the table holds one icon per
		 * distinct value the renderer has shown.
		 */
		private HashMap widthIconTable;

		public LineWidthCellRenderer() {
			widthIconTable = new HashMap();
		}


		//***************************************************************************
		//
		// Abstract method implementations

		/**
		 * Show the line width icon for the value, caching one icon per value.
		 *
		 * @param value The value to be displayed by the renderer.
		 * @param isSelected Set <b>true</b> if the specified cell is selected; <b>false</b> otherwise.
		 * @param hasFocus Set <b>true</b> if the cell has focus; <b>false</b> otherwise.
		 */
		protected void updateContent(Object value, boolean isSelected, boolean hasFocus) {
			// The value must be a Number. A null value finds no entry and then fails in
			// LineWidthIcon's constructor with a NullPointerException.
			Icon icon = (Icon)widthIconTable.get(value);

			if (icon == null) {
				icon = new LineWidthIcon((Number)value);
				widthIconTable.put(value, icon);
			}

			setIcon(icon);
		}

	}


	private static final class LineWidthValueEditor extends NullDataMapEditorPanel {

		/**
		 * The preview label, whose icon setValue replaces.
		 */
		private JLabel _lineWidthLabel;


		public LineWidthValueEditor(NullDataMap aNullDataMap) {
			super(aNullDataMap, BoxLayout.LINE_AXIS);

			JLabel widthLabel = new JLabel(I18n.getString("database.maps.linewidth.editor.label"));
			// Choosing a width writes it straight into the null data map.
			final JComboBox widthMenu = new MyJComboBox(LineWidthFactory.getAllWidths().toArray());
			widthLabel.setLabelFor(widthMenu);
			widthMenu.setRenderer(new LineWidthCellRenderer());
			widthMenu.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					aNullDataMap.setValue(widthMenu.getSelectedItem());
				}
			});

			// The same widening rule as elsewhere: the width grows by the minimum height, and the
			// preferred and maximum sizes both take the result.
			Dimension max = widthMenu.getMinimumSize();
			max.width += max.height;
			widthMenu.setPreferredSize(max);
			widthMenu.setMaximumSize(max);
			// The listener is already attached, so JComboBox's action event passes this selection
			// to aNullDataMap.setValue.
			widthMenu.setSelectedItem(aNullDataMap.getValue());


			// A white box with a black border that frames the preview icon.
			JPanel lineW = new JPanel();

			lineW.setLayout(new BoxLayout(lineW, BoxLayout.LINE_AXIS));
			lineW.setBackground(Color.white);
			lineW.setBorder(BorderFactory.createLineBorder(Color.black));

			// This requires the null data map to hold a Number here.
			_lineWidthLabel = new JLabel(new LineWidthIcon((Number)aNullDataMap.getValue()));
			_lineWidthLabel.setAlignmentY(0.5f);
			lineW.add(Box.createHorizontalGlue());
			lineW.add(_lineWidthLabel);
			lineW.add(Box.createHorizontalGlue());
			lineW.setAlignmentY(0.5f);

			this.add(widthLabel);
			this.add(Box.createRigidArea(new Dimension(8, 0)));
			this.add(widthMenu);
			this.add(Box.createRigidArea(new Dimension(12, 0)));
			this.add(lineW);
			this.add(Box.createHorizontalGlue());
			// Three layers: a 4-pixel empty margin outside, an etched line, then 6 pixels of
			// padding inside.
			this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4), BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(6, 6, 6, 6)));
		}


		void setValue(Object newValue) {
			// Null clears the preview; any other value must be a Number and gets a new icon.
			_lineWidthLabel.setIcon((newValue == null) ? null : new LineWidthIcon((Number)newValue));
		}

	}


	public static final Number DEFAULT_DEFAULT_LINE_WIDTH = LineWidthFactory.DEFAULT_WIDTH;


	public LineWidthResultType(String type, String description) {
		super(type, description);
	}



	//***************************************************************************
	//
	// Super class method overrides

	public Icon getLegendIcon(Object value) {
		// The value must be a Number; the icon has the default 20x10 size.
		return new LineWidthIcon((Number)value);
	}


	public TableCellRenderer getTableCellRenderer(DataMap dataMap) {
		return new LineWidthCellRenderer();
	}

	public TableCellEditor getTableCellEditor(DataMap dataMap) {
		// A new combo box is built on every call, listing all widths with the line width renderer.
		JComboBox menu = new MyJComboBox(LineWidthFactory.getAllWidths().toArray());

		menu.setRenderer(new LineWidthCellRenderer());
		return new DefaultCellEditor(menu);
	}


	public NullDataMapEditorPanel getNullDataEditor(NullDataMap nullDataMap) {
		return new LineWidthValueEditor(nullDataMap);
	}


	public Element marshalValue(Object value, Element element) {
		// The value is stored as its float value, so an Integer width is written as a float.
		JDOMUtils.setContents(element, ((Number)value).floatValue());
		return element;
	}


	public Object unmarshalValue(Element element) {
		// Null is passed as the fallback, so a missing or unreadable width comes back as null.
		return JDOMUtils.getContentAsFloat(element, null);
	}


	public MapValueFilter getDefaultValueFilter() {
		return MapValueFilter.PASSTHRU;
	}


	public Element marshalValueFilter(MapValueFilter filter, Element element) {
		return element;
	}


	/**
	 * Filters are never read from the element; it is always PASSTHRU.
	 */
	public MapValueFilter unmarshalValueFilter(Element element) {
		return MapValueFilter.PASSTHRU;
	}


	public MapValueFilterEditorPanel getValueFilterEditor() {
		return null;
	}


	public MapValueFactory getDefaultValueFactory() {
		return LineWidthFactory.getInstance();
	}

	public Element marshalValueFactory(MapValueFactory valueFactory, Element element) {
		return element;
	}


	/**
	 * Always the singleton factory, matching getDefaultValueFactory.
	 */
	public MapValueFactory unmarshalValueFactory(Element element) {
		return LineWidthFactory.getInstance();
	}


	public MapValueFactoryEditorPanel getValueFactoryEditor() {
		return null;
	}

}
