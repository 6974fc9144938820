package edu.sydario.myworld.database.stats;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.DatabaseCollection;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.gui.CorrectScrollingTable;
import edu.sydario.myworld.util.gui.RowHeader;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/**
 * A Component that contains a table where each column represents a
 * particular database field and the rows of the table contain various
 * statistics for that field.  One column can be selected at a time, causing
 * more detailed information about that field to be displayed in a CorrectScrollingTable.
 *
 * @see CategoricalFieldHistogramPanel
 * @see NumericFieldHistogramPanel
 */
public class StatisticsPanel extends JPanel implements ListSelectionListener {

    /** The database whose statistics we are displaying */
    private Database _database;

    /** The records in the database for which statistics are computed. */
    private IntegerCollection _records;

    // UI components
    private SummaryTableModel _summaryModel;
    /**
     * Summary columns and details content are linked through _detailsColumn. A value of -1 means
     * no details are shown.
     */
    private JTable _summaryTable;
    private int _detailsColumn;
    private JTable _detailsTable;
    private RowHeader _detailsRowHeader;
    private JComponent _detailsPanel;

    /**
     * Creates a new panel containing a summary table of statistics for the
     * fields in the specified database.  The statistics are for all of the
     * records in the database.
     */
    public StatisticsPanel(Database database) {
        this(database, new DatabaseCollection.AllRecords(database));
    }

    /**
     * Creates a new panel containing a summary table of statistics for the
     * fields in the specified database.  The statistics are restricted to
     * the set of records specified by records.
     */
    public StatisticsPanel(Database database, IntegerCollection records) {
        this._database = database;
        this._records = records;
        // layout consists of a summary table on top and information about
        // a selected item at the bottom
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        Box summaryPanel = new Box(BoxLayout.LINE_AXIS);
        _summaryModel = new SummaryTableModel(_database, _records);
        _summaryTable = new CorrectScrollingTable(_summaryModel);
        _summaryTable.setRowSelectionAllowed(false);
        // Selection is by column only, since each column is one field.
        _summaryTable.setColumnSelectionAllowed(true);
        _summaryTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        ComponentUtils.sizeColumns(_summaryTable, -1);
        // Single selection, so the details view shows one field at a time.
        _summaryTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _summaryTable.getColumnModel().getSelectionModel().addListSelectionListener(this);

        // add a listener to the summary table's header that will cause a
        // column to be selected when the header for that column is clicked.
        _summaryTable.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Only the first press of a multi-click selects the column.
                if (e.getClickCount() > 1) {
                    return;
                }
                JTableHeader header = (JTableHeader)e.getSource();
                // if we are resizing a column, do not handle this as a selection event
                if (header.getResizingColumn() != null) {
                    return;
                }
                // ignore the click if column selection is disabled
                if (header.getTable().getColumnSelectionAllowed() == false) {
                    return;
                }
                // getColumnIndexAtX returns a view index, which is what setColumnSelectionInterval
                // expects.
                int selectedColumn = header.getTable().getColumnModel().getColumnIndexAtX(e.getX());
                header.getTable().setColumnSelectionInterval(selectedColumn, selectedColumn);
            }
        });
        RowHeader summaryRowHeader = new RowHeader(_summaryTable, _summaryModel);

        JScrollPane summaryScrollPane = new JScrollPane(_summaryTable);
        summaryScrollPane.setRowHeaderView(summaryRowHeader);
        summaryPanel.add(summaryScrollPane);

        // Keeps BoxLayout from shrinking the summary table below its preferred size when the
        // details appear.
        summaryPanel.setMinimumSize(summaryPanel.getPreferredSize());
        summaryPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        _detailsColumn = -1;
        Box detailsSuperPanel = new Box(BoxLayout.LINE_AXIS);
        _detailsPanel = new Box(BoxLayout.LINE_AXIS);
        // The details stay hidden until a column is selected.
        _detailsPanel.setVisible(false);
        _detailsTable = new CorrectScrollingTable();
        _detailsTable.setRowSelectionAllowed(false);
        _detailsTable.setColumnSelectionAllowed(false);
        _detailsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // There is no model until a field is selected. valueChanged installs it and clears it
        // again.
        _detailsRowHeader = new RowHeader(_detailsTable, null);
        JScrollPane detailsScrollPane = new JScrollPane(_detailsTable);
        detailsScrollPane.setRowHeaderView(_detailsRowHeader);
        _detailsPanel.add(detailsScrollPane);
        _detailsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(3, 3, 3, 3),
            BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(3, 3, 3, 3)
            )
        ), I18n.getString("database.statistics.label.details")));
        detailsSuperPanel.add(_detailsPanel);
        // The glue keeps the details panel at its own width on the left instead of stretching it.
        detailsSuperPanel.add(Box.createHorizontalGlue());
        add(summaryPanel);
        add(detailsSuperPanel);
    }

    /**
     * Implementation of {@link javax.swing.event.ListSelectionListener}
     * interface.
     */
    public void valueChanged(ListSelectionEvent event) {
        int selectedColumn =_summaryTable.convertColumnIndexToModel(_summaryTable.getSelectedColumn());
        // Selection events can arrive several times for one change. Comparing with _detailsColumn
        // ensures the details are rebuilt only when the column really changes.
        if (selectedColumn != _detailsColumn) {
            if (selectedColumn < 0) {
                // An empty model clears the details table after deselection.
                _detailsTable.setModel(new DefaultTableModel());
                _detailsRowHeader.setModel(null);
                _detailsPanel.setVisible(false);
            } else {
                // The statistics object serves as both the table model and the row header model
                // for the details.
                FieldStatistics stats = _summaryModel.getColumnStatistics(selectedColumn);
                _detailsTable.setModel(stats);
                ComponentUtils.sizeColumns(_detailsTable, -1);
                _detailsRowHeader.setModel(stats);
                _detailsPanel.setVisible(true);
            }
            _detailsColumn = selectedColumn;
            revalidate();
            // synchronize size of the window
            WindowManager.getInstance().getFrameAncestor(this).pack();
        }
    }
}
