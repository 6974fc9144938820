/*
 * Collects the settings for interpolating a numeric attribute of selected point features onto a
 * regular latitude-longitude grid. These are the grid dimensions, the source field, and an
 * interpolation method whose own settings panel is swapped in below the method menu. Changes in
 * the field menu, the method menu and the method panel are all relayed as this panel's change
 * events. getWorker turns the selected records into Sample points in degrees and hands them, with
 * the grid, to the selected method panel's worker.
 */
package edu.sydario.myworld.analysis.layer.interpolation;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.gui.LatLonGridDimensionsEditorPanel;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CreateInterpolatedGridOperationPanel extends AnalysisOperationPanel
        implements ActionListener, ChangeListener
{

  /**
   * The default grid is 50 by 50 cells over the source's extents.
   */
  private static final transient int DEFAULT_ROW_COUNT = 50;
  private static final transient int DEFAULT_COLUMN_COUNT = 50;

  /**
   * Its selected records supply the sample points, and its layer is cast to ShapeLayer, which the
   * operation's filter guarantees.
   */
  private SelectionSource _source;
  private LatLonGridDimensionsEditorPanel _gridEditor;
  private JComboBox _fieldMenu;
  private JComboBox _methodMenu;
  /**
   * The method panel currently shown in _methodPanelContainer and listened to. It is always the
   * method menu's selected item, and null only when nothing is selected.
   */
  private InterpolationMethodPanel _methodPanel;
  private JComponent _methodPanelContainer;

  // ========================================================================
  // CONSTRUCTOR

  public CreateInterpolatedGridOperationPanel (
          SelectionSource source)
  {
    super(BoxLayout.Y_AXIS);

    _source = source;

    LatLonRect extents = _source.getExtents();
    Box gridRow = new Box(BoxLayout.LINE_AXIS);
    // The initial grid starts at the extents' bottom-left corner and splits them into equal cells.
    // For example, extents 10 degrees high and 20 wide give cells of 0.2 by 0.4 degrees.
    _gridEditor
            = new LatLonGridDimensionsEditorPanel(
                    new GridDimensions((float) extents
                    .getBottom(InterpolationMethodWorker.UNITS),
                    (float) extents.getLeft(InterpolationMethodWorker.UNITS), (float) extents
                    .getHeight(InterpolationMethodWorker.UNITS)
                    / DEFAULT_ROW_COUNT, (float) extents.getWidth(InterpolationMethodWorker.UNITS)
                    / DEFAULT_COLUMN_COUNT, DEFAULT_ROW_COUNT,
                    DEFAULT_COLUMN_COUNT), InterpolationMethodWorker.UNITS);
    gridRow.add(Box.createRigidArea(new Dimension(24, 0)));
    gridRow.add(_gridEditor);

    Box fieldRow = new Box(BoxLayout.LINE_AXIS);

    JLabel fieldLabel = new JLabel(I18n.getString("createlayer.interpolatedgrid.label.field"));
    _fieldMenu = new MyJComboBox();
    fieldLabel.setLabelFor(_fieldMenu);
    DatabaseFieldComboBoxModel model
            = new DatabaseFieldComboBoxModel(_source.getLayer());
    // Only numeric fields can be interpolated, so the menu lists fields of type NUMBER alone.
    model.setFilter(new ListFilter() {
      public boolean accept(Object field)
      {
        return field instanceof FieldInformation
                && ((FieldInformation) field).getType() == FieldType.NUMBER;
      }
    });
    _fieldMenu.setModel(model);
    _fieldMenu.addActionListener(this);
    fieldRow.add(Box.createRigidArea(new Dimension(12, 0)));
    fieldRow.add(fieldLabel);
    fieldRow.add(Box.createRigidArea(new Dimension(6, 0)));
    fieldRow.add(_fieldMenu);
    fieldRow.add(Box.createHorizontalGlue());

    Box methodRow = new Box(BoxLayout.LINE_AXIS);

    JLabel methodLabel = new JLabel(I18n.getString("createlayer.interpolatedgrid.label.method"));
    _methodMenu = new MyJComboBox();
    methodLabel.setLabelFor(_methodMenu);
    // The menu items are the method panels themselves, and their toString supplies the title shown
    // in the menu.
    _methodMenu.addItem(new InverseDistanceWeightedMethodPanel());
    _methodMenu.addItem(new KrigingMethodPanel());
    _methodMenu.addActionListener(this);
    methodRow.add(Box.createRigidArea(new Dimension(12, 0)));
    methodRow.add(methodLabel);
    methodRow.add(Box.createRigidArea(new Dimension(6, 0)));
    methodRow.add(_methodMenu);
    methodRow.add(Box.createHorizontalGlue());

    Box methodPanelRow = new Box(BoxLayout.LINE_AXIS);

    _methodPanelContainer = new Box(BoxLayout.Y_AXIS);
    methodPanelRow.add(Box.createRigidArea(new Dimension(18, 0)));
    methodPanelRow.add(_methodPanelContainer);

    add(gridRow);
    add(Box.createRigidArea(new Dimension(0, 10)));
    add(fieldRow);
    add(Box.createRigidArea(new Dimension(0, 10)));
    add(methodRow);
    add(Box.createRigidArea(new Dimension(0, 10)));
    add(methodPanelRow);

    // Shows the initially selected method, if any. Later switches go through actionPerformed,
    // which undoes this registration before adding the next panel.
    _methodPanel = (InterpolationMethodPanel) _methodMenu.getSelectedItem();
    if (_methodPanel != null) {
      _methodPanelContainer.add(_methodPanel);
      _methodPanel.addChangeListener(this);
    }
  }

  // ========================================================================
  // IMPLEMENTATION

  public boolean alwaysUseDefaultName()
  {
    return false;
  }

  public boolean isSelectOperation()
  {
    return false;
  }

  public boolean isSelectionValid()
  {
    // Requires a chosen field and a chosen method, then defers to the method panel for its own
    // parameters. getWorker depends on both being non-null.
    return (_fieldMenu.getSelectedItem() != null) && (_methodPanel != null)
            && _methodPanel.isSelectionValid();
  }

  public String getActionDescription()
  {
    return I18n.getString("createlayer.interpolatedgrid.actiondescription",
            _fieldMenu.getSelectedItem() == null ? I18n.getString("analysis.label.notselected")
            : _fieldMenu.getSelectedItem().toString(), _methodPanel == null ? I18n
            .getString("createlayer.interpolatedgrid.description.nomethod")
            : _methodPanel.getDescription(), _source);
  }

  public String getResultDescription()
  {
    FieldInformation field = (FieldInformation) _fieldMenu.getSelectedItem();
    return I18n.getString("createlayer.interpolatedgrid.resultdescription",
            field != null ? field.toString() : I18n
            .getString("createlayer.interpolatedgrid.resultdescription.nofield"),
            _source, _methodPanel != null ? _methodPanel.getDescription()
            : I18n.getString("createlayer.interpolatedgrid.description.nomethod"));
  }

  public String getShortResultDescription()
  {
    FieldInformation field = (FieldInformation) _fieldMenu.getSelectedItem();
    return I18n.getString("createlayer.interpolatedgrid.shortresultdescription",
            field != null ? field.toString() : I18n
            .getString("createlayer.interpolatedgrid.resultdescription.nofield"),
            _source);
  }

  public Worker getWorker(String name, boolean useDefaultName)
  {
    // Assumes isSelectionValid held: a null field or a null method panel makes the calls below
    // throw.
    FieldInformation field = (FieldInformation) _fieldMenu.getSelectedItem();
    int columnIndex = _source.getLayer().getFieldIndex(field);

    IntegerCollection selectedRecords = _source.getRecords();
    MyArrayList samplesList = new MyArrayList();
    for (int recordIndex = 0; recordIndex < selectedRecords
            .size(); recordIndex++) {
      LatLonPoint location = ((ShapeLayer) _source.getLayer())
              .getMapFeature(selectedRecords.get(recordIndex)).getLocation();
      // x is longitude and y is latitude, both in degrees to match the grid editor's units.
      float x = (float) location.getLongitude(InterpolationMethodWorker.UNITS);
      float y = (float) location.getLatitude(InterpolationMethodWorker.UNITS);
      Number value = (Number) _source.getLayer().getValue(columnIndex,
              selectedRecords.get(recordIndex));
      // skip missing and NaN values
      if ((value == null) || Float.isNaN(value.floatValue())
              || Double.isNaN(value.doubleValue())
              || value.equals(field.getNaNValue())) {
        continue;
      }

      // The value is narrowed to float here, then widened back to double inside Sample.
      samplesList.add(new InterpolationMethodWorker.Sample(x, y, value.floatValue()));
    }

    // The method panel builds the worker from the samples, a clone of the field information, the
    // result description and the grid in degrees. If no record has a usable value, the samples
    // array is empty.
    return _methodPanel.getWorker(_source, (InterpolationMethodWorker.Sample[]) samplesList
            .toArray(new InterpolationMethodWorker.Sample[samplesList.size()]),
            (FieldInformation) field.clone(), name, getResultDescription(),
            _gridEditor.getValue(InterpolationMethodWorker.UNITS));
  }

  /**
   * Copies nothing, so settings are not carried over from another panel.
   */
  public void copySettings(
          AnalysisOperationPanel sourcePanel)
  {
  }

  // ========================================================================
  // EVENT HANDLING

  public void actionPerformed(ActionEvent evt)
  {
    // The old panel stops being listened to and leaves the container before the new one is added,
    // so only the visible panel's edits raise change events.
    if (evt.getSource() == _methodMenu) {
      if (_methodPanel != null) {
        _methodPanel.removeChangeListener(this);
        _methodPanelContainer.remove(_methodPanel);
      }
      _methodPanel = (InterpolationMethodPanel) _methodMenu.getSelectedItem();
      if (_methodPanel != null) {
        _methodPanel.addChangeListener(this);
        // Matches the incoming panel's component orientation to this panel's.
        _methodPanel.applyComponentOrientation(getComponentOrientation());
        _methodPanelContainer.add(_methodPanel);
      }
      fireChange();
      // Revalidation lays out the container again to fit the replacement panel.
      revalidate();
    } else if (evt.getSource() == _fieldMenu) {
      fireChange();
    }
  }

  public void stateChanged(ChangeEvent evt)
  {
    // Edits inside the method panel reach listeners as this panel's change.
    fireChange();
  }
}
