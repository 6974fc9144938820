/*
 * Builds the settings panel for the distance analysis: it holds the chosen source and target
 * selections plus a menu of length units. The menu's selection feeds the descriptions and the
 * worker. Each change to it calls fireChange so listeners can recheck validity and refresh the
 * text. getWorker produces a ComputeDistanceWorker that uses the unit selected at that moment.
 */
package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.MyJComboBox;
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

public class ComputeDistanceOperationPanel extends AnalysisOperationPanel implements ActionListener {
    private SelectionSource _source;

    private SelectionSource _target;

    private JComboBox _unitsMenu;

    public ComputeDistanceOperationPanel(SelectionSource source, SelectionSource target) {
        super(BoxLayout.Y_AXIS);
        _source = source;
        _target = target;

        Box unitsBox = new Box(BoxLayout.LINE_AXIS);
        JLabel unitsLabel = new JLabel(I18n.getString("createfield.computedistance.label.units"));
        // Offers only units that can be converted from meters, since the worker first produces
        // meters and then converts them.
        _unitsMenu =
            new MyJComboBox(Unit.getConvertableUnits(LinearUnit.METER));
        // Starts from the application's preferred measurement unit.
        _unitsMenu.setSelectedItem(SciViz.getInstance().getPreferences().getMeasurementUnits());
        _unitsMenu.addActionListener(this);
        unitsBox.add(Box.createRigidArea(new Dimension(12, 0)));
        unitsBox.add(unitsLabel);
        unitsBox.add(Box.createRigidArea(new Dimension(4, 0)));
        unitsBox.add(_unitsMenu);
        unitsBox.add(Box.createHorizontalGlue());

        add(unitsBox);
        add(Box.createVerticalGlue());
    }

    public boolean isSelectOperation() {
        return false;
    }

    public boolean alwaysUseDefaultName() {
        return false;
    }

    /**
     * Both selections and a unit must be present before the worker can run; getWorker passes the
     * selected unit straight to the worker.
     */
    public boolean isSelectionValid() {
        return
            _source != null &&
            _target != null &&
            _unitsMenu.getSelectedItem() != null;
    }

    public String getActionDescription() {
        return I18n.getString("createfield.computedistance.actiondescription", _source, _target, _unitsMenu.getSelectedItem());
    }

    public String getResultDescription() {
        return I18n.getString("createfield.computedistance.resultdescription", _source, _target, _unitsMenu.getSelectedItem());
    }

    public String getShortResultDescription() {
        return I18n.getString("createfield.computedistance.shortresultdescription", _target);
    }

    /**
     * The name becomes the new field's name; addField is not used by this panel.
     */
    public Worker getWorker(String name, boolean addField) {
        return new ComputeDistanceWorker(_source, _target, name, (Unit)_unitsMenu.getSelectedItem());
    }

    /**
     * The other panel must also be a ComputeDistanceOperationPanel, or the cast throws; only the
     * unit choice is carried over, not the selections.
     */
    public void copySettings(AnalysisOperationPanel operationPanel) {
        ComputeDistanceOperationPanel cdpanel = (ComputeDistanceOperationPanel)operationPanel;
        _unitsMenu.setSelectedItem(cdpanel._unitsMenu.getSelectedItem());
    }

    /**
     * Fired by the units menu so that descriptions and validity are re-evaluated whenever the unit
     * changes.
     */
    public void actionPerformed(ActionEvent event) {
        fireChange();
    }
}
