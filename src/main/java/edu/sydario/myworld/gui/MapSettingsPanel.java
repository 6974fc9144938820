/*
 * Builds a Swing form for a map component's settings: its name, background colour, area and
 * perimeter calculation method with ellipsoid, its list of views, and an optional tour edited as
 * text. Edits stay in the widgets and in a private table model until saveChanges() writes them to
 * the map. needsSaving() compares the same widgets against the map so a caller can ask before
 * closing. While the panel sits in a window it listens to the map's property changes and copies
 * new names, colours and tours back into the form.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.Tour;
import edu.sydario.myworld.event.ActionFocusLostListener;
import edu.sydario.myworld.geom.CalculationMethod;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.ColorEditorPanel;
import edu.sydario.myworld.util.gui.CorrectScrollingTable;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Serves as the settings editor, the action and selection listener for its own controls, and a
 * property change listener on the edited map.
 */
public class MapSettingsPanel extends JPanel implements ActionListener, EditorPanel, ListSelectionListener, PropertyChangeListener
{
   /**
    * Map whose settings are shown; saveChanges() writes into it and it is the source of the
    * property change events.
    */
   private MapComponent _map;
   private JTextField _mapNameField;
   private ColorEditorPanel _backgroundColorEditor;
   private JRadioButton _sphericalButton;
   /**
    * Lists Ellipsoid.getAllEllipsoids(); the selected item is combined with the radio buttons in
    * getCalculationMethod().
    */
   private JComboBox _ellipsoidMenu;
   private JTable _viewsTable;
   private JButton _renameAppearanceButton;
   private JButton _deleteAppearanceButton;
   /**
    * Ticked means the map should have a tour; it also enables or disables _tourEditor.
    */
   private JCheckBox _haveTourButton;
   /**
    * Holds the tour as text produced by Tour.write() and parsed back with Tour.read().
    */
   private JTextArea _tourEditor;


