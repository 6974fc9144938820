package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.gui.DashPattern;
import edu.sydario.myworld.database.gui.DashPatternFactory;
import edu.sydario.myworld.util.I18n;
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
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdom.Element;

/**
 * The class to handle map results that consist of a dash-pattern used to draw polygon
 * edges.  There is a small collection of generic basic dash patterns that are defined in 
 * the {@link edu.sydario.myworld.database.gui.DashPatternFactory} class, but there is no
 * editor in the user interface for creating custom dash patterns.
 */
public class DashPatternResultType extends MapResultType {
    
    /**
     * A bare-bones icon that paints a line with a dash-pattern.  This could be abstracted
     * to allow for custom colors, etc., but it works well for its current purpose of 
     * drawing canonical dash-patterns.
     */
    private static final class DashPatternIcon extends FixedSizeIcon {
        private Stroke _stroke;
        /**
         * Create an icon with the given dash-pattern.
         */
        public DashPatternIcon(DashPattern dash) {
            this(dash, new Dimension(20, 10));
        }
        /**
         * Create an icon of the given size with the given dash-pattern. 
         */
        public DashPatternIcon(DashPattern dash, Dimension size) {
            super(size);
            // Width 1 with square caps and bevel joins, and the dash array is taken at scale 1 to
            // match that width. A phase of 0 makes every icon start at the beginning of its
            // pattern, so icons for the same pattern look the same.
            _stroke = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 10, dash.getPattern(1), 0);
        }
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Stroked drawing needs Graphics2D, so on any other Graphics the icon is left blank.
            if (g instanceof Graphics2D) {
                // The line runs through the vertical middle of the icon. For the default 20x10
                // icon painted at y=0, it is drawn at y=5.
                int iconY = y + getIconHeight()/2;
                Graphics2D g2d = (Graphics2D) g;
                g2d.setStroke(_stroke);
                // The component's foreground is used so the line follows the renderer's or label's
                // colors, including selection colors.
                g2d.setColor(c.getForeground());
                g2d.drawLine(x, iconY, x + getIconWidth(), iconY);
            }
        }
    }
    
    /**
     * The renderer for drawing the value of a map result that consists of a dash-pattern, 
     * usually in the cell of a map table.
     */
    public static final class DashPatternCellRenderer extends MapCellRenderer {
        /**
         * Caches one icon per distinct pattern value, keyed by DashPattern equality. Entries are
         * never removed, so the cache grows with the number of distinct patterns shown.
         */
        private HashMap patternIconTable;
        public DashPatternCellRenderer() {
            super();
            patternIconTable = new HashMap();
        }
        protected void updateContent(Object valueObj, boolean selected, boolean focused) {
            // The value must be a non-null DashPattern: another type fails the cast, and a null
            // misses the cache and reaches getPattern on null.
            Icon patternIcon = (Icon) patternIconTable.get(valueObj);
            if (patternIcon == null) {
                patternIcon = new DashPatternIcon((DashPattern) valueObj);
                patternIconTable.put(valueObj, patternIcon);
            }
            setIcon(patternIcon);
        }
    }
    
    /**
     * The panel for user interface components that allows selection of the a result value of the 
     * dash-pattern type for null data maps.  This simply consists of a combo-box of canonical
     * dash-patterns as defined in the {@link edu.sydario.myworld.database.gui.DashPatternFactory}
     * class.
     */
    private static final class DashPatternValueEditor extends NullDataMapEditorPanel {
        private JLabel _dashPatternLabel;
        public DashPatternValueEditor(final NullDataMap dataMap) {
            super(dataMap, BoxLayout.LINE_AXIS);
            JLabel dashPatternLabel = new JLabel(I18n.getString("database.maps.dashpattern.editor.label"));
            // Only the canonical patterns from DashPatternFactory can be chosen; a custom pattern
            // cannot be entered.
            final JComboBox dashPatternMenu = new MyJComboBox(DashPatternFactory.getAllPatterns().toArray());
            dashPatternLabel.setLabelFor(dashPatternMenu);
            dashPatternMenu.setRenderer(new DashPatternCellRenderer());
            dashPatternMenu.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Every selection is written straight into the data map. The preview label is
                    // not changed here; setValue replaces its icon.
                    dataMap.setValue(dashPatternMenu.getSelectedItem());
                }
            });
            Dimension minSize = dashPatternMenu.getMinimumSize();
            // The width grows by the height to leave room for the arrow button. For example, a
            // minimum of 60x20 becomes 80x20. Preferred and maximum are pinned to that so
            // BoxLayout does not stretch the menu.
            minSize.width += minSize.height;    // Make room for a triangle.
            dashPatternMenu.setPreferredSize(minSize);
            dashPatternMenu.setMaximumSize(minSize);
            // The action listener is already attached, so this initial selection can call
            // dataMap.setValue with the value it already holds.
            dashPatternMenu.setSelectedItem(dataMap.getValue());
            
            // A bit of glue to center the pattern in its panel:
            Box dashPatternPanel = new Box(BoxLayout.LINE_AXIS);
            dashPatternPanel.setBackground(Color.white);
            dashPatternPanel.setBorder(BorderFactory.createLineBorder(Color.black));
            // The map's current value must be a non-null DashPattern when the panel is built.
            _dashPatternLabel = new JLabel(new DashPatternIcon((DashPattern) dataMap.getValue()));
            _dashPatternLabel.setAlignmentY(Component.CENTER_ALIGNMENT);
            dashPatternPanel.add(Box.createHorizontalGlue());
            dashPatternPanel.add(_dashPatternLabel);
            dashPatternPanel.add(Box.createHorizontalGlue());
            dashPatternPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
            
            // Add the components:
            add(dashPatternLabel);
            add(Box.createRigidArea(new Dimension(6, 0)));
            add(dashPatternMenu);
            add(Box.createRigidArea(new Dimension(12, 0)));
            add(dashPatternPanel);
            add(Box.createHorizontalGlue());
            
            setBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(4, 4, 4, 4),
                        BorderFactory.createEtchedBorder()
                    ),
                    BorderFactory.createEmptyBorder(6, 6, 6, 6)
                )
            );
        }
        /**
         * Builds a new preview icon on each call instead of reusing the renderer's cache.
         */
        void setValue(Object value) {
            _dashPatternLabel.setIcon(new DashPatternIcon((DashPattern) value));
        }
    }

    public static final DashPattern DEFAULT_DEFAULT_DASH_PATTERN = DashPattern.DEFAULT_DASH_PATTERN;
    
    /**
     * @param id The id by which the result type can be looked up.
     * @param name The name of the result type as displayed to the user.
     */
    public DashPatternResultType(String id, String name) {
        super(id, name);
    }
    
    public Icon getLegendIcon(Object value) {
        return new DashPatternIcon((DashPattern) value);
    }
    
    public TableCellRenderer getTableCellRenderer(DataMap dataMap) {
        return new DashPatternCellRenderer();
    }
    
    public TableCellEditor getTableCellEditor(DataMap dataMap) {
        // The table editor offers the same canonical patterns as the null-data editor, with the
        // same icon renderer.
        JComboBox patternField = new MyJComboBox(DashPatternFactory.getAllPatterns().toArray());
        patternField.setRenderer(new DashPatternCellRenderer());
        return new DefaultCellEditor(patternField);
    }
    
    public NullDataMapEditorPanel getNullDataEditor(NullDataMap dataMap) {
        return new DashPatternValueEditor(dataMap);
    }
    
    public Element marshalValue(Object value, Element valueElement) {
        return ((DashPattern) value).marshal(valueElement);
    }
    
    public Object unmarshalValue(Element valueElement) {
        return new DashPattern(valueElement);
    }
    
    public MapValueFilter getDefaultValueFilter() {
        // Dash patterns are never filtered. Marshalling leaves the filter element untouched and
        // unmarshalling ignores its content, so a round trip always yields PASSTHRU.
        return MapValueFilter.PASSTHRU;
    }
    
    public Element marshalValueFilter(MapValueFilter filter, Element filterElement) {
        return filterElement;
    }
    
    public MapValueFilter unmarshalValueFilter(Element filterElement) {
        return MapValueFilter.PASSTHRU;
    }
    
    public MapValueFilterEditorPanel getValueFilterEditor() {
        // A null editor means the data map editor panel shows no filter selector for this type.
        return null;
    }
    
    public MapValueFactory getDefaultValueFactory() {
        // The factory is always the DashPatternFactory singleton, and its marshal/unmarshal round
        // trip ignores the element content.
        return DashPatternFactory.getInstance();
    }
    
    public Element marshalValueFactory(MapValueFactory factory, Element factoryElement) {
        return factoryElement;
    }
    
    public MapValueFactory unmarshalValueFactory(Element factoryElement) {
        return DashPatternFactory.getInstance();
    }
    
    public MapValueFactoryEditorPanel getValueFactoryEditor() {
        // A null editor means no factory selector is shown.
        return null;
    }
}
