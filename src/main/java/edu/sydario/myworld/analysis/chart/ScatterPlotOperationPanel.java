/*
 * Lets the user pick the x and y numeric fields of a selection source's layer, and turns those
 * choices into descriptions and a worker that builds the chart. Both field menus use filtered
 * models over the same layer. The y filter reads the current x selection, and actionPerformed
 * re-applies that filter whenever x changes, so the y menu never offers the field chosen for x.
 * Every change in either menu is passed on through fireChange() so the surrounding dialog can
 * recheck isSelectionValid().
 */
package edu.sydario.myworld.analysis.chart;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class ScatterPlotOperationPanel
         extends AnalysisOperationPanel
         implements ActionListener {

  private final SelectionSource _source;
  private JComboBox _xFieldMenu;
  private JComboBox _yFieldMenu;

  public ScatterPlotOperationPanel(SelectionSource source) {
    super(BoxLayout.Y_AXIS);

    _source = source;

    /* create components */
    Box xBox = new Box(BoxLayout.LINE_AXIS);
    JLabel xLabel =
      new JLabel(I18n.getString("createchart.scatterplot.label.xfield"));
    DatabaseFieldComboBoxModel xModel =
      new DatabaseFieldComboBoxModel(_source.getLayer());
    xModel.setFilter(new ListFilter() {
      public boolean accept(Object o) {
        return (o instanceof FieldInformation &&
                ((FieldInformation)o).getType().isNumeric());
      }
    });
    _xFieldMenu = new MyJComboBox(xModel);
    _xFieldMenu.addActionListener(this);
    xBox.add(Box.createRigidArea(new Dimension(12,0)));
    xBox.add(xLabel);
    xBox.add(Box.createRigidArea(new Dimension(6,0)));
    xBox.add(_xFieldMenu);
    xBox.add(Box.createHorizontalGlue());
    Box yBox = new Box(BoxLayout.LINE_AXIS);
    JLabel yLabel =
      new JLabel(I18n.getString("createchart.scatterplot.label.yfield"));
    DatabaseFieldComboBoxModel yModel =
      new DatabaseFieldComboBoxModel(_source.getLayer());
    // Besides keeping numeric fields only, this filter drops whichever field is selected in the x
    // menu. It reads _xFieldMenu each time the filter runs, which is why the list must be
    // refreshed after x changes.
    yModel.setFilter(new ListFilter() {
      public boolean accept(Object o) {
        return (o instanceof FieldInformation &&
                ((FieldInformation)o).getType().isNumeric() &&
                !o.equals(_xFieldMenu.getSelectedItem()));
      }
    });
    _yFieldMenu = new MyJComboBox(yModel);
    _yFieldMenu.addActionListener(this);
    yBox.add(Box.createRigidArea(new Dimension(12,0)));
    yBox.add(yLabel);
    yBox.add(Box.createRigidArea(new Dimension(6,0)));
    yBox.add(_yFieldMenu);
    yBox.add(Box.createHorizontalGlue());

    /* add components */
    add(xBox);
    add(Box.createRigidArea(new Dimension(0,6)));
    add(yBox);
  }

  /**
   * Both menus report here. Only a change in x needs the y list rebuilt; either change triggers
   * fireChange().
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == _xFieldMenu) {
      DatabaseFieldComboBoxModel model =
        (DatabaseFieldComboBoxModel)_yFieldMenu.getModel();
      // Setting the same filter again makes the model run it afresh, which removes the new x field
      // from the y choices.
      model.setFilter(model.getFilter()); // force refresh
    }
    fireChange();
  }

  public boolean isSelectOperation() {
    return false;
  }

  public boolean alwaysUseDefaultName() {
    return false;
  }

  /**
   * The chart cannot be built until a field is chosen in each menu.
   */
  public boolean isSelectionValid() {
    return (_xFieldMenu.getSelectedItem() != null &&
            _yFieldMenu.getSelectedItem() != null);
  }

  public String getActionDescription() {
    return I18n.getString(
      "createchart.scatterplot.actiondescription",
      _source,
      _xFieldMenu.getSelectedItem(),
      _yFieldMenu.getSelectedItem());
  }

  public String getResultDescription() {
    return I18n.getString(
      "createchart.scatterplot.resultdescription",
      _xFieldMenu.getSelectedItem(),
      _yFieldMenu.getSelectedItem());
  }

  public String getShortResultDescription() {
    return I18n.getString(
      "createchart.scatterplot.shortresultdescription",
      _xFieldMenu.getSelectedItem(),
      _yFieldMenu.getSelectedItem());
  }

  /**
   * The selected field objects are turned into column indexes on the source's layer, the form that
   * ScatterPlot expects.
   */
  public Worker getWorker(String title, boolean resultAlreadyExists) {
    return new ScatterPlotWorker(
      _source,
      _source.getLayer().getFieldIndex(_xFieldMenu.getSelectedItem()),
      _source.getLayer().getFieldIndex(_yFieldMenu.getSelectedItem()),
      title);
  }

  /**
   * x is copied first: selecting it refreshes the y filter through actionPerformed, so the y item
   * is set against the updated list. The cast throws if the given panel is not a
   * ScatterPlotOperationPanel.
   */
  public void copySettings(AnalysisOperationPanel panel) {
    _xFieldMenu.setSelectedItem(
      ((ScatterPlotOperationPanel)panel)._xFieldMenu.getSelectedItem());
    _yFieldMenu.setSelectedItem(
      ((ScatterPlotOperationPanel)panel)._yFieldMenu.getSelectedItem());
  }

}
