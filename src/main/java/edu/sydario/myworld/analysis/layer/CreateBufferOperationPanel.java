/*
 * Builds the Swing form for a buffer analysis: a size with units, a buffer type that is shown only
 * for polygon layers, and a dissolve choice of none, all, or by one non-numeric field. Every edit
 * to these widgets is reported through fireChange, so the form's owner can refresh its
 * descriptions. When the operation runs, getWorker reads the widgets, turns the size into the map
 * projection's units, and passes it, together with the dissolve field index and the buffer type,
 * to a CreateBufferWorker. copySettings lets a new panel start from another panel's choices.
 */
package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.unit.Unit;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// Operation interface for buffering a set of records.  For polygon
// source layers, it allows the buffer to be inside the polygons, outside
// the polygons, or in the interior of the polygons, and all of these,
// combined, can be dissolved or not.  For other source layers, the buffer
// can be dissolved or not.
//
public class CreateBufferOperationPanel extends AnalysisOperationPanel implements
    ActionListener, ChangeListener
{
  /**
   * Supplies the layer, whose shape type and fields shape the form, and it is also the last format
   * argument in every description string.
   */
  private final SelectionSource _source;
  /**
   * Only the map's projection is read, and only when getWorker runs, so the projection in effect
   * at that moment decides the units of the radius.
   */
  private final MapComponent _map;
  
  /**
   * Widgets are kept as fields because getWorker, the description methods and copySettings read
   * their state after construction.
   */
  private DoubleValueEditorPanel _sizeEditor;
  /**
   * The four type buttons share one ButtonGroup, but they are placed in the form only for polygon
   * layers; otherwise they exist without a parent.
   */
  private JRadioButton _insideRadioButton;
  private JRadioButton _outsideRadioButton;
  private JRadioButton _outsideIncludingInteriorButton;
  private JRadioButton _surroundingRadioButton;
  private JRadioButton _dissolveAllButton;
  private JRadioButton _dontDissolveButton;
  private JRadioButton _dissolveFieldButton;
  /**
   * Lists only non-numeric fields, and stays disabled unless the dissolve-by-field button is
   * selected.
   */
  private JComboBox _dissolveFieldMenu;

  public CreateBufferOperationPanel(SelectionSource source, MapComponent map) {
    super(BoxLayout.Y_AXIS);
    _source = source;
    _map = map;

    Box buffersize = new Box(BoxLayout.LINE_AXIS);
    // Starts at 10 miles. The lower bound Double.MIN_VALUE is the smallest positive double, so the
    // bounds handed to the editor exclude zero and negative sizes.
    _sizeEditor =
      new DoubleValueEditorPanel(
          10.0,
          Double.MIN_VALUE,
          3000.0,
          LinearUnit.MILE,
          new Unit[]{
            LinearUnit.KILOMETER,
            LinearUnit.METER,
            LinearUnit.MILE,
            LinearUnit.YARD,
            LinearUnit.FOOT,
            LinearUnit.NAUTICAL_MILE});
    _sizeEditor.getLeftLabel().setText(I18n.getString("createlayer.buffer.label.size"));
    // Size and unit edits arrive in stateChanged, which calls fireChange.
    _sizeEditor.addChangeListener(this);
    buffersize.add(Box.createRigidArea(new Dimension(12, 0)));
    buffersize.add(_sizeEditor);

    // Grouping makes the four type choices mutually exclusive, and outside starts selected.
    ButtonGroup typebuttons = new ButtonGroup();
    
    _insideRadioButton = new JRadioButton(
        I18n.getString("createlayer.buffer.button.inside"),
        false);
    _insideRadioButton.addActionListener(this);
    typebuttons.add(_insideRadioButton);
    
    _outsideRadioButton = new JRadioButton(
        I18n.getString("createlayer.buffer.button.outside"),
        true);
    _outsideRadioButton.addActionListener(this);
    typebuttons.add(_outsideRadioButton);

    _outsideIncludingInteriorButton = new JRadioButton(
        I18n.getString("createlayer.buffer.button.outsideincludinginterior"),
        false);
    _outsideIncludingInteriorButton.addActionListener(this);
    typebuttons.add(_outsideIncludingInteriorButton);
    
    _surroundingRadioButton = new JRadioButton(
        I18n.getString("createlayer.buffer.button.surrounding"),
        false);
    _surroundingRadioButton.addActionListener(this);
    typebuttons.add(_surroundingRadioButton);

    Box shapechoice = new Box(BoxLayout.LINE_AXIS);
    // The cast assumes the source layer is a ShapeLayer. For other shape types the shapechoice box
    // stays empty but is still added below, and the boundaries label is appended to the size row
    // instead.
    if (((ShapeLayer)_source.getLayer()).getShapeType() == ShapeType.POLYGON) {
      shapechoice.add(Box.createRigidArea(new Dimension(24, 0)));
      shapechoice.add(new JLabel(ImageFactory.getImageIcon("analysis/BufferInside18.gif")));
      shapechoice.add(_insideRadioButton);
      shapechoice.add(Box.createRigidArea(new Dimension(8, 0)));
      shapechoice.add(new JLabel(ImageFactory.getImageIcon("analysis/BufferOutside18.gif")));
      shapechoice.add(_outsideRadioButton);
      shapechoice.add(Box.createRigidArea(new Dimension(8, 0)));
      shapechoice.add(new JLabel(ImageFactory.getImageIcon("analysis/BufferOutsideWithInterior18.gif")));
      shapechoice.add(_outsideIncludingInteriorButton);
      shapechoice.add(Box.createRigidArea(new Dimension(8, 0)));
      shapechoice.add(new JLabel(ImageFactory.getImageIcon("analysis/BufferSurround18.gif")));
      shapechoice.add(_surroundingRadioButton);
      shapechoice.add(Box.createRigidArea(new Dimension(10, 0)));
      shapechoice.add(new JLabel(
          I18n.getString("createlayer.buffer.label.boundaries.polygon",
          _source)));
      shapechoice.add(Box.createHorizontalGlue());
    }
    else {
      _sizeEditor.add(Box.createRigidArea(new Dimension(6, 0)));
      _sizeEditor.add(new JLabel(
          I18n.getString("createlayer.buffer.label.boundaries.other",
          _source)));
    }
    // Runs for both layer kinds, so the size editor's contents are pushed to the left in either
    // case.
    _sizeEditor.add(Box.createHorizontalGlue());

    // No-dissolve starts selected, so by default the worker creates one buffer per record.
    ButtonGroup dissolvebuttons = new ButtonGroup();

    Box nodissolve = new Box(BoxLayout.LINE_AXIS);
    _dontDissolveButton = new JRadioButton(
        I18n.getString("createlayer.buffer.button.dissolvenone"),
        true);
    _dontDissolveButton.addActionListener(this);
    dissolvebuttons.add(_dontDissolveButton);
    nodissolve.add(Box.createRigidArea(new Dimension(6, 0)));
    nodissolve.add(_dontDissolveButton);
    nodissolve.add(Box.createRigidArea(new Dimension(6, 0)));
    nodissolve.add(new JLabel(
        ImageFactory.getImageIcon("analysis/BufferDontDissolve18.gif")));
    nodissolve.add(Box.createHorizontalGlue());

    Box dissolveall = new Box(BoxLayout.LINE_AXIS);
    _dissolveAllButton = new JRadioButton(
        I18n.getString("createlayer.buffer.button.dissolveall"),
        false);
    _dissolveAllButton.addActionListener(this);
    dissolvebuttons.add(_dissolveAllButton);
    dissolveall.add(Box.createRigidArea(new Dimension(6, 0)));
    dissolveall.add(_dissolveAllButton);
    dissolveall.add(Box.createRigidArea(new Dimension(6, 0)));
    dissolveall.add(new JLabel(
        ImageFactory.getImageIcon("analysis/BufferDissolve18.gif")));
    dissolveall.add(Box.createHorizontalGlue());

    Box dissolvefield = new Box(BoxLayout.LINE_AXIS);
    _dissolveFieldButton = new JRadioButton(
        I18n.getString("createlayer.buffer.button.dissolvefield"),
        false);
    dissolvebuttons.add(_dissolveFieldButton);
    // A ChangeListener on the button model, rather than an ActionListener, also fires when the
    // button is deselected because another dissolve button was picked. That lets stateChanged
    // disable the field menu again; model changes such as arming and rollover also trigger it.
    _dissolveFieldButton.getModel().addChangeListener(this);
    DatabaseFieldComboBoxModel mdl =
      new DatabaseFieldComboBoxModel(_source.getLayer());
    // Keeps only FieldInformation entries whose type is not numeric, so other kinds of list
    // entries are dropped as well.
    mdl.setFilter(
        new ListFilter() {
          public boolean accept(Object candidate) {
            return (candidate instanceof FieldInformation) &&
              ! ((FieldInformation)candidate).getType().isNumeric();
          }
        });
    _dissolveFieldMenu = new MyJComboBox(mdl);
    _dissolveFieldMenu.addActionListener(this);
    // Starts disabled, because the dissolve-by-field button starts unselected.
    _dissolveFieldMenu.setEnabled(_dissolveFieldButton.isSelected());
    dissolvefield.add(Box.createRigidArea(new Dimension(6, 0)));
    dissolvefield.add(_dissolveFieldButton);
    dissolvefield.add(Box.createRigidArea(new Dimension(6, 0)));
    dissolvefield.add(_dissolveFieldMenu);
    dissolvefield.add(Box.createHorizontalGlue());

    // Rows are stacked in order: size, type choices, then the three dissolve options, with
    // 10-pixel and 4-pixel vertical gaps between them.
    add(buffersize);
    add(Box.createRigidArea(new Dimension(0, 10)));
    add(shapechoice);
    add(Box.createRigidArea(new Dimension(0, 10)));
    add(nodissolve);
    add(Box.createRigidArea(new Dimension(0, 4)));
    add(dissolveall);
    add(Box.createRigidArea(new Dimension(0, 4)));
    add(dissolvefield);
  }

  // Buffering creates a new layer rather than a selection.
  //
  public boolean isSelectOperation()
  {
    return false;
  }

  public boolean alwaysUseDefaultName()
  {
    return false;
  }

  // The buffer operation is always valid.
  //
  public boolean isSelectionValid()
  {
    return true;
  }

  // A description of the operation.
  //
  public String getActionDescription()
  {
    return I18n.getString("createlayer.buffer.actiondescription", _source);
  }

  // A description of the buffer size.
  //
  public String getResultDescription()
  {
    // Passed to the resource strings in the order value, unit, source.
    Object [] fmtParms =
      new Object [] {
        new Double(_sizeEditor.getValue()),
        _sizeEditor.getUnits(),
        _source};

    // Outside-including-interior has no string of its own and gets the outside text, as do
    // non-polygon layers, whose hidden outside button stays selected.
    if (_insideRadioButton.isSelected()) {
      return I18n.getString("createlayer.buffer.resultdescription.inside", fmtParms);
    }
    else if (_surroundingRadioButton.isSelected()) {
      return I18n.getString("createlayer.buffer.resultdescription.surrounding", fmtParms);
    }
    else {
      return I18n.getString("createlayer.buffer.resultdescription.outside", fmtParms);
    }
  }
  
  // A short description of the buffer.
  //
  public String getShortResultDescription()
  {
    return I18n.getString(
        "createlayer.buffer.shortresultdescription",
        new Double(_sizeEditor.getValue()),
        _sizeEditor.getUnits(),
        _source);
  }

  // Create the actual worker that will do the buffering.
  //
  public Worker getWorker(String name, boolean fired)
  {
    // For an angular projection the size is first taken as an arc length in meters and divided by
    // the ellipsoid radius to give radians. For example, 10 miles is 16093.44 m, and with a radius
    // of 6378137 m that gives about 0.0025232 rad, which is about 0.1446 if the projection's units
    // are degrees.
    double radius = 0;
    Projection projection = _map.getProjection();
    if (projection.getUnits() instanceof AngularUnit) {
      // Can't create a buffer in angular units, so measure it in
      // meters, then convert to the projection's angular units.
      double radians = (_sizeEditor.getValue(LinearUnit.METER) /
                       projection.getEllipsoid().radius);
      radius = projection.getUnits().convert(radians, AngularUnit.RADIAN);
    }
    else {
      radius = _sizeEditor.getValue(projection.getUnits());
    }

    // Stays -1 when dissolving by field is not chosen; the worker reads any negative index as
    // dissolve everything into one shape.
    int fieldIndex = -1;
    if (_dissolveFieldButton.isSelected()) {
      fieldIndex = _source.getLayer().getFieldIndex(
          _dissolveFieldMenu.getSelectedItem());
    }
    
    // INTERIOR is the fallback, so it is what the outside-including-interior button produces. For
    // non-polygon layers OUTER_EDGE is passed because of the default button, and the worker
    // ignores the type for those layers.
    CreateBufferOperation.PolygonBufferType buffertype = CreateBufferOperation.INTERIOR;
    if (_insideRadioButton.isSelected()) {
      buffertype = CreateBufferOperation.INNER_EDGE;
    }
    else if (_outsideRadioButton.isSelected()) {
      buffertype = CreateBufferOperation.OUTER_EDGE;
    }
    else if (_surroundingRadioButton.isSelected()) {
      buffertype = CreateBufferOperation.SURROUND;
    }
    
    // The dissolve flag is true for both dissolve-all and dissolve-by-field; fieldIndex tells the
    // two apart.
    return new CreateBufferWorker(
        _source,
        name,
        getResultDescription(),
        projection,
        radius,
        !_dontDissolveButton.isSelected(),
        fieldIndex,
        buffertype);
  }

  // Copies the size, dissolve and buffer type settings from another panel.
  //
  public void copySettings(AnalysisOperationPanel aPanel)
  {
    // Throws ClassCastException if the other panel is of a different class.
    CreateBufferOperationPanel panel = (CreateBufferOperationPanel)aPanel;

    _sizeEditor.setUnits(panel._sizeEditor.getUnits());
    _sizeEditor.setValue(panel._sizeEditor.getValue());
    
    // In a ButtonGroup, setSelected(false) on a button does not deselect it, while
    // setSelected(true) deselects the others. So copying all three flags leaves exactly the copied
    // button selected.
    _dontDissolveButton.setSelected(panel._dontDissolveButton.isSelected());
    _dissolveAllButton.setSelected(panel._dissolveAllButton.isSelected());
    _dissolveFieldButton.setSelected(panel._dissolveFieldButton.isSelected());

    // A null parent means the type buttons were never placed (non-polygon source), so their
    // default selection is left alone.
    if (_insideRadioButton.getParent() != null) {
      _insideRadioButton.setSelected(panel._insideRadioButton.isSelected());
    }
    if (_outsideRadioButton.getParent() != null) {
      _outsideRadioButton.setSelected(panel._outsideRadioButton.isSelected());
    }
    if (_outsideIncludingInteriorButton.getParent() != null) {
      _outsideIncludingInteriorButton.setSelected(panel._outsideIncludingInteriorButton.isSelected());
    }
    if (_surroundingRadioButton.getParent() != null) {
      _surroundingRadioButton.setSelected(panel._surroundingRadioButton.isSelected());
    }
  }

  // Changing the buffer type or the dissolve field.
  //
  public void actionPerformed(ActionEvent event)
  {
    // Receives events from the type buttons, the no-dissolve and dissolve-all buttons, and the
    // field menu.
    fireChange();
  }

  // Changing the radius or whether to dissolve.
  //
  public void stateChanged(ChangeEvent event)
  {
    // The dissolve-by-field button does not listen for actions, so its changes reach listeners
    // through this method.
    fireChange();
    // Re-evaluated on every model change, so the menu is enabled only while its button is
    // selected.
    _dissolveFieldMenu.setEnabled(_dissolveFieldButton.isSelected());
  }
}
