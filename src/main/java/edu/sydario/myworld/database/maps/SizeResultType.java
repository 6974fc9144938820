/*
 * Sizes map symbols with a numeric value picked as a percentage (0 to 100) of one of three fixed
 * size factories: small, default and large. Tables show each value as the default shape drawn at
 * that size. A double click opens a modal dialog that edits a copy of the value in a NullDataMap
 * and writes it back only on OK. Values are saved as floats with a size-version attribute so that
 * older fraction values can be rescaled on load. The chosen factory is saved by its index in
 * SIZE_FACTORIES, so that list's order is part of the saved format.
 */
package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.gui.SizeFactory;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdom.Element;

/**
 * Map result type whose values are symbol sizes, edited as a percentage of the selected size factory.
 */
public class SizeResultType extends ShapeDependentResultType {
    
    /**
     * Written by marshalValue as 2.0; unmarshalValue rescales any value whose attribute is absent
     * or below 2.0.
     */
    public static final String SIZE_SYSTEM_VERSION_ATTRIBUTE = "sizeVersion"; // float
    /**
     * Child element holding the factory's index in SIZE_FACTORIES.
     */
    public static final String ORDINAL_PROPERTY = "sizeFactoryOrdinal"; // int
    
    /**
     * Renders a size cell as the default shape at that size, with no text.
     */
    public static class SizeCellRenderer extends MapCellRenderer {
        /**
         * Icons cached per cell value, so each distinct size is drawn once per renderer instance
         * and later cells with the same value reuse it.
         */
        private HashMap /*Number, Icon*/ _sizeIconTable;
        
        public SizeCellRenderer() {
            _sizeIconTable = new HashMap();
        }
        
        protected void updateContent(Object value, boolean isSelected, boolean cellHasFocus) {
            Icon icon = (Icon)_sizeIconTable.get(value);
            if (icon == null) {
                icon = ShapeResultType.DEFAULT_DEFAULT_SHAPE.generate((Number)value);
                _sizeIconTable.put(value, icon);
            }
            setIcon(icon);
        }
    }
    
    final static SizeFactory DEFAULT_SIZE_FACTORY = new SizeFactory(I18n.getString("database.maps.size.factory.default.name"),
            0.028f,
            0.167f,
            0.027f, 0.168f, 0.01f);
    public final static Number DEFAULT_DEFAULT_SIZE = DEFAULT_SIZE_FACTORY.getPercentValue(20);
    /**
     * Order gives the saved ordinals: 0 small, 1 default, 2 large. Inserting or reordering entries
     * changes which factory older saved maps load.
     */
    private static final List /*SizeFactory*/ SIZE_FACTORIES = new MyArrayList(2);
    static {
        SIZE_FACTORIES.add(new SizeFactory(I18n.getString("database.maps.size.factory.small.name"),
                0.014f, 0.111f, 0.014f, 0.111f, 0.014f));
        
        SIZE_FACTORIES.add(DEFAULT_SIZE_FACTORY);
        
        SIZE_FACTORIES.add(new SizeFactory(I18n.getString("database.maps.size.factory.large.name"),
                0.07f, 0.333f, 0.06f, 0.34f, 0.01f));
    }

    public SizeResultType(String name, String description) {
        super(name, description);
    }

    /**
     * Draws with the inherited generate, whereas table cells use the default shape directly.
     */
    public Icon getLegendIcon(Object value) {
        return generate((Number)value);
    }
    
    public TableCellRenderer getTableCellRenderer(DataMap map) {
        return new SizeCellRenderer();
    }
    
    public TableCellEditor getTableCellEditor(DataMap map) {
        return new SizeCellEditor(map);
    }
    
    /**
     * Edits a cell in a modal dialog rather than inline; the returned label only marks the cell
     * while the dialog is open.
     */
    private final class SizeCellEditor extends AbstractCellEditor implements TableCellEditor {
        private DataMap _dataMap;
        /**
         * Holds the cell's original value until OK replaces it, so a cancelled edit still reports
         * the old size.
         */
        private Object /*Number*/ _size;
        private JLabel _editorComponent;
        
        public SizeCellEditor(DataMap dataMap) {
            _dataMap = dataMap;
            _editorComponent = new JLabel(I18n.getString("database.maps.size.editor.label.editing"));
            _editorComponent.setHorizontalAlignment(SwingConstants.CENTER);
        }

        public Object getCellEditorValue() {
            return _size;
        }

        public boolean isCellEditable(EventObject evt) {
            // Only a double click starts editing; key presses and single clicks leave the cell
            // alone.
            return (evt instanceof MouseEvent) && ((MouseEvent)evt).getClickCount() == 2;
        }
        
