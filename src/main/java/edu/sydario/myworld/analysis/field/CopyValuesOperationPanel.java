/*
 * Builds the settings panel for copying values. A menu of spatial relations decides which source
 * features match each target feature, and a field summarization panel picks which source fields to
 * summarize and how. The menu entries depend on the geometry of the source and target layers.
 * Changes in either control call fireChange, and getWorker passes the selections, summaries and
 * chosen relation to a CopyValuesWorker.
 */
package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.FeatureOperation;
import edu.sydario.myworld.database.summary.FieldSummarizationPanel;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CopyValuesOperationPanel extends AnalysisOperationPanel implements ActionListener, ChangeListener {
    private SelectionSource _source;

    private FeatureDatabaseLayer _target;

    private FieldSummarizationPanel _summarizationPanel; 

    private JComboBox _featureOpMenu;

    public CopyValuesOperationPanel(SelectionSource source, FeatureDatabaseLayer target) {
        super(BoxLayout.Y_AXIS);
        _source = source;
        _target = target;

        // Options are added only when the geometry supports them, so the list may end up empty;
        // then no relation is selected and the panel is invalid.
        List availableOptions = new MyArrayList(5);
        // Containing options need area geometry on the source side: a grid or a polygon shape
        // layer.
        if (_source != null && (_source.getLayer() instanceof GridLayer || _source.getLayer() instanceof ShapeLayer && ((ShapeLayer)_source.getLayer()).getShapeType() == ShapeType.POLYGON)) {
            availableOptions.add(FeatureOperation.COMPLETELY_CONTAINING);
            availableOptions.add(FeatureOperation.PARTIALLY_CONTAINING);
        }
        // Contained-by options need area geometry on the target side; for example, a point source
        // with a polygon target offers only the two contained-by entries.
        if (_target != null && (_target.getLayer() instanceof GridLayer || _target.getLayer() instanceof ShapeLayer && ((ShapeLayer)_target.getLayer()).getShapeType() == ShapeType.POLYGON)) {
            availableOptions.add(FeatureOperation.COMPLETELY_CONTAINED_BY);
            availableOptions.add(FeatureOperation.PARTIALLY_CONTAINED_BY);
        }
        // Intersecting is offered only when neither side is made of points.
        if (_source != null && _target != null && (_source.getLayer() instanceof GridLayer || (_source.getLayer() instanceof ShapeLayer && !((ShapeLayer)_source.getLayer()).getShapeType().isPoint()))
                && (_target instanceof GridLayer || (_target instanceof ShapeLayer && !((ShapeLayer)_target).getShapeType().isPoint())) ) {
            availableOptions.add(FeatureOperation.INTERSECTING);
        }

        Box featureOpBox = new Box(BoxLayout.LINE_AXIS);
        JLabel featureOpPreLabel = new JLabel(I18n.getString("createfield.copyvalues.label.featureop.pre"));
        _featureOpMenu = new MyJComboBox(availableOptions.toArray());
        _featureOpMenu.addActionListener(this);
        featureOpPreLabel.setLabelFor(_featureOpMenu);
        JLabel featureOpPostLabel = new JLabel(I18n.getString("createfield.copyvalues.label.featureop.post"));
        featureOpBox.add(Box.createRigidArea(new Dimension(12, 0)));
        featureOpBox.add(featureOpPreLabel);
        featureOpBox.add(Box.createRigidArea(new Dimension(6, 0)));
        featureOpBox.add(_featureOpMenu);
        featureOpBox.add(Box.createRigidArea(new Dimension(6, 0)));
        featureOpBox.add(featureOpPostLabel);
        featureOpBox.add(Box.createHorizontalGlue());
        add(featureOpBox);

        // The summarization panel lists fields of the source layer, so it exists only when a
        // source was given and stays null otherwise.
        if (_source != null) {
            Box summarizationBox = new Box(BoxLayout.LINE_AXIS);
            _summarizationPanel = new FieldSummarizationPanel(_source.getLayer());
            _summarizationPanel.addChangeListener(this);
            summarizationBox.add(Box.createRigidArea(new Dimension(24, 0)));
            summarizationBox.add(_summarizationPanel);
            summarizationBox.add(Box.createHorizontalGlue());
            add(Box.createRigidArea(new Dimension(0, 12)));
            add(summarizationBox);
        }
        add(Box.createVerticalGlue());
    }

    public boolean isSelectOperation() {
        return false;
    }

    public boolean alwaysUseDefaultName() {
        return false;
    }

    /**
     * At least one field summary is required, since each summary becomes one result field.
     */
    public boolean isSelectionValid() {
        return
            _source != null &&
            _target != null &&
            _featureOpMenu.getSelectedItem() != null &&
            _summarizationPanel != null &&
            _summarizationPanel.getFieldSummaryCount() > 0;
    }

    public String getActionDescription() {
        return I18n.getString("createfield.copyvalues.actiondescription", _target, _source, _featureOpMenu.getSelectedItem());
    }

    public String getResultDescription() {
        return I18n.getString("createfield.copyvalues.resultdescription", _target, _source, _featureOpMenu.getSelectedItem());
    }

    public String getShortResultDescription() {
        return I18n.getString("createfield.copyvalues.shortresultdescription", _source);
    }

    /**
     * Relies on isSelectionValid holding: the summarization panel must exist and a relation must
     * be selected.
     */
    public Worker getWorker(String name, boolean addField) {
        return new CopyValuesWorker(_source, _target, name, _summarizationPanel.getFieldSummaries(), (FeatureOperation)_featureOpMenu.getSelectedItem());
    }

    /**
     * The relation is matched by equals against this panel's own list because the two panels may
     * offer different options; if it is absent, the current selection stays.
     */
    public void copySettings(AnalysisOperationPanel operationPanel) {
        CopyValuesOperationPanel privpanel = (CopyValuesOperationPanel)operationPanel;
        Object copyFeatureOp = privpanel._featureOpMenu.getSelectedItem();
        for (int i = 0; i < _featureOpMenu.getItemCount(); i++) {
            if (_featureOpMenu.getItemAt(i).equals(copyFeatureOp)) {
                _featureOpMenu.setSelectedIndex(i);
                break;
            }
        }

        // Summary settings refer to fields of the source layer, so they are copied only when both
        // panels draw from the same source layer; the check on _source also ensures this panel's
        // summarization panel exists.
        if (_source != null && privpanel._source != null && _source.getLayer() == privpanel._source.getLayer()) {
            _summarizationPanel.copySettings(privpanel._summarizationPanel);
        }
    }

    /**
     * Fired by the relation menu so listeners re-evaluate validity and descriptions.
     */
    public void actionPerformed(ActionEvent event) {
        fireChange();
    }

    /**
     * Relays changes from the summarization panel the same way.
     */
    public void stateChanged(ChangeEvent event) {
        fireChange();
    }
}
