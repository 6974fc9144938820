/*
 * Previews a delimited text file in a table and writes it back out with the chosen settings. The
 * constructor builds the controls and ends by calling loadData, which reads the file from the
 * chosen start line, splits each line on comma or tab, and stores the rows in _data. The table
 * model, the row header and write all read _data together with the live state of the column-names
 * checkbox. Changing the delimiter or start line re-reads the file, while toggling the checkbox
 * only refreshes the display. When latitude and longitude are requested, a header renderer lets
 * the user pick those columns, and write emits them first.
 */
package edu.sydario.myworld.layer.io.text;

import edu.sydario.myworld.database.LineParser;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.StringUtils;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;
import edu.sydario.myworld.util.gui.RowHeader;
import edu.sydario.myworld.util.gui.RowHeaderModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Handles events from its own controls: the radio buttons and checkbox go to actionPerformed, and
 * the start-line editor goes to stateChanged.
 */
public class TextDataImportPanel extends JPanel implements ActionListener, ChangeListener {
    private File _inputFile;
    /**
     * Parsed rows in file order from the start line on, with row 0 holding column names when the
     * checkbox is ticked. Rows may differ in length, and the column count follows row 0 only. Null
     * until the first successful load.
     */
    private String[][] _data;
    private JRadioButton _commaRadioButton, _tabRadioButton;
    private IntegerValueEditorPanel _startLineEditor;
    private JCheckBox _hasColumnNamesCheckBox;
    private TextImportTableModel _tableModel;
    private JTable _table;
    private JScrollPane _tableScrollPane;
    /**
     * Null when the panel was built without latitude/longitude selection, in which case the column
     * getters return -1.
     */
    private LatLonColumnHeaderRenderer _latlonColumnEditor;
    
    
    /**
     * The delimiter argument only picks the initially selected radio button: ',' selects comma and
     * any other value selects tab. Read failures inside loadData are reported through
     * ErrorReporter rather than thrown.
     */
    public TextDataImportPanel(File inputFile, char delimiter, boolean hasLatLong) throws IOException {
        _inputFile = inputFile;
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        Box topRow = new Box(BoxLayout.LINE_AXIS);
        
        Box delimiterBox = new Box(BoxLayout.LINE_AXIS);
        ButtonGroup delimiterButtonGroup = new ButtonGroup();
        _commaRadioButton = new JRadioButton(I18n.getString("dialog.open.importfile.importtext.button.comma"), delimiter == ',');
        _commaRadioButton.addActionListener(this);
        delimiterButtonGroup.add(_commaRadioButton);
        _tabRadioButton = new JRadioButton(I18n.getString("dialog.open.importfile.importtext.button.tab"), !_commaRadioButton.isSelected());
        _tabRadioButton.addActionListener(this);
        delimiterButtonGroup.add(_tabRadioButton);
        delimiterBox.add(_commaRadioButton);
        delimiterBox.add(Box.createRigidArea(new Dimension(6, 0)));
        delimiterBox.add(_tabRadioButton);
        delimiterBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), I18n.getString("dialog.open.importfile.importtext.label.delimiter")));
        
        Box startLineAndHasColumnNamesCheckBox = new Box(BoxLayout.Y_AXIS);
        _startLineEditor = new IntegerValueEditorPanel(1, 1, 1024);
        _startLineEditor.getLeftLabel().setText(I18n.getString("dialog.open.importfile.importtext.label.beginline"));
        _startLineEditor.addChangeListener(this);
        _startLineEditor.add(Box.createHorizontalGlue());
        Box hasColumnNamesCheckBoxBox = new Box(BoxLayout.LINE_AXIS);
        // Starts ticked, so row 0 is treated as column names by default.
        _hasColumnNamesCheckBox = new JCheckBox(I18n.getString("dialog.open.importfile.importtext.button.hasattributenames"), true);
        _hasColumnNamesCheckBox.addActionListener(this);
        hasColumnNamesCheckBoxBox.add(_hasColumnNamesCheckBox);
        hasColumnNamesCheckBoxBox.add(Box.createHorizontalGlue());
        startLineAndHasColumnNamesCheckBox.add(_startLineEditor);
        startLineAndHasColumnNamesCheckBox.add(Box.createRigidArea(new Dimension(0, 6)));
        startLineAndHasColumnNamesCheckBox.add(hasColumnNamesCheckBoxBox);
        
        topRow.add(Box.createHorizontalGlue());
        topRow.add(startLineAndHasColumnNamesCheckBox);
        topRow.add(Box.createRigidArea(new Dimension(6, 0)));
        topRow.add(Box.createHorizontalGlue());
        topRow.add(Box.createRigidArea(new Dimension(6, 0)));
        topRow.add(delimiterBox);
        topRow.add(Box.createHorizontalGlue());
        
        Box second = new Box(BoxLayout.LINE_AXIS);
        _tableModel = new TextImportTableModel();
        _table = new JTable(_tableModel);
        _table.getTableHeader().setReorderingAllowed(false);
        // The same object renders the header and listens to its mouse events, because header cells
        // are painted images, not live buttons, and clicks on them must be hit-tested by hand.
        if (hasLatLong) {
            _latlonColumnEditor = new LatLonColumnHeaderRenderer();
            _table.getTableHeader().setDefaultRenderer(_latlonColumnEditor);
            _table.getTableHeader().addMouseListener(_latlonColumnEditor);
        } else
            _latlonColumnEditor = null;
        _table.setRowSelectionAllowed(false);
        _table.setColumnSelectionAllowed(false);
        _table.setCellSelectionEnabled(false);
        // With auto-resize off, columns keep the widths set by sizeColumns and the scroll pane
        // scrolls horizontally instead of squeezing them.
        _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        _tableScrollPane = new JScrollPane(_table);
        // Labels each table row with its line number in the file.
        _tableScrollPane.setRowHeaderView(new RowHeader(_table, new TextImportRowHeader()));
        second.add(_tableScrollPane);
        
        add(topRow);
        add(Box.createRigidArea(new Dimension(0, 6)));
        add(second);
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        
        // Must come last, because loadData reads the radio buttons, the start-line editor, the
        // table model and the scroll pane built above.
        loadData();
    }
    
    /**
     * Model index of the chosen latitude column, or -1 without lat/lon selection. write treats a
     * negative index as no coordinate column.
     */
    public int getLatitudeColumn() {
        if (_latlonColumnEditor != null) return _latlonColumnEditor.getLatitudeColumn();
        return -1;
    }
    
    /**
     * Same as the latitude getter, for longitude.
     */
    public int getLongitudeColumn() {
        if (_latlonColumnEditor != null) return _latlonColumnEditor.getLongitudeColumn();
        return -1;
    }

    public String getFileExtension() {
        if (_commaRadioButton.isSelected()) return "csv";
        else return "tsv";
    }
    
    /**
     * Writes a header line and then each data row, with the chosen latitude and longitude columns
     * moved to the front and the rest kept in table order. Example: 4 columns with latitude 2 and
     * longitude 0 are written in the order 2, 0, 1, 3. A separator follows every field but the
     * last, because i counts the fields written and is compared with columnCount, the width of row
     * 0. The writer is closed in every case, including on failure, so callers must not use it
     * afterwards.
     */
    public void write(BufferedWriter out) throws IOException {
        try {
            // Kept as an int so out.write(int) emits it as one character; it is cast to char for
            // writeDatum.
            int delimiter = _commaRadioButton.isSelected() ? ',' : '\t';
            int latColumn = getLatitudeColumn();
            int lonColumn = getLongitudeColumn();
            int columnCount = _tableModel.getColumnCount();
            
            // write column names:
            int i = 0;
            if (latColumn >= 0) {
                // The latitude and longitude headers are fixed localized labels, not the names
                // found in the file.
                out.write(I18n.getString("dialog.open.importfile.importtext.column.latitude"));
                if (++i < columnCount) out.write(delimiter);
            }
            if (lonColumn >= 0) {
                out.write(I18n.getString("dialog.open.importfile.importtext.column.longitude"));
                if (++i < columnCount) out.write(delimiter);
            }
            for (int j = 0; j < columnCount; j++) {
                if (j == latColumn || j == lonColumn) continue;
                // Other names come from the table model: either row 0 of the file or generated
                // labels, depending on the checkbox.
                TextDataFileWriter.writeDatum(_tableModel.getColumnName(j), out, (char) delimiter);
                if (++i < columnCount) out.write(delimiter);
            }
            
            out.newLine();
            
            // write rows:
            int startRow = _hasColumnNamesCheckBox.isSelected() ? 1 : 0;
            for (int row = startRow; row < _data.length; row++) {
                i = 0;
                if (latColumn >= 0) {
                    // A row too short to reach the chosen column gets a formatted NaN instead, so
                    // every output row still carries a coordinate field.
                    if (_data[row].length > latColumn)
                        TextDataFileWriter.writeDatum(_data[row][latColumn], out, (char) delimiter);
                    else
                        out.write(I18n.format(Float.NaN));
                    if (++i < columnCount) out.write(delimiter);
                }
                if (lonColumn >= 0) {
                    if (_data[row].length > lonColumn)
                        TextDataFileWriter.writeDatum(_data[row][lonColumn], out, (char) delimiter);
                    else
                        out.write(I18n.format(Float.NaN));
                    if (++i < columnCount) out.write(delimiter);
                }
                // Cells past columnCount in longer rows are not written.
                for (int j = 0; j < columnCount; j++) {
                    if (j == latColumn || j == lonColumn) continue;
                    // A missing cell is written as nothing, but its separator still follows, so
                    // the later fields stay aligned with the header.
                    if (_data[row].length > j)
                        TextDataFileWriter.writeDatum(_data[row][j], out, (char) delimiter);
                    if (++i < columnCount) out.write(delimiter);
                }
                out.newLine();
            }
        } finally {
            out.close(); 
            
        }
    }
    
    /**
     * Rebuilds _data from the file using the current delimiter and start line, then refreshes the
     * table and re-guesses the coordinate columns. On IOException the error is reported, and _data
     * and the table keep their previous contents.
     */
    private void loadData() {
        try {
            List data = new MyArrayList();
            LineParser parser = new LineParser(_commaRadioButton.isSelected() ? new char[] { ',' } : new char[] { '\t' });
            LineNumberReader reader = new LineNumberReader(FileUtils.createReader(_inputFile));
            String line;
            try {
            
            // skip lines before the chosen start line
            reader.setLineNumber(1);
            while (reader.getLineNumber() < _startLineEditor.getValue()) {
                if (reader.readLine() == null) break;
            }
            
            // Each remaining line becomes one row, split by the parser.
            while ((line = reader.readLine()) != null)
                data.add(parser.parseStrings(line));
            } finally {
                // Closes the reader even when reading fails.
                reader.close();
            }
            
            _data = new String[data.size()][];
            for (int i = 0; i < data.size(); i++)
                _data[i] = (String[]) data.get(i);
            
            // A structure change makes the table re-read the column count and names, both of which
            // follow row 0.
            _tableModel.fireTableStructureChanged();
            guessLatAndLonColumns();
            ComponentUtils.sizeColumns(_table, -1);
            _tableScrollPane.repaint();
            
        } catch (IOException e) {
            ErrorReporter.getInstance().reportFileReadException(I18n.getString("error.action.reading.text"), _inputFile.getPath(), e);
        }
    }
    
    /**
     * Resets to columns 0 and 1, then scans the names from last to first, so the leftmost name
     * starting with "lat" or "lon" (in any case) is applied last and wins. Example: names id,
     * Longitude, lat_deg, lat2 give latitude 2 and longitude 1. Does nothing without lat/lon
     * selection.
     */
    private void guessLatAndLonColumns() {
        if (_latlonColumnEditor == null) return;
        int columnCount = _tableModel.getColumnCount();
        _latlonColumnEditor.setLatitudeColumn(0, columnCount);
        _latlonColumnEditor.setLongitudeColumn(1, columnCount);
        
        for (int i = _tableModel.getColumnCount() - 1; i >= 0; i--) {
            if (StringUtils.startsWithIgnoreCase(_tableModel.getColumnName(i), "lat"))
                _latlonColumnEditor.setLatitudeColumn(i, columnCount);
            if (StringUtils.startsWithIgnoreCase(_tableModel.getColumnName(i), "lon"))
                _latlonColumnEditor.setLongitudeColumn(i, columnCount);
        }
    }
    
    /**
     * A delimiter change re-reads the file because the rows split differently. The checkbox only
     * decides whether row 0 holds names, so the stored rows are kept and just re-displayed, with
     * the column guess redone for the new names.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == _commaRadioButton) {
            loadData();
            
        } else if (evt.getSource() == _tabRadioButton) {
            loadData();
            
        } else if (evt.getSource() == _hasColumnNamesCheckBox) {
            _tableModel.fireTableStructureChanged();
            guessLatAndLonColumns();
            ComponentUtils.sizeColumns(_table, -1);
            _tableScrollPane.repaint();
        }
    }
    
    /**
     * A new start line changes which lines are kept, so the file is read again.
     */
    public void stateChanged(ChangeEvent evt) {
        if (evt.getSource() == _startLineEditor) {
            loadData();
        }
    }
    
    
    /**
     * Shows _data according to the checkbox: when it is ticked, row 0 supplies the column names
     * and table row r shows _data[r + 1].
     */
    private class TextImportTableModel extends AbstractTableModel {
        public Class getColumnClass(int columnIndex) {
            return String.class;
        }
        
        public int getColumnCount() {
            // The column count is the length of the first stored row, and zero when nothing is
            // loaded.
            return (_data != null && _data.length > 0 ? _data[0].length : 0);
        }
        
        public String getColumnName(int column) {
            if (_data == null) return "";
            // When unticked, names are generated from 1-based column numbers.
            if (_hasColumnNamesCheckBox.isSelected())
                return _data[0][column];
            else
                return I18n.getString("dialog.open.importfile.importtext.column", new Integer(column + 1));
        }
        
        public int getRowCount() {
            if (_data == null) return 0;
            if (_hasColumnNamesCheckBox.isSelected())
                return _data.length - 1;
            else
                return _data.length;
        }
        
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (_hasColumnNamesCheckBox.isSelected())
                rowIndex++;
            String[] row = _data[rowIndex];
            // Rows shorter than the column count show null for the missing cells.
            if (row.length <= columnIndex) return null;
            return row[columnIndex];
        }
    }
    
    
    private class TextImportRowHeader implements RowHeaderModel {
        public String getRowName(int row) {
            // Example: with start line 5, the first table row is labelled 5, or 6 when line 5 holds column names.
            return Integer.toString(row + _startLineEditor.getValue() + (_hasColumnNamesCheckBox.isSelected() ? 1 : 0));
        }
    }
    
    
    /**
     * One shared panel paints every header cell, with the column name on the left and
     * latitude/longitude radio buttons on the right that reflect _latColumn and _lonColumn.
     * Because it is only stamped onto the header, it also listens to header mouse events,
     * hit-tests its buttons itself, and tracks which column's button is held down between press
     * and release.
     */
    private static class LatLonColumnHeaderRenderer extends JPanel implements MouseListener, TableCellRenderer {
        private JLabel _nameLabel;
        private JRadioButton _latButton, _lonButton;
        /**
         * Model indices of the chosen columns. Each setter moves the other index when they
         * collide.
         */
        private int _latColumn = 0, _lonColumn = 1;
        /**
         * A value of -1 means no press is in progress. Otherwise it is the model column whose
         * button is held down, which is painted as pressed.
         */
        private int _latPressedColumn = -1, _lonPressedColumn = -1;
        
        
        public LatLonColumnHeaderRenderer() {
            super();
            
            setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
            
            Box leftBox = new Box(BoxLayout.LINE_AXIS);
            _nameLabel = new JLabel("");
            leftBox.add(_nameLabel);
            leftBox.add(Box.createHorizontalGlue());
            
            Box rightBox = new Box(BoxLayout.Y_AXIS);
            
            Box latBox = new Box(BoxLayout.LINE_AXIS);
            _latButton = new JRadioButton(I18n.getString("dialog.open.importfile.importtext.button.latitude"));
            _latButton.setMargin(new Insets(0, 0, 0, 4));
            latBox.add(_latButton);
            latBox.add(Box.createHorizontalGlue());
            
            Box lonBox = new Box(BoxLayout.LINE_AXIS);
            _lonButton = new JRadioButton(I18n.getString("dialog.open.importfile.importtext.button.longitude"));
            _lonButton.setMargin(new Insets(0, 0, 0, 4));
            lonBox.add(_lonButton);
            lonBox.add(Box.createHorizontalGlue());
            
            rightBox.add(latBox);
            rightBox.add(lonBox);
            
            add(leftBox);
            add(Box.createHorizontalGlue());
            add(rightBox);
            
            setOpaque(true);
        }
        
        public int getLatitudeColumn() {
            return _latColumn;
        }
        
        /**
         * If latitude lands on the longitude column, longitude moves one to the right, wrapping to
         * 0. Example: with 3 columns and longitude 2, setLatitudeColumn(2, 3) leaves longitude at
         * 0.
         */
        public void setLatitudeColumn(int col, int columnCount) {
            _latColumn = col;
            if (_latColumn == _lonColumn) {
                _lonColumn++;
                if (_lonColumn >= columnCount) _lonColumn = 0;
            }
        }
        
        public int getLongitudeColumn() {
            return _lonColumn;
        }
        
        /**
         * Mirror rule: a collision pushes latitude one to the left, wrapping to the last column.
         * Example: with latitude 0, setLongitudeColumn(0, 4) leaves latitude at 3.
         */
        public void setLongitudeColumn(int col, int columnCount) {
            _lonColumn = col;
            if (_lonColumn == _latColumn) {
                _latColumn--;
                if (_latColumn < 0) _latColumn = columnCount - 1;
            }
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JTableHeader header = table.getTableHeader();
            
            // A look and feel whose class name begins with "apple" gets an etched border; any
            // other uses the header cell border from UIManager.
            if (UIManager.getLookAndFeel().getClass().getName().startsWith("apple"))
                setBorder(BorderFactory.createEtchedBorder());
            else
                setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            
            // Converts the view index to a model index, so it compares correctly with the stored
            // model indices.
            column = table.getColumnModel().getColumn(column).getModelIndex();
            
            // Button states are only set when the table has a header; otherwise they keep the
            // values from the previously rendered cell.
            if (header != null) {
                _nameLabel.setForeground(header.getForeground());
                _nameLabel.setFont(header.getFont());
                _latButton.setForeground(header.getForeground());
                _latButton.setFont(header.getFont());
                ComponentUtils.reduceFontsize(_latButton);
                _latButton.setSelected(column == _latColumn);
                // Arming and pressing together make the button paint as held down. Both are
                // cleared for every other column, because the same button is reused for all cells.
                if (column == _latPressedColumn) {
                    _latButton.getModel().setArmed(true);
                    _latButton.getModel().setPressed(true);
                } else {
                    _latButton.getModel().setArmed(false);
                    _latButton.getModel().setPressed(false);
                }
                _lonButton.setForeground(header.getForeground());
                _lonButton.setFont(header.getFont());
                ComponentUtils.reduceFontsize(_lonButton);
                _lonButton.setSelected(column == _lonColumn);
                if (column == _lonPressedColumn) {
                    _lonButton.getModel().setArmed(true);
                    _lonButton.getModel().setPressed(true);
                } else {
                    _lonButton.getModel().setArmed(false);
                    _lonButton.getModel().setPressed(false);
                }
            }
            
            _nameLabel.setText((value != null) ? value.toString() : "");
            
            // The shared panel is reused for columns of different names and widths, so it and its
            // children are invalidated to force a fresh layout.
            invalidate();
            for (int i = 0; i < getComponentCount(); i++)
                getComponent(i).invalidate();
            return this;
        }
        
        public void mouseClicked(MouseEvent evt) {}
        public void mouseEntered(MouseEvent evt) {}
        public void mouseExited(MouseEvent evt) {}
        
        /**
         * Renders the clicked column's cell again, sizes it to the column width and lays it out so
         * the buttons get real bounds. It then moves the click into cell coordinates and on into
         * each button's parent to test whether it hit the latitude or longitude button.
         */
        public void mousePressed(MouseEvent evt) {
            JTableHeader header = (JTableHeader) evt.getSource();
            TableColumnModel columnModel = header.getTable().getColumnModel();
            int pointCol = columnModel.getColumnIndexAtX(evt.getX());
            // Clicks beyond the last column are ignored.
            if (pointCol < 0) return;
            int col = columnModel.getColumn(pointCol).getModelIndex();
            
            // pointCol is a view index here; the renderer converts it to a model index itself.
            Component comp = getTableCellRendererComponent(header.getTable(), columnModel.getColumn(pointCol).getHeaderValue(), false, false, 0, pointCol);
            // Only the width has to match the column; the height from the last paint is kept.
            comp.setSize(columnModel.getColumn(pointCol).getWidth(), comp.getHeight());
            comp.doLayout();
            
            Rectangle headerRect = header.getHeaderRect(pointCol);
            Point clickPoint = new Point(evt.getX() - headerRect.x, evt.getY() - headerRect.y);
            
            if (_latButton.getBounds().contains(SwingUtilities.convertPoint(comp, clickPoint, _latButton.getParent()))) {
                _latPressedColumn = col;
                // Painting immediately shows the pressed look while the mouse button is still
                // down.
                header.paintImmediately(0, 0, header.getWidth(), header.getHeight());
                
            } else if (_lonButton.getBounds().contains(SwingUtilities.convertPoint(comp, clickPoint, _lonButton.getParent()))) {
                _lonPressedColumn = col;
                header.paintImmediately(0, 0, header.getWidth(), header.getHeight());
            }
        }
        
        /**
         * Commits the choice only when the mouse is released over the same kind of button in the
         * same column as the press; any other release drops it. The pressed state is cleared
         * either way.
         */
        public void mouseReleased(MouseEvent evt) {
            JTableHeader header = (JTableHeader) evt.getSource();
            TableColumnModel columnModel = header.getTable().getColumnModel();
            int pointCol = columnModel.getColumnIndexAtX(evt.getX());
            int col = (pointCol < 0) ? -1 : columnModel.getColumn(pointCol).getModelIndex();
            
            if ((_latPressedColumn >= 0) || (_lonPressedColumn >= 0)) {
                if (pointCol >= 0) {
                    Component comp = getTableCellRendererComponent(header.getTable(), columnModel.getColumn(pointCol).getHeaderValue(), false, false, 0, pointCol);
                    comp.setSize(columnModel.getColumn(pointCol).getWidth(), comp.getHeight());
                    comp.doLayout();
                    
                    Rectangle headerRect = header.getHeaderRect(pointCol);
                    Point clickPoint = new Point(evt.getX() - headerRect.x, evt.getY() - headerRect.y);
                    
                    if (_latButton.getBounds().contains(SwingUtilities.convertPoint(comp, clickPoint, _latButton.getParent())) && (col == _latPressedColumn)) {
                        setLatitudeColumn(_latPressedColumn, columnModel.getColumnCount());
                    } else if (_lonButton.getBounds().contains(SwingUtilities.convertPoint(comp, clickPoint, _lonButton.getParent())) && (col == _lonPressedColumn)) {
                        setLongitudeColumn(_lonPressedColumn, columnModel.getColumnCount());
                    }
                }
                
                // Cleared so that no button stays drawn as pressed.
                _latPressedColumn = -1;
                _lonPressedColumn = -1;
                
                header.repaint();
            }
        }
    }

}