        public Component getTableCellEditorComponent(final JTable table, final Object value, boolean isSelected, int row, int column) {
            this._size = (Number)value;
            // Edit the size in a modal dialog, then finish or cancel the cell edit
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The dialog edits a throwaway map that carries this type, the cell value and
                    // the table map's factory, so slider percentages match the factory shown in
                    // the table.
                    NullDataMap ndm = new NullDataMap(SizeResultType.this);
                    ndm.setValue(value);
                    ndm.setValueFactory(_dataMap.getValueFactory());
                    // false hides the factory menu; the factory is fixed by the data map here.
                    SizeValueEditor ve = new SizeValueEditor(ndm, false);
                    if (WindowManager.getInstance().showConfirmDialog(
                            ve, I18n.getString("database.maps.size.editor.frametitle.editing"),
                            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)
                            == JOptionPane.OK_OPTION) {
                        _size = ndm.getValue();
                        // The table then reads getCellEditorValue, which returns the value just
                        // copied from the throwaway map.
                        stopCellEditing();
                    } else { // Cancelled
                        cancelCellEditing();
                    }
                }
            });
            // Repaints the table so the cell shows the editing label.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _editorComponent.revalidate();
                    table.repaint();
                }
            });
            return _editorComponent;
        }
    }

    /**
     * Panel with a 0 to 100 percent slider, a preview of the default shape at the current size
     * and, optionally, a factory menu. Every slider or menu change writes the absolute size back
     * into the given map.
     */
    private static final class SizeValueEditor extends NullDataMapEditorPanel {
        private JComboBox _sizeFactoryMenu;
        private IntegerValueEditorPanel _valueEditor;
        private JLabel _sizeLabel;
        
        public SizeValueEditor(final NullDataMap dataMap, boolean addSizeFactoryEditor) {
            super(dataMap, BoxLayout.Y_AXIS);
            
            Box topBox = new Box(BoxLayout.LINE_AXIS);
            JLabel label = new JLabel(I18n.getString("database.maps.size.factoryeditor.menu.label"));
            _sizeFactoryMenu = new MyJComboBox(SIZE_FACTORIES.toArray());
            // Must be set before the value editor is built below, because the slider's starting
            // percent is computed with the selected factory.
            _sizeFactoryMenu.setSelectedItem(dataMap.getValueFactory());
            // On a factory change the current percent is kept and turned into the new factory's
            // size. For example, 40% stays 40% but maps to a different number under the large
            // factory.
            _sizeFactoryMenu.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    SizeFactory sf = (SizeFactory)_sizeFactoryMenu.getSelectedItem();
                    Icon sizeIcon = ShapeResultType.DEFAULT_DEFAULT_SHAPE.generate(sf.getPercentValue(100));
                    JComponent containerPanel = (JComponent)_sizeLabel.getParent();
                    // Sizes the preview box to the factory's 100% icon plus 7 pixels, so it does
                    // not resize as the slider moves.
                    Dimension dim = new Dimension(sizeIcon.getIconWidth() + 7, sizeIcon.getIconHeight() + 7);
                    containerPanel.setMaximumSize(dim); 
                    containerPanel.setPreferredSize(dim); 
                    containerPanel.setMinimumSize(dim);
                    dataMap.setValue(sf.getPercentValue(_valueEditor.getValue()));
                }
            });
            topBox.add(label);
            topBox.add(Box.createRigidArea(new Dimension(6, 0)));
            topBox.add(_sizeFactoryMenu);
            topBox.add(Box.createHorizontalGlue());

            Box body = new Box(BoxLayout.LINE_AXIS);
            SizeFactory sf = (SizeFactory)_sizeFactoryMenu.getSelectedItem();
            // Slider range is 0 to 100 percent; the map's absolute value is turned back into a
            // percent of the selected factory.
            _valueEditor = new IntegerValueEditorPanel(sf.getValuePercent((Number)dataMap.getValue()), 0, 100, true);
            _valueEditor.getLeftLabel().setText(I18n.getString("database.maps.size.editor.label"));
            _valueEditor.getSlider().setMajorTickSpacing(20);
            _valueEditor.getSlider().setMinorTickSpacing(10);
            _valueEditor.getSlider().setPaintTicks(true);
            _valueEditor.getSlider().setPaintLabels(true);
            _valueEditor.getRightLabel().setText("%");
            _valueEditor.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    SizeFactory sf = (SizeFactory)_sizeFactoryMenu.getSelectedItem();
                    // Reads the factory afresh on each change, so the factory menu and the slider
                    // always agree on which factory scales the value.
                    dataMap.setValue(sf.getPercentValue(_valueEditor.getValue()));
                }
            });
            
            JPanel shapePanel = new JPanel();
            shapePanel.setLayout(new BoxLayout(shapePanel, BoxLayout.LINE_AXIS));
            shapePanel.setBorder(BorderFactory.createLineBorder(Color.black));
            shapePanel.setBackground(Color.white);
            // The preview starts from the map's current value; setValue updates it later.
            _sizeLabel = new JLabel(ShapeResultType.DEFAULT_DEFAULT_SHAPE.generate((Number)dataMap.getValue()));
            _sizeLabel.setAlignmentY(0.5f);
            shapePanel.add(Box.createHorizontalGlue());
            shapePanel.add(_sizeLabel);
            shapePanel.add(Box.createHorizontalGlue());
            shapePanel.setAlignmentY(0.5f);

            body.add(_valueEditor);
            body.add(Box.createRigidArea(new Dimension(12, 0)));
            body.add(shapePanel);
            body.add(Box.createHorizontalGlue());
            
            if (addSizeFactoryEditor) {
                add(topBox);
                add(Box.createRigidArea(new Dimension(0, 12)));
            }
            add(body);
            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createCompoundBorder(
                            BorderFactory.createEmptyBorder(4, 4, 4, 4),
                            BorderFactory.createEtchedBorder()),
                    BorderFactory.createEmptyBorder(6, 6, 6, 6)));
            // Selected again now that the listener, value editor and preview label all exist,
            // since the listener reads all three.
            _sizeFactoryMenu.setSelectedItem(dataMap.getValueFactory());
        }
        
        /**
         * Called with an absolute size. It converts the size to a percent for the slider under the
         * selected factory and redraws the preview at that size.
         */
        void setValue(Object value) {
            SizeFactory sf = (SizeFactory)_sizeFactoryMenu.getSelectedItem();
            _valueEditor.setValue(sf.getValuePercent((Number)value));
            _sizeLabel.setIcon(ShapeResultType.DEFAULT_DEFAULT_SHAPE.generate((Number)value));
        }
    }
    
    public NullDataMapEditorPanel getNullDataEditor(NullDataMap dataMap) {
        return new SizeValueEditor(dataMap, true);
    }
    
    public MapValueFilter getDefaultValueFilter() {
        return MapValueFilter.PASSTHRU;
    }
    
    public MapValueFactory getDefaultValueFactory() {
        return DEFAULT_SIZE_FACTORY;
    }

    /**
     * Factory menu for map settings. Any selection in the combo box fires a change to listeners,
     * which then read getSelectedFactory.
     */
    private static final class SizeFactoryEditorPanel extends MapValueFactoryEditorPanel implements ActionListener {
        private JComboBox _factoryMenu;
        private ChangeSupport _changeSupport = new ChangeSupport(this);
        
        public SizeFactoryEditorPanel() {
            setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
            JLabel label = new JLabel(I18n.getString("database.maps.size.factoryeditor.menu.label"));
            _factoryMenu = new MyJComboBox(SIZE_FACTORIES.toArray());
            _factoryMenu.addActionListener(this);
            
            add(label);
            add(Box.createRigidArea(new Dimension(8, 0)));
            add(_factoryMenu);
            add(Box.createHorizontalGlue());
        }

        public MapValueFactory getSelectedFactory() {
            return (MapValueFactory)_factoryMenu.getSelectedItem();
        }

        public void setSelectedFactory(MapValueFactory factory) {
            _factoryMenu.setSelectedItem(factory);
        }
        
        public void addChangeListener(ChangeListener l) {
            _changeSupport.addListener(l);
        }

        public void removeChangeListener(ChangeListener l) {
            _changeSupport.removeListener(l);
        }
        
        public void actionPerformed(ActionEvent evt) {
            _changeSupport.fireChange();
        }
    }

    public MapValueFactoryEditorPanel getValueFactoryEditor() {
        return new SizeFactoryEditorPanel();
    }
    
    public Element marshalValue(Object value, Element e) {
        // The value must be a Float, or the cast fails. It is stored as is, with version 2.0, so
        // reloading skips the rescale.
        JDOMUtils.setContents(e, (Float)value);
        JDOMUtils.setAttribute(e, SIZE_SYSTEM_VERSION_ATTRIBUTE, 2.0f);
        return e;
    }
    
    public Object unmarshalValue(Element e) {
        Number /*Float*/ f = JDOMUtils.getContentAsFloat(e, null);
        // Values saved before size version 2.0 are fractions; convert them to the default factory's scale
        if (f != null && JDOMUtils.getAttributeAsfloat(e, SIZE_SYSTEM_VERSION_ATTRIBUTE, 0.0f) < 2.0f) {
            // The old fraction is scaled to a whole percent and truncated, for example 0.25
            // becomes 25, then sized by the default factory regardless of the factory the map
            // uses.
            f = DEFAULT_SIZE_FACTORY.getPercentValue((int)(f.floatValue() * 100f));
        }
        return f;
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
        // indexOf gives -1 for a factory not in SIZE_FACTORIES. The name attribute is only written
        // here and is not read back by unmarshalValueFactory.
        e.addContent(JDOMUtils.createElement(ORDINAL_PROPERTY, SIZE_FACTORIES.indexOf(factory)));
        JDOMUtils.setAttribute(e, "name", factory.toString());
        return e;
    }
    
    public MapValueFactory unmarshalValueFactory(Element e) {
        // A missing ordinal falls back to the default factory's index, 1; a stored ordinal outside
        // 0 to 2 makes get throw.
        int ordinal = JDOMUtils.getChildContentAsint(e, ORDINAL_PROPERTY, SIZE_FACTORIES.indexOf(DEFAULT_SIZE_FACTORY));
        return (MapValueFactory)SIZE_FACTORIES.get(ordinal);
    }
    
}
