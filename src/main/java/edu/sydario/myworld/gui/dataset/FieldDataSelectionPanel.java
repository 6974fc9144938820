package edu.sydario.myworld.gui.dataset;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.IntegerComparator;
import edu.sydario.myworld.util.IntegerList;
import edu.sydario.myworld.util.gui.CorrectScrollingTable;
import edu.sydario.myworld.util.gui.EmptyIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Lists the given fields in a sortable table and reports which ones the user selected. Rows show
 * fields through _rowFieldIndices, so sorting reorders that list and never the _fieldInfo array.
 */
public class FieldDataSelectionPanel extends DataSelectionPanel
       implements IntegerComparator,
                  ListSelectionListener {

   private static final String[] COLUMN_NAMES
      = new String[] { I18n.getString("collection.select.field.column.name"),
                       I18n.getString("collection.select.field.column.category"),
                       I18n.getString("collection.select.field.column.subcategory"),
           };

   private static final Icon ASCENDING_ICON
      = ImageFactory.getImageIcon("Ascending10x20.gif");

   private static final Icon DESCENDING_ICON
      = ImageFactory.getImageIcon("Descending10x20.gif");

   private static final Icon UNSORTED_ICON
      = new EmptyIcon(ASCENDING_ICON);


   private FieldInformation[] _fieldInfo;
   /**
    * Row r of the table shows _fieldInfo[_rowFieldIndices.get(r)]. The list always holds every
    * index from 0 to length - 1 exactly once.
    */
   private IntegerList _rowFieldIndices;
   private JTable _fieldTable;
   /**
    * Model column index (0 name, 1 category, 2 subcategory), or -1 for the original field order.
    */
   private int _sortColumn;
   private boolean _sortAscending;

   /**
    * Construct a field data selection panel for the specified field set.
    *
    * @param info the field information to choose from.
    */
   public FieldDataSelectionPanel(FieldInformation[] info) {
      // set initial row order and column sorting
      _fieldInfo = info;
      // Start in identity order. This matches what compare gives when _sortColumn is -1.
      _rowFieldIndices = new IntegerList(_fieldInfo.length);
      for (int i = 0; i < _fieldInfo.length; i++) {
         _rowFieldIndices.add(i);
      }
      _sortColumn = -1;
      _sortAscending = true;

      // The model takes its row count and values from _rowFieldIndices, so that list must be
      // filled before the table is built.
      _fieldTable = new CorrectScrollingTable(new DatasetCollectionTableModel());
      _fieldTable.setRowSelectionAllowed(true);
      _fieldTable.setColumnSelectionAllowed(false);
      _fieldTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      _fieldTable.getSelectionModel().addListSelectionListener(this);
      _fieldTable.getTableHeader().setDefaultRenderer(new SortedColumnHeaderRenderer());
      _fieldTable.getTableHeader().addMouseListener(new TableHeaderMouseListener());


      // configure table column cell renderers
      DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();
      cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
      cellRenderer.setHorizontalTextPosition(SwingConstants.LEFT);
      // With the text left of a zero-size icon, the 2-pixel icon gap leaves a small margin between
      // right-aligned text and the cell edge. Both columns share this one renderer instance.
      cellRenderer.setIcon(new EmptyIcon(new Dimension(0, 0)));
      cellRenderer.setIconTextGap(2);
      _fieldTable.getColumnModel().getColumn(1).setCellRenderer(cellRenderer);
      _fieldTable.getColumnModel().getColumn(2).setCellRenderer(cellRenderer);

      // Columns keep the widths set by sizeColumns and scroll horizontally instead of being
      // squeezed to fit.
      _fieldTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      ComponentUtils.sizeColumns(_fieldTable, 0);
      ComponentUtils.reduceFontsize(_fieldTable);

      Box box = new Box(BoxLayout.LINE_AXIS);
      JLabel label = new JLabel(I18n.getString("collection.select.field.label.instructions"));
      label.setFont(label.getFont().deriveFont(Font.PLAIN));
      ComponentUtils.reduceFontsize(label);
      box.add(label);
      box.add(Box.createHorizontalGlue());

      add(new JScrollPane(_fieldTable));
      add(Box.createRigidArea(new Dimension(0, 4)));
      add(box);
      add(Box.createVerticalGlue());

      setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black),
                BorderFactory.createEmptyBorder(4, 4, 4, 4)));
   }

   /**
    * Get the indices of the user-selected fields.
    *
    * @return an integer collection of field indices or null if no fields are
    *         selected.
    */
   public IntegerCollection getFieldIndices() {
      int[] rows = _fieldTable.getSelectedRows();

      if (rows.length == 0) {
         return null;
      }

      // return fields in the order they appear in the list, so sort the
      // selected rows
      Arrays.sort(rows);

      // Selected rows are view rows, so map each one to its field index. For example, rows {0, 2}
      // with row order [4, 1, 3] give [4, 3].
      IntegerList selectedFieldIndices = new IntegerList(rows.length);
      for (int i = 0; i < rows.length; i++) {
         selectedFieldIndices.add(_rowFieldIndices.get(rows[i]));
      }
      return selectedFieldIndices;
   }

   /**
    * Whether at least one field has been selected.
    *
    * @return true if one or more table rows are selected
    */
   public boolean isComplete() {
      return (_fieldTable.getSelectedRowCount() > 0);
   }

   /**
    * Orders field indices, not rows, for IntegerList.sort. Strings compare case-sensitively. With
    * no sort column the original index order is used, and because indices are non-negative array
    * positions, id1 - id2 cannot overflow. Descending order negates the result.
    */
   public int compare(int id1, int id2) {
      int comparison = 0;

      if (_sortColumn == 0) {
         comparison = _fieldInfo[id1].getName().compareTo(_fieldInfo[id2].getName());
      } else if (_sortColumn == 1) {
         comparison = _fieldInfo[id1].getCategory().compareTo(_fieldInfo[id2].getCategory());
      } else if (_sortColumn == 2) {
         comparison = _fieldInfo[id1].getSubcategory().compareTo(_fieldInfo[id2].getSubcategory());
      } else {
         comparison = id1 - id2;
      }

      return (_sortAscending ? comparison : -comparison);

   }

   /**
    * Notify listeners that the selection has changed.
    *
    * @param se the list selection event
    */
   public void valueChanged(ListSelectionEvent se) {
      // Fires for every selection event, including those sent while a drag selection is still
      // adjusting.
      _changeSupport.fireChange();
   }

   /**
    * Every column is a String. Resorting _rowFieldIndices reorders the rows without copying field
    * data.
    */
   private class DatasetCollectionTableModel extends AbstractTableModel {

      public DatasetCollectionTableModel() {
         super();
      }

      public Class getColumnClass(int columnIndex) {
         return String.class;
      }

      public int getColumnCount() {
         return COLUMN_NAMES.length;
      }

      public String getColumnName(int columnIndex) {
         return COLUMN_NAMES[columnIndex];
      }

      public int getRowCount() {
         return _rowFieldIndices.size();
      }

      public Object getValueAt(int rowIndex, int columnIndex) {

         FieldInformation fi = _fieldInfo[_rowFieldIndices.get(rowIndex)];

         switch (columnIndex) {
         case 0:
            return fi.getName();
         case 1:
            return fi.getCategory();
         case 2:
            return fi.getSubcategory();
         default:
            // Only model columns 0 to 2 exist. This matches COLUMN_NAMES.
            throw new IllegalArgumentException("invalid column index " + columnIndex);
         }
      }
   }


   /**
    * CellRenderer used for sorted columns.
    */
   private class SortedColumnHeaderRenderer
         extends JLabel
         implements TableCellRenderer {

      /**
       * Create a new Sorted column header renderer.
       */
      public SortedColumnHeaderRenderer() {
         super("", UNSORTED_ICON, JLabel.CENTER);

         setHorizontalTextPosition(JLabel.LEFT);
         // Apple look and feels get an etched border instead of the standard header cell border.
         // The look and feel is detected by class name prefix.
         setBorder(UIManager.getLookAndFeel().getClass().getName().startsWith("apple")
               ? BorderFactory.createEtchedBorder()
               : UIManager.getBorder("TableHeader.cellBorder"));
         setOpaque(true);
      }

      /**
       * Return a <code>Component</code> suitable for rendering a column header
       * cell row.
       *
       * @param table      the <code>JTable</code> receiving the rendering request.
       * @param value      the column header value.
       * @param isSelected ignored.
       * @param hasFocus   ignored.
       * @param row        ignored.
       * @param column     the column in <code>table</code> to which to assign
       *                   the formatted <code>component</code>.
       * @return a <code>JLabel</code> to which has been assigned the foreground color and
       *   background color of the <code>table</code> column header.
       */
      public Component getTableCellRendererComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     boolean hasFocus,
                                                     int row,
                                                     int column) {

         JTableHeader header = table.getTableHeader();

         if (header != null) {

            // The sort state is kept by model index, so the right header stays marked even if the
            // user drags columns into a new order.
            int modelIndex = table.getColumnModel().getColumn(column).getModelIndex();
            boolean isAppleLook = UIManager.getLookAndFeel()
                  .getClass().getName().startsWith("apple");

            setForeground(header.getForeground());
            setFont(header.getFont());

            // The sorted column is highlighted and shows its direction. Every other column gets
            // the blank icon, which is the same size as the arrow icon.
            if (modelIndex == _sortColumn) {
               setBackground(isAppleLook
                     ? UIManager.getColor("controlHighlight")
                     : UIManager.getColor("controlLtHighlight"));
               setIcon(_sortAscending ? ASCENDING_ICON : DESCENDING_ICON);
            } else {
               setBackground(isAppleLook
                     ? UIManager.getColor("control")
                     : header.getBackground());
               setIcon(UNSORTED_ICON);
            }
         }

         setText((value != null) ? value.toString() : "");

         return this;
      }
   }


   /**
    * Table header mouse listener.
    *
    */
   private class TableHeaderMouseListener
         extends MouseAdapter {

      /**
       * Change the sort column or direction for a click in a column header.
       *
       * @param me the mouse event
       */
      public void mousePressed(MouseEvent me) {
         JTableHeader header = (JTableHeader)me.getSource();

         // A press that starts a column resize must not change sorting.
         if (header.getResizingColumn() == null) {

            // use a click in a column header to toggle descending or
            // ascending sorting
            TableColumnModel columnModel = header.getTable().getColumnModel();
            int columnIndex = columnModel.getColumnIndexAtX(me.getX());

            // getColumnIndexAtX returns -1 when the press is right of the last column.
            if (columnIndex >= 0) {
               int modelIndex = columnModel.getColumn(columnIndex).getModelIndex();

               // clicking in the current sorting column may toggle direction or
               // eliminate sorting
               if (modelIndex == _sortColumn) {
                  if (_sortAscending) {
                     _sortAscending = false;
                  } else {
                     _sortAscending = true;
                     _sortColumn = -1;
                  }
               } else {
                  // sort ascending by newly clicked column
                  _sortAscending = true;
                  _sortColumn = modelIndex;
               }

               // resort rows, and repaint table with new sort
               _rowFieldIndices.sort(FieldDataSelectionPanel.this);
               ((AbstractTableModel)_fieldTable.getModel()).fireTableDataChanged();
               header.revalidate();
               header.repaint();
            }
         }
      }
   }
}
