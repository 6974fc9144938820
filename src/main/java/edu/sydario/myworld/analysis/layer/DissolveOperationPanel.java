/*
 * Builds the settings panel for a dissolve. A combo box of the source layer's non-numeric fields
 * picks the grouping field, and a FieldSummarizationPanel chooses summaries for other fields.
 * Picking a grouping field pushes its layer index into the summarization panel, and changes from
 * either component are re-broadcast through fireChange. getWorker packs the source, the grouping
 * field index and the chosen summaries into a DissolveWorker that does the work.
 */
package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.summary.FieldSummarizationPanel;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DissolveOperationPanel extends AnalysisOperationPanel
  implements ActionListener, ChangeListener {

  private final SelectionSource _source;
  private JComboBox _dissolveFieldMenu;
  private FieldSummarizationPanel _summarizationPanel;

  public DissolveOperationPanel(SelectionSource source) {
    super(BoxLayout.Y_AXIS);
    _source = source;
    // create the GUI components
    Box fieldPanel = new Box(BoxLayout.LINE_AXIS);
    JLabel label = new JLabel(I18n.getString("createlayer.dissolve.label.dissolvefield"));
    DatabaseFieldComboBoxModel model =
      new DatabaseFieldComboBoxModel(_source.getLayer());
    // Only non-numeric fields are offered as grouping fields. DissolveWorker casts the statistics
    // for this field to CategoricalFieldStatistics.
    model.setFilter(new ListFilter() {
      public boolean accept(Object o) {
	return o instanceof FieldInformation &&
	  !((FieldInformation)o).getType().isNumeric();
      }
    });
    _dissolveFieldMenu = new MyJComboBox(model);
    _dissolveFieldMenu.addActionListener(this);
    label.setLabelFor(_dissolveFieldMenu);
    fieldPanel.add(Box.createRigidArea(new Dimension(12, 0)));
    fieldPanel.add(label);
    fieldPanel.add(Box.createRigidArea(new Dimension(6, 0)));
    fieldPanel.add(_dissolveFieldMenu);
    fieldPanel.add(Box.createHorizontalGlue());
    Box summaryPanel = new Box(BoxLayout.LINE_AXIS);
    _summarizationPanel = new FieldSummarizationPanel(_source.getLayer());
    // Gives the summarization panel the initially selected grouping field. Otherwise it would not
    // know that field until the menu first fires an action.
    _summarizationPanel.setSummaryFieldIndex(getSummaryFieldIndex());
    _summarizationPanel.addChangeListener(this);
    summaryPanel.add(Box.createRigidArea(new Dimension(24, 0)));
    summaryPanel.add(_summarizationPanel);
    summaryPanel.add(Box.createHorizontalGlue());
    // place the GUI components in this panel
    add(fieldPanel);
    add(Box.createRigidArea(new Dimension(0, 10)));
    add(summaryPanel);
  }
  
  // returns the layer's index of the field selected in _dissolveFieldMenu.
  private int getSummaryFieldIndex() {
    // The selected item is looked up by the layer itself, so the index refers to the full layer's
    // fields and not to the filtered menu's positions.
    return _source.getLayer().getFieldIndex(_dissolveFieldMenu.getSelectedItem());
  }

  // methods inherited from AnalysisOperationPanel

  public boolean isSelectOperation() {
    return false;
  }

  public boolean alwaysUseDefaultName() {
    return false;
  }

  public boolean isSelectionValid() {
    // A null selection, as when no field passes the menu's filter, marks the settings as invalid.
    return _dissolveFieldMenu.getSelectedItem() != null;
  }

  public String getActionDescription() {
    return I18n.getString("createlayer.dissolve.actiondescription",
			  _source,
                          _dissolveFieldMenu.getSelectedItem());
  }

  public String getResultDescription() {
    return I18n.getString("createlayer.dissolve.resultdescription",
			  _source,
                          _dissolveFieldMenu.getSelectedItem());
  }

  public String getShortResultDescription() {
    return I18n.getString("createlayer.dissolve.shortresultdescription",
			  _source,
                          _dissolveFieldMenu.getSelectedItem());
  }

  public Worker getWorker(String layerName, boolean addToMap) {
    // The index and summaries are read at call time, so the worker reflects the panel's state at
    // the moment it is created. Later edits do not affect it.
    return new DissolveWorker(_source,
			      layerName,
			      getResultDescription(),
			      getSummaryFieldIndex(),
			      _summarizationPanel.getFieldSummaries());
  }
  
  public void copySettings(AnalysisOperationPanel source) {
  }

  // methods inherited from ActionListener, for _dissolveFieldMenu

  public void actionPerformed(ActionEvent e) {
    // The summarization panel is updated before listeners are notified, so anything reacting to
    // the change sees both components agreeing on the grouping field.
    _summarizationPanel.setSummaryFieldIndex(getSummaryFieldIndex());
    fireChange();
  }

  // methods inherited from ChangeListener, for _summarizationPanel

  public void stateChanged(ChangeEvent e) {
    // Forwards summary edits so that listeners of this panel hear about changes in either
    // component.
    fireChange();
  }

}
