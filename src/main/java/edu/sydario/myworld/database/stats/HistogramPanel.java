package edu.sydario.myworld.database.stats;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.DatabaseCollection;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.gui.SimpleComponent;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Field chooser above a histogram panel for the chosen field; changing the field replaces that
 * panel.
 */
public class HistogramPanel extends JPanel implements ActionListener {

  //*************************************************************************
  // Member variables
  //*************************************************************************

  private Database _database;
  private IntegerCollection _records;
  private JComboBox _fieldMenu;
  private JComponent _statsPanel;
  /**
   * -1 means nothing is shown yet, so the first selection always builds a view.
   */
  private int _selectedFieldIndex = -1;


  //*************************************************************************
  // Constructors
  //*************************************************************************

  /**
   * Construct a histogram panel.
   * @param database the database we wish to show histograms
   */
  public HistogramPanel(Database database) {
    // Considers every record in the database.
    this(database, new DatabaseCollection.AllRecords(database));
  }

  /**
   * Construct a histogram panel.
   * @param database the database we wish to show histograms
   * @param records the collection of records to get histograms for
   */
  public HistogramPanel(Database database, IntegerCollection records) {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    _database = database;
    _records = records;

    // create and add UI components
    Box toolbar = new Box(BoxLayout.LINE_AXIS);

    JLabel fieldMenuLabel =
      new JLabel(I18n.getString("database.histogram.label.fieldmenu"));

    _fieldMenu = new MyJComboBox(new DatabaseFieldComboBoxModel(database));
    fieldMenuLabel.setLabelFor(_fieldMenu);
    // Registered before setSelectedIndex below, so the initial selection builds the first view.
    _fieldMenu.addActionListener(this);

    toolbar.add(Box.createHorizontalGlue());
    toolbar.add(fieldMenuLabel);
    toolbar.add(Box.createRigidArea(new Dimension(6, 0)));
    toolbar.add(_fieldMenu);
    toolbar.add(Box.createHorizontalGlue());
    toolbar.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

    _statsPanel = new SimpleComponent();
    _statsPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

    add(toolbar);
    add(_statsPanel);

    // trigger action listener to display initial statistics
    _fieldMenu.setSelectedIndex(0);
  }


  //*************************************************************************
  // Interface java.awt.event.ActionListener implementation
  //*************************************************************************

  public void actionPerformed(ActionEvent event) {
    int fieldIndex = _database.getFieldIndex(_fieldMenu.getSelectedItem());

    // Repeated events for the same field are ignored, so the view is rebuilt only on a real
    // change.
    if (fieldIndex != _selectedFieldIndex) {
      // remove existing components
      _statsPanel.removeAll();

      // create subview with new content
      FieldStatistics stats = StatsFactory.getFieldStatistics(
                                _database, fieldIndex, _records);
      // If the statistics are neither kind, the panel is left empty.
      if (stats instanceof NumericFieldStatistics) {
        _statsPanel.add(new NumericFieldHistogramPanel(
                                 _database, fieldIndex, _records));
      }
      else if (stats instanceof CategoricalFieldStatistics) {
        _statsPanel.add(new CategoricalFieldHistogramPanel(
                                 _database, fieldIndex, _records));
      }

      // apply component orientation
      _statsPanel.applyComponentOrientation(getComponentOrientation());

      // get frame for this component and pack it
      WindowManager.getInstance().getFrameAncestor(this).pack();

      // save index of selected field
      _selectedFieldIndex = fieldIndex;
    }
  }
}
