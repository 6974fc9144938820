/*
 * Builds the settings form for a vertical profile: a menu of the grid's numeric fields and an
 * editor for the sample interval, whose default comes from the grid's cell size. Choosing a field
 * fires a change so the host can re-check isSelectionValid, which only requires that a field be
 * selected. The description methods fill localized templates with the chosen field, the grid and
 * the line source. getWorker turns the current field and interval into a VerticalProfileWorker.
 */
package edu.sydario.myworld.analysis.chart;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.MiscUtils;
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
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The operation panel for the vertical profiling operation.
 *
 *
 */
public class VerticalProfileOperationPanel extends AnalysisOperationPanel implements ActionListener {
  
  private final GridLayer _grid;
  private final SelectionSource _lines;
  private JComboBox _fieldMenu;
  private DoubleValueEditorPanel _intervalEditor;
  
  public VerticalProfileOperationPanel (GridLayer grid, SelectionSource lines) {
    super (BoxLayout.Y_AXIS);
    _grid = grid;
    _lines = lines;
    Box hbox;
    JLabel l;
    hbox = new Box (BoxLayout.LINE_AXIS);
    l = new JLabel (I18n.getString ("createchart.verticalprofile.label.field"));
    DatabaseFieldComboBoxModel dfm = new DatabaseFieldComboBoxModel (_grid);
    // Only fields of a numeric type are listed, because the profile reads every sampled value as a
    // Number.
    dfm.setFilter (new ListFilter () {
      public boolean accept (Object item) {
        return (item instanceof FieldInformation) ? ((FieldInformation) item).getType ().isNumeric () : false;
      }
    });
    _fieldMenu = new MyJComboBox (dfm);
    _fieldMenu.addActionListener (this);
    hbox.add (Box.createRigidArea (new Dimension (12, 0)));
    hbox.add (l);
    hbox.add (Box.createRigidArea (new Dimension (6, 0)));
    hbox.add (_fieldMenu);
    hbox.add (Box.createHorizontalGlue ());
    Box intervalBox = new Box (BoxLayout.LINE_AXIS);
    Unit defaultUnits = LinearUnit.MILE;
    Unit units = grid.getDimensionUnits ();
    // The default interval starts from the smaller of the cell width and height, in the grid's own
    // dimension units.
    double resolution = Math.min (grid.getDimensions ().getCellWidth (), grid.getDimensions ().getCellHeight ());
    // Convert angular cell sizes to a ground distance on the WGS 84 sphere
    if (units instanceof AngularUnit) {
      resolution = AngularUnit.RADIAN.convert (resolution, units);
      // For example, a 0.01-degree cell is about 0.0001745 radians, which is then scaled by the
      // WGS 84 radius to get metres.
      resolution *= Ellipsoid.WGS_84.radius;
      units = LinearUnit.METER;
    }
    // Converts from the grid's linear units, or from metres after the angular branch, into miles,
    // which is the unit the editor starts in.
    double sampleInterval = defaultUnits.convert (resolution, units);
    // The default is rounded down to a round number for display. Double.MIN_VALUE as the lower
    // bound admits any positive interval, and only linear units are offered.
    _intervalEditor = new DoubleValueEditorPanel (MiscUtils.roundDownToRoundNumber (sampleInterval), Double.MIN_VALUE, Double.MAX_VALUE, defaultUnits, new Unit[] {LinearUnit.KILOMETER, LinearUnit.METER, LinearUnit.MILE, LinearUnit.YARD, LinearUnit.FOOT, LinearUnit.NAUTICAL_MILE});
    _intervalEditor.getLeftLabel ().setText (I18n.getString ("createchart.verticalprofile.label.interval"));
    intervalBox.add (Box.createRigidArea (new Dimension (12, 0)));
    intervalBox.add (_intervalEditor);
    intervalBox.add (Box.createHorizontalGlue ());
    add (hbox);
    add (Box.createRigidArea (new Dimension (0, 6)));
    add (intervalBox);
  }
  
  public void actionPerformed (ActionEvent e) {
    fireChange ();
  }
  
  public boolean isSelectOperation () {
    return false;
  }

  public boolean alwaysUseDefaultName () {
    return false;
  }

  public boolean isSelectionValid () {
    return _fieldMenu.getSelectedItem () != null;
  }

  public String getActionDescription () {
    return I18n.getString ("createchart.verticalprofile.actiondescription", _fieldMenu.getSelectedItem (), _grid, _lines);
  }

  public String getResultDescription () {
    return I18n.getString ("createchart.verticalprofile.resultdescription", _fieldMenu.getSelectedItem (), _grid, _lines);
  }

  public String getShortResultDescription () {
    return I18n.getString ("createchart.verticalprofile.shortresultdescription", _fieldMenu.getSelectedItem (), _grid, _lines);
  }

  public Worker getWorker (String title, boolean interactive) {
    // The worker is always created with isInteractive false, so its table allows converting all
    // records to a selection. The units cast holds because every choice given to the editor is a
    // LinearUnit.
    return new VerticalProfileWorker (_grid, _grid.getFieldIndex (_fieldMenu.getSelectedItem ()), _lines, false, _intervalEditor.getValue (), (LinearUnit) _intervalEditor.getUnits (), title);
  }

  public void copySettings (AnalysisOperationPanel panel) {
    // Copies only the field choice from another panel of this class; the sample interval stays as
    // computed for this panel's grid.
    _fieldMenu.setSelectedItem (((VerticalProfileOperationPanel) panel)._fieldMenu.getSelectedItem ());
  }
  
}