   /**
    * Reads every initial value from the map, stacks the sections vertically with separators, then
    * registers for map property changes.
    */
   public MapSettingsPanel(final MapComponent map)
   {
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      _map = map;

      final Box topBox = new Box(BoxLayout.LINE_AXIS);
      final JLabel nameLabel = new JLabel(I18n.getString("map.settings.label.name"));
      _mapNameField = new JTextField(_map.getName());
      nameLabel.setLabelFor(_mapNameField);

      final Dimension nameFieldPrefSize = _mapNameField.getPreferredSize();
      // Keeps the name field at least 200 pixels wide; a preferred width of 120 becomes 200. The
      // maximum width of Short.MAX_VALUE lets BoxLayout stretch it sideways while its height stays
      // fixed.
      _mapNameField.setPreferredSize(new Dimension(Math.max(200, nameFieldPrefSize.width), nameFieldPrefSize.height));
      _mapNameField.setMaximumSize(new Dimension(Short.MAX_VALUE, nameFieldPrefSize.height));

      topBox.add(nameLabel);
      topBox.add(Box.createRigidArea(new Dimension(6, 0)));
      topBox.add(_mapNameField);
      topBox.add(Box.createHorizontalGlue());

      _backgroundColorEditor = new ColorEditorPanel(_map.getBackground(), I18n.getString("map.settings.label.color"), 
                                                    I18n.getString("map.settings.dialog.color.title"), ColorEditorPanel.DONT_EDIT_ALPHA, SwingConstants.LEFT);

      final Box areaMethodBox = new Box(BoxLayout.LINE_AXIS);

      final JLabel areaMethodLabel = new JLabel("Area/Perimeter Calculation:");
      final Box radioBox = new Box(BoxLayout.Y_AXIS);
      final ButtonGroup areaCalcMethod = new ButtonGroup();
      // The radio state comes from the model's method type. If the method is neither Spherical nor
      // Flat, no button is ticked and getCalculationMethod() yields Flat.
      _sphericalButton = new JRadioButton("Spherical", map.getModel().getCalculationMethod() instanceof CalculationMethod.Spherical);
      areaCalcMethod.add(_sphericalButton);
      final JRadioButton flatButton = new JRadioButton("Flat", map.getModel().getCalculationMethod() instanceof CalculationMethod.Flat);
      areaCalcMethod.add(flatButton);

      radioBox.add(_sphericalButton);
      radioBox.add(flatButton);

      final Box ellipsoidMenuBox = new Box(BoxLayout.LINE_AXIS);

      final JLabel ellipsoidMenuLabel = new JLabel("Ellipsoid:");
      _ellipsoidMenu = new MyJComboBox(Ellipsoid.getAllEllipsoids());
      _ellipsoidMenu.setMaximumSize(new Dimension(Short.MAX_VALUE, _ellipsoidMenu.getPreferredSize().height));
      // Preselects the ellipsoid of the current method, so an unchanged form compares equal in
      // needsSaving().
      _ellipsoidMenu.setSelectedItem(map.getModel().getCalculationMethod().getEllipsoid());

      ellipsoidMenuBox.add(ellipsoidMenuLabel);
      ellipsoidMenuBox.add(Box.createRigidArea(new Dimension(6, 0)));
      ellipsoidMenuBox.add(_ellipsoidMenu);

      areaMethodBox.add(areaMethodLabel);
      areaMethodBox.add(Box.createRigidArea(new Dimension(6, 0)));
      areaMethodBox.add(radioBox);
      areaMethodBox.add(Box.createRigidArea(new Dimension(6, 0)));
      areaMethodBox.add(ellipsoidMenuBox);
      areaMethodBox.add(Box.createHorizontalGlue());

      final Box appearancesBox = new Box(BoxLayout.LINE_AXIS);
      final Box appearancesMainBox = new Box(BoxLayout.Y_AXIS);
      // The model keeps its own list of views, so deletions stay in the table until saveChanges().
      _viewsTable = new CorrectScrollingTable(new ViewsTableModel(_map.getViews()));
      _viewsTable.getColumnModel().getColumn(0).setCellRenderer(new FixedCellRenderer());
      // Column 0 is the model's only column.
      _viewsTable.getColumnModel().getColumn(0).setCellEditor(new FixedCellEditor());
      // Single-row selection lets getSelectedRow() name the one view that rename and delete act
      // on.
      _viewsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      _viewsTable.setColumnSelectionAllowed(false);
      _viewsTable.setCellSelectionEnabled(false);
      _viewsTable.setRowSelectionAllowed(true);
      _viewsTable.getSelectionModel().addListSelectionListener(this);

      final Box buttonsBox = new Box(BoxLayout.LINE_AXIS);
      _renameAppearanceButton = new JButton(I18n.getString("map.settings.button.rename"));
      // Stays disabled until valueChanged() sees a selected row, so the button never runs with row
      // -1.
      _renameAppearanceButton.setEnabled(false);
      _renameAppearanceButton.addActionListener(this);
      ComponentUtils.reduceFontsize(_renameAppearanceButton);
      _deleteAppearanceButton = new JButton(I18n.getString("map.settings.button.delete"));
      _deleteAppearanceButton.setEnabled(false);
      _deleteAppearanceButton.addActionListener(this);
      ComponentUtils.reduceFontsize(_deleteAppearanceButton);

      buttonsBox.add(Box.createHorizontalGlue());
      buttonsBox.add(_renameAppearanceButton);
      buttonsBox.add(Box.createRigidArea(new Dimension(3, 0)));
      buttonsBox.add(_deleteAppearanceButton);

      appearancesMainBox.add(new JScrollPane(_viewsTable));
      appearancesMainBox.add(Box.createRigidArea(new Dimension(0, 4)));
      appearancesMainBox.add(buttonsBox);
      appearancesMainBox.add(Box.createRigidArea(new Dimension(0, 4)));
      appearancesMainBox.add(ComponentUtils.createSeparator(SwingConstants.HORIZONTAL));

      appearancesBox.add(appearancesMainBox);

      Tour tour = _map.getModel().getTour();
      final Box tourMainBox = new Box(BoxLayout.Y_AXIS);
      final Box buttonBox = new Box(BoxLayout.LINE_AXIS);
      _haveTourButton = new JCheckBox(I18n.getString("map.settings.button.tour"));
      _haveTourButton.setSelected(tour != null);
      _haveTourButton.addActionListener(this);
      buttonBox.add(_haveTourButton);
      buttonBox.add(Box.createHorizontalGlue());

      _tourEditor = new JTextArea(8, 60);
      _tourEditor.setMargin(new Insets(2, 4, 2, 4));
      _tourEditor.setLineWrap(true);
      _tourEditor.setWrapStyleWord(true);
      // On a write failure the exception is dropped and the editor stays empty.
      if (tour != null)
      {
         StringWriter w = new StringWriter();
         try
         {
            tour.write(w);
            _tourEditor.setText(w.toString());
         }
         catch (IOException e) { }
      }
      _tourEditor.setEnabled(_haveTourButton.isSelected());

      tourMainBox.add(buttonBox);
      tourMainBox.add(Box.createRigidArea(new Dimension(0, 4)));
      tourMainBox.add(new JScrollPane(_tourEditor));
      tourMainBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), I18n.getString("map.settings.label.tour")));

      add(topBox);
      add(Box.createRigidArea(new Dimension(0, 6)));
      add(ComponentUtils.createSeparator(SwingConstants.HORIZONTAL));
      add(Box.createRigidArea(new Dimension(0, 6)));
      add(_backgroundColorEditor);
      add(Box.createRigidArea(new Dimension(0, 6)));
      add(ComponentUtils.createSeparator(SwingConstants.HORIZONTAL));
      add(Box.createRigidArea(new Dimension(0, 6)));
      add(areaMethodBox);
      add(Box.createRigidArea(new Dimension(0, 6)));
      add(ComponentUtils.createSeparator(SwingConstants.HORIZONTAL));
      add(Box.createRigidArea(new Dimension(0, 6)));
      add(appearancesBox);
      add(Box.createRigidArea(new Dimension(0, 8)));
      add(tourMainBox);
      add(Box.createRigidArea(new Dimension(0, 6)));
      add(ComponentUtils.createSeparator(SwingConstants.HORIZONTAL));

      setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

      // ancestorAdded() removes before adding, so this first registration and later re-showings
      // leave the panel registered only once.
      _map.addPropertyChangeListener(this);
      this.addAncestorListener(new AncestorListener()
         {
            @Override
            public void ancestorAdded(AncestorEvent event)
            {
               _map.removePropertyChangeListener(MapSettingsPanel.this);
               _map.addPropertyChangeListener(MapSettingsPanel.this);
            }

            @Override
            public void ancestorMoved(AncestorEvent event)
            {
            }

            @Override
            public void ancestorRemoved(AncestorEvent event)
            {
               // Unregisters when the panel leaves its window, so the map stops updating it.
               // ancestorAdded() registers again when the panel is shown once more.
               _map.removePropertyChangeListener(MapSettingsPanel.this);
            }
         });
   }


   /**
    * Builds a new method from the form. For example, Flat ticked with an ellipsoid selected gives
    * new Flat(ellipsoid). needsSaving() compares the result with equals() and saveChanges() stores
    * it.
    */
   private CalculationMethod getCalculationMethod()
   {
      final Ellipsoid ellipsoid = (Ellipsoid) _ellipsoidMenu.getSelectedItem();
      return _sphericalButton.isSelected() ? new CalculationMethod.Spherical(ellipsoid) : new CalculationMethod.Flat(ellipsoid);
   }


   @Override
   public void actionPerformed(final ActionEvent event)
   {
      if (event.getSource() == _renameAppearanceButton)
      {
         // editCellAt(row, col) passes a null event, which FixedCellEditor.isCellEditable()
         // accepts because it is not a MouseEvent, so the editor opens at once.
         _viewsTable.editCellAt(_viewsTable.getSelectedRow(), 0);
      }
      else if (event.getSource() == _deleteAppearanceButton)
      {
         ((ViewsTableModel) _viewsTable.getModel()).deleteRow(_viewsTable.getSelectedRow());
      }
      else if (event.getSource() == _haveTourButton)
      {
         // The text is kept while disabled, so ticking the box again restores the earlier tour
         // text.
         _tourEditor.setEnabled(_haveTourButton.isSelected());
      }
   }


   /**
    * Checks name, views, background, calculation method and then tour, and returns true at the
    * first difference. The tour check parses the editor text on each call.
    */
   @Override
   public boolean needsSaving()
   {
      if (!_map.getName().equals(_mapNameField.getText()))
      {
         return true;
      }
      // Compares element by element with View.equals; deleting a row gives a shorter array, which
      // always differs.
      if (!Arrays.equals(_map.getViews(), ((ViewsTableModel) _viewsTable.getModel()).getViews()))
      {
         return true;
      }
      if (!_map.getBackground().equals(_backgroundColorEditor.getColor()))
      {
         return true;
      }
      if (!_map.getModel().getCalculationMethod().equals(getCalculationMethod()))
      {
         return true;
      }
      Tour currentTour = _map.getModel().getTour();
      Tour newTour = null;
      if (_haveTourButton.isSelected())
      {
         try
         {
            // Parses the text into a fresh Tour with no URL. If parsing fails, newTour stays null,
            // so a map that has a tour reports a change.
            Tour t = new Tour((URL) null);
            t.read(new StringReader(_tourEditor.getText()));
            newTour = t;
         }
         catch (IOException e) 
         { 
            e.printStackTrace(); 
         }
      }
      // Handles a missing tour on the map side. With no tour and the box unticked the result is
      // false; with a tour but the box unticked, equals(null) is false, so it reports a change.
      if (currentTour == null ? newTour != null : !currentTour.equals(newTour))
      {
         return true;
      }
      return false;
   }


   @Override
   public String getConfirmSaveChangesMessage()
   {
      return I18n.getString("map.settings.dialog.confirmsavechanges.message");
   }


   @Override
   public void saveChanges()
   {
      // Writes name, views, background and method before the tour, so a tour parse failure does
      // not undo the earlier fields.
      _map.setName(_mapNameField.getText());
      _map.setViews(((ViewsTableModel) _viewsTable.getModel()).getViews());
      _map.setBackground(_backgroundColorEditor.getColor());
      _map.getModel().setCalculationMethod(getCalculationMethod());
      if (_haveTourButton.isSelected())
      {
         try
         {
            // Only a tour that parses without error replaces the map's tour.
            Tour t = new Tour((URL) null);
            t.read(new StringReader(_tourEditor.getText()));
            _map.getModel().setTour(t);
         }
         catch (IOException e) 
         { 
            // After this report the map keeps its previous tour.
            ErrorReporter.getInstance().reportSeriousException(I18n.getString("error.action.writing.map"), e);
         }
      }
      else
      {
         // Unticking the box removes the tour from the map.
         _map.getModel().setTour(null);
      }
   }


   @Override
   public void valueChanged(final ListSelectionEvent event)
   {
      // Rename and delete are only available while a row of the views table is selected
      final boolean selected = _viewsTable.getSelectedRow() >= 0;
      _renameAppearanceButton.setEnabled(selected);
      _deleteAppearanceButton.setEnabled(selected);
   }


   /**
    * Other property names are ignored. A model change only refreshes the tour section, not the
    * calculation method or views.
    */
   @Override
   public void propertyChange(final PropertyChangeEvent event)
   {
      if (event.getPropertyName().equals("mapName"))
      {
         // Expects the event's new value to be a String.
         _mapNameField.setText((String) event.getNewValue());
      }
      else if (event.getPropertyName().equals("background"))
      {
         _backgroundColorEditor.setColor((Color) event.getNewValue());
      }
      else if (event.getPropertyName().equals("mapComponentModel"))
      {
         /* Change to tour. */
         Tour tour = _map.getModel().getTour();
         // Any model change reloads the tour from the map, which replaces unsaved text in the
         // editor.
         _haveTourButton.setSelected(tour != null);
         if (tour != null)
         {
            StringWriter w = new StringWriter();
            try
            {
               tour.write(w);
               _tourEditor.setText(w.toString());
            }
            catch (IOException e)
            {
               // The text is set only after a successful write, so on failure the editor keeps its
               // previous contents while the box is ticked.
               e.printStackTrace();
            }
         }
         else
         {
            _tourEditor.setText("");
         }
         _tourEditor.setEnabled(_haveTourButton.isSelected());
      }
   }


   /**
    * Single-column table model over a mutable list of views. Each row's value is the View object
    * itself.
    */
   private static class ViewsTableModel extends AbstractTableModel
   {
      private List _views;


      public ViewsTableModel(final MapComponent.View[] views)
      {
         // Wraps the array in a list so deleteRow() can remove entries.
         _views = new MyArrayList(views);
      }


      public MapComponent.View[] getViews()
      {
         // Returns a new, exactly sized array on each call, so needsSaving() compares content and
         // not identity.
         return (MapComponent.View[]) _views.toArray(new MapComponent.View[_views.size()]);
      }


      /**
       * The row must be a valid index; the delete button is enabled only while a row is selected.
       */
      public void deleteRow(final int row)
      {
         _views.remove(row);
         // Notifies after removing, so the table's row count already matches the list when it
         // repaints.
         fireTableRowsDeleted(row, row);
      }


      @Override
      public String getColumnName(final int columnIndex)
      {
         return I18n.getString("map.settings.label.appearances");
      }


      @Override
      public Class getColumnClass(final int columnIndex)
      {
         return Object.class;
      }


      @Override
      public int getRowCount()
      {
         return _views.size();
      }


      @Override
      public int getColumnCount()
      {
         return 1;
      }


      @Override
      public Object getValueAt(final int rowIndex, final int columnIndex)
      {
         // columnIndex is ignored because there is one column; the renderer shows the View's
         // toString().
         return _views.get(rowIndex);
      }


      @Override
      public boolean isCellEditable(final int rowIndex, final int columnIndex)
      {
         // Every row may be edited. FixedCellEditor.isCellEditable() decides which gesture starts
         // editing.
         return true;
      }


      @Override
      public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex)
      {
         // Ignores empty or non-String values; clearing the field and pressing Enter leaves the
         // name unchanged. The rename is applied to the View object held in the list.
         if (aValue instanceof String && ((String) aValue).length() > 0)
         {
            ((MapComponent.View) _views.get(rowIndex)).setName((String) aValue);
            fireTableRowsUpdated(rowIndex, rowIndex);
         }
      }
   }

   /**
    * One opaque JLabel reused for every cell, coloured from the table according to selection and
    * focus.
    */
   private class FixedCellRenderer extends JLabel implements TableCellRenderer
   {
      /**
       * Stands in for the look-and-feel focus border on cells that do not have focus.
       */
      private final Border noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);


      public FixedCellRenderer()
      {
         setOpaque(true);
      }


      @Override
      public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                                                     final boolean hasFocus, final int row, final int column)
      {
         setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
         setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
         setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : noFocusBorder);
         setFont(table.getFont());
         // A null value is shown as empty text.
         setText((value != null) ? value.toString() : "");
         return this;
      }

      /**
       * Overridden to do nothing, so that cell renderer will be efficient.
       */
      @Override
      public void validate()
      {
      }


      /**
       * Overridden to do nothing, so that cell renderer will be efficient.
       */
      @Override
      public void revalidate()
      {
      }


      /**
       * Overridden to do nothing, so that cell renderer will be efficient.
       */
      @Override
      public void repaint(final long tm, final int x, final int y, final int width, final int height)
      {
      }


      /**
       * Overridden to do nothing, so that cell renderer will be efficient.
       */
      @Override
      public void repaint(final Rectangle r)
      {
      }
   }

   /**
    * Text-field editor that records the field's text when editing stops and hands it to the table
    * as the cell value.
    */
   private class FixedCellEditor extends AbstractCellEditor implements ActionListener, TableCellEditor
   {
      private JTextField _editor;
      /**
       * Stays null until the first stopCellEditing() call.
       */
      private Object _value = null;


      @Override
      public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
                                                   final int row, final int column)
      {
         // A new field is built for each edit. Enter calls actionPerformed(), and a focus listener
         // tied to this editor is attached as well.
         _editor = new JTextField();
         // Starts from the View's toString(), the same text the renderer shows.
         _editor.setText(value.toString());
         _editor.addActionListener(this);
         _editor.addFocusListener(new ActionFocusLostListener(this, _editor));
         _editor.setBorder(BorderFactory.createLineBorder(Color.black));
         return _editor;
      }


      @Override
      public boolean stopCellEditing()
      {
         // The text must be stored before super.stopCellEditing() tells the table, which reads
         // getCellEditorValue() and passes it to setValueAt().
         _value = _editor.getText();
         return super.stopCellEditing();
      }


      @Override
      public boolean shouldSelectCell(final EventObject event)
      {
         if (event instanceof MouseEvent)
         {
            // Mouse drags do not change the selection; presses and clicks do.
            return ((MouseEvent) event).getID() != MouseEvent.MOUSE_DRAGGED;
         }
         return true;
      }


      @Override
      public boolean isCellEditable(final EventObject event)
      {
         if (event instanceof MouseEvent)
         {
            // A single click only selects the row, a double click starts renaming, and keyboard or
            // null events start editing directly.
            return ((MouseEvent) event).getClickCount() >= 2;
         }
         return true;
      }


      @Override
      public Object getCellEditorValue()
      {
         return _value;
      }


      @Override
      public void actionPerformed(final ActionEvent e)
      {
         // Pressing Enter in the field commits the edit.
         stopCellEditing();
      }
   }
}
