/*
 * Builds a tree of analysis operations grouped into categories, shows a settings panel on the
 * right for the chosen operation, and runs that operation in a background worker when the action
 * button is pressed. A tree selection goes to valueChanged, then setOperation, which shows a
 * cached UnaryOperationPanel or BinaryOperationPanel. Change events from that panel go to
 * stateChanged, which refreshes the labels and the button; the button leads to actionPerformed,
 * which starts a worker. workerComplete then hands the result to the window manager according to
 * its type. The panel also listens to every layer view's selection list, so which operations are
 * enabled follows the current layers and selections; these registrations are added and removed as
 * views are inserted, deleted or the whole map model is replaced.
 */
package edu.sydario.myworld.gui.analyze;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.analysis.AnalysisOperation;
import edu.sydario.myworld.analysis.BinaryAnalysisOperation;
import edu.sydario.myworld.analysis.GeneralIntersectionOperation;
import edu.sydario.myworld.analysis.GeneralSubtractionOperation;
import edu.sydario.myworld.analysis.GeneralUnionOperation;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.analysis.chart.ChartResult;
import edu.sydario.myworld.analysis.chart.ScatterPlotOperation;
import edu.sydario.myworld.analysis.chart.VerticalProfileOperation;
import edu.sydario.myworld.analysis.database.DatabaseResult;
import edu.sydario.myworld.analysis.database.SummarizeOperation;
import edu.sydario.myworld.analysis.field.ComputeDistanceOperation;
import edu.sydario.myworld.analysis.field.CopyValuesOperation;
import edu.sydario.myworld.analysis.field.FieldMathOperation;
import edu.sydario.myworld.analysis.field.FieldsResult;
import edu.sydario.myworld.analysis.field.ReclassifyOperation;
import edu.sydario.myworld.analysis.field.SelectionMembershipOperation;
import edu.sydario.myworld.analysis.layer.ClipOperation;
import edu.sydario.myworld.analysis.layer.ConvertPolygonToPointsOperation;
import edu.sydario.myworld.analysis.layer.ConvertSelectionToLayerOperation;
import edu.sydario.myworld.analysis.layer.CreateBoundingPolygonOperation;
import edu.sydario.myworld.analysis.layer.CreateBufferOperation;
import edu.sydario.myworld.analysis.layer.CreateContourLinesOperation;
import edu.sydario.myworld.analysis.layer.CreateDensityGridOperation;
import edu.sydario.myworld.analysis.layer.DissolveOperation;
import edu.sydario.myworld.analysis.layer.LayerResult;
import edu.sydario.myworld.analysis.layer.ResampleGridOperation;
import edu.sydario.myworld.analysis.layer.interpolation.CreateInterpolatedGridOperation;
import edu.sydario.myworld.analysis.selection.SelectByBoundingRectOperation;
import edu.sydario.myworld.analysis.selection.SelectByComparisonOperation;
import edu.sydario.myworld.analysis.selection.SelectByDistanceOperation;
import edu.sydario.myworld.analysis.selection.SelectByFeatureContainmentOperation;
import edu.sydario.myworld.analysis.selection.SelectByFeatureIntersectionOperation;
import edu.sydario.myworld.analysis.selection.SelectByValueOperation;
import edu.sydario.myworld.analysis.selection.SelectionResult;
import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.event.ListStructureEvent;
import edu.sydario.myworld.gui.AbstractModePanel;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.WindowManager;
import edu.sydario.myworld.util.worker.Worker;
import edu.sydario.myworld.util.worker.WorkerCompletionListener;
import edu.sydario.myworld.util.worker.WorkerProgressPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.jdom.Element;

/**
 * Mode panel that acts as its own listener for the action button, the shown operation panel, the
 * tree and finished workers, so all state changes pass through the methods below.
 */
public class AnalyzeModePanel extends AbstractModePanel implements ActionListener,
        ChangeListener, TreeSelectionListener, WorkerCompletionListener {

    // ////////////////////////////////////////////////////////////////
    // Components and Attributes
    // ////////////////////////////////////////////////////////////////

    private JTree _analysisMethodTree;
    /**
     * Holds the category and operation nodes, and decides which tree paths are enabled each time
     * update is called with the map's current layers.
     */
    private AnalysisTreeModel _treeModel;
    /**
     * Hidden whenever no enabled operation is selected; setOperation toggles its visibility.
     */
    private JComponent _rightPanel;
    /**
     * Holds at most one operation panel at a time, because setOperation removes the outgoing panel
     * before it adds the new one.
     */
    private JComponent _operationPanelContainer;
    private JLabel _actionDescriptionLabel;
    /**
     * Result name for the next run. It falls back to the default string after each finished
     * worker, and when the outgoing panel's suggested name is still in the field.
     */
    private JTextField _nameField;
    private JLabel _resultDescriptionLabel;
    private JButton _actionButton;
    /**
     * Kept so that createLayer can jump straight to the convert-selection-to-layer operation
     * without searching the tree.
     */
    private AnalysisTreeModel.Node _selectionNode;
    /**
     * The panel now shown, or null. stateChanged reads it without a null check; that is sound
     * because only the shown panel ever has this object as a change listener.
     */
    private OperationPanel _operationPanel = null;
    /**
     * Cache from operation instance to a WeakReference of its panel, so a hidden panel can be
     * garbage collected and rebuilt later. It holds at most one entry per operation.
     */
    private HashMap _operationPanels = new HashMap();

    // ////////////////////////////////////////////////////////////////
    // Constructor
    // ////////////////////////////////////////////////////////////////

    public AnalyzeModePanel(MapComponent mapComponent) {
        // The _map field used throughout this class is set by the superclass from this argument.
        super(mapComponent);
        setLayout(new BorderLayout());

        // Create the bulk of the window...
        _treeModel = new AnalysisTreeModel();
        // The tree is built bottom-up. makeNode with a boolean makes a category node and makeNode
        // with an operation makes a selectable leaf; each category is filled before it is attached
        // to its parent.
        AnalysisTreeModel.Node selectNode = _treeModel.makeNode(I18n
                .getString("analysis.operation.select.title"), true);
        selectNode.add(_treeModel.makeNode(I18n
                .getString("analysis.operation.select.byvalue.title"),
                new SelectByValueOperation()));
        selectNode.add(_treeModel.makeNode(I18n
                .getString("analysis.operation.select.bycomparison.title"),
                new SelectByComparisonOperation()));
        // Spatial selections form a subgroup that is nested inside the selection category once its
        // four leaves are added.
        AnalysisTreeModel.Node spatialNode = _treeModel
                .makeNode(I18n.getString("analysis.operation.select.byspatial.title"), true);
        spatialNode.add(_treeModel.makeNode(I18n
                .getString("analysis.operation.select.byspatial.distance.title"),
                new SelectByDistanceOperation()));
        spatialNode
                .add(_treeModel.makeNode(I18n
                        .getString("analysis.operation.select.byspatial.intersection.title"),
                        new SelectByFeatureIntersectionOperation()));
        spatialNode.add(_treeModel.makeNode(I18n
                .getString("analysis.operation.select.byspatial.containment.title"),
                new SelectByFeatureContainmentOperation()));
        spatialNode
                .add(_treeModel.makeNode(I18n
                        .getString("analysis.operation.select.byspatial.rectangle.title"),
                        new SelectByBoundingRectOperation()));
        selectNode.add(spatialNode);
        _treeModel.getRootNode().add(selectNode);
        AnalysisTreeModel.Node combineNode = _treeModel.makeNode(I18n
                .getString("analysis.operation.combine.title"), true);
        combineNode.add(_treeModel.makeNode(I18n
                .getString("analysis.operation.combine.intersect.title"),
                new GeneralIntersectionOperation()));
        combineNode.add(_treeModel.makeNode(I18n
                .getString("analysis.operation.combine.union.title"),
                new GeneralUnionOperation()));
        combineNode.add(_treeModel.makeNode(I18n
                .getString("analysis.operation.combine.subtract.title"),
                new GeneralSubtractionOperation()));
        combineNode.add(_treeModel.makeNode(I18n
                .getString("analysis.operation.clip.title"), new ClipOperation()));
        _treeModel.getRootNode().add(combineNode);
        AnalysisTreeModel.Node fieldNode = _treeModel.makeNode(I18n
                .getString("analysis.operation.field.title"), true);
        fieldNode.add(_treeModel.makeNode(I18n
                .getString("analysis.operation.field.math.title"),
                new FieldMathOperation()));
        fieldNode.add(_treeModel.makeNode(I18n
                .getString("analysis.operation.field.copyvalues.title"),
                new CopyValuesOperation()));
        fieldNode.add(_treeModel.makeNode(I18n
                .getString("analysis.operation.field.reclassify.title"),
                new ReclassifyOperation()));
        fieldNode.add(_treeModel.makeNode(I18n
                .getString("analysis.operation.field.distance.title"),
                new ComputeDistanceOperation()));
        fieldNode
                .add(_treeModel.makeNode(I18n
                        .getString("analysis.operation.field.selectionmembership.title"),
                        new SelectionMembershipOperation()));
        _treeModel.getRootNode().add(fieldNode);
        AnalysisTreeModel.Node chartNode = _treeModel.makeNode(I18n
                .getString("analysis.operation.chart.title"), true);
        chartNode.add(_treeModel.makeNode(I18n
                .getString("analysis.operation.chart.scatterplot.title"),
                new ScatterPlotOperation()));
        chartNode.add(_treeModel.makeNode(I18n
                .getString("analysis.operation.chart.verticalprofile.title"),
                new VerticalProfileOperation()));
        _treeModel.getRootNode().add(chartNode);
        // The buffer operation is the only one built with the map component; every other operation
        // here is created without arguments.
        _treeModel.getRootNode().add(_treeModel.makeNode(I18n
                .getString("analysis.operation.buffer.title"), new CreateBufferOperation(
                mapComponent)));
        _treeModel.getRootNode().add(
                _treeModel.makeNode(I18n.getString("analysis.operation.dissolve.title"),
                        new DissolveOperation()));
        _treeModel.getRootNode()
                .add(_treeModel.makeNode(I18n.getString("analysis.operation.summarize.title"),
                        new SummarizeOperation()));
        // The advanced category uses false as its flag, unlike the other categories, and holds the
        // conversion, grid and line operations.
        AnalysisTreeModel.Node advancedNode = _treeModel.makeNode(I18n
                .getString("analysis.operation.advanced"), false);
        // Stored in a field as well as added to the tree, for use by createLayer.
        _selectionNode = _treeModel.makeNode(I18n.getString("analysis.operation.slectiontolayer"),
                new ConvertSelectionToLayerOperation());
        advancedNode.add(_selectionNode);
        advancedNode.add(_treeModel.makeNode(I18n.getString("analysis.operation.polytopoint"),
                new ConvertPolygonToPointsOperation()));
        AnalysisTreeModel.Node gridNode = _treeModel.makeNode(I18n
                .getString("analysis.operation.grid.title"), true);
        gridNode.add(_treeModel.makeNode(I18n
                .getString("analysis.operation.grid.interpolation.title"),
                new CreateInterpolatedGridOperation()));
        gridNode.add(_treeModel.makeNode(I18n
                .getString("analysis.operation.grid.density.title"),
                new CreateDensityGridOperation()));
        gridNode.add(_treeModel.makeNode(
                I18n.getString("analysis.operation.grid.resample"),
                new ResampleGridOperation()));
        advancedNode.add(gridNode);
        AnalysisTreeModel.Node linesNode = _treeModel.makeNode(I18n
                .getString("analysis.operation.lines.title"), true);
        linesNode.add(_treeModel.makeNode(I18n
                .getString("analysis.operation.lines.boundingpolygon.title"),
                new CreateBoundingPolygonOperation()));
        linesNode
                .add(_treeModel.makeNode(I18n
                        .getString("analysis.operation.lines.contourlines.title"),
                        new CreateContourLinesOperation()));
        advancedNode.add(linesNode);
        _treeModel.getRootNode().add(advancedNode);

        // Create the tree (and the left half of the window)...
        _analysisMethodTree = new JTree(_treeModel) {
            public void updateUI() {
                super.updateUI();

                setFont(UIManager.getFont("Label.font"));

                setRowHeight(-1);
            }
        };
        // The root is hidden so the categories look like top-level entries, and root handles stay
        // visible so those entries can still be expanded.
        _analysisMethodTree.setRootVisible(false);
        _analysisMethodTree.setShowsRootHandles(true);
        _analysisMethodTree.setEditable(false);
        // This registration is what drives setOperation whenever the user picks a node.
        _analysisMethodTree.addTreeSelectionListener(this);
        _treeModel.setupTree(_analysisMethodTree);
        _rightPanel = new Box(BoxLayout.Y_AXIS);

        Box contentBox = new Box(BoxLayout.Y_AXIS);

        Box descriptionBox = new Box(BoxLayout.LINE_AXIS);
        // Like the tree, the description label applies its font again in updateUI so it survives
        // look-and-feel changes.
        _actionDescriptionLabel = new JLabel("") {
            public void updateUI() {
                super.updateUI();

                setFont(UIManager.getFont("TextArea.font"));
            }
        };
        descriptionBox.add(_actionDescriptionLabel);
        descriptionBox.add(Box.createHorizontalGlue());
        descriptionBox.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        _operationPanelContainer = new Box(BoxLayout.Y_AXIS);

        Box resultBox = new Box(BoxLayout.LINE_AXIS);
        // The heading is enlarged by 4 points and made bold; the value label next to it gets the
        // same enlargement but a plain style.
        JLabel descriptionLabel = new JLabel(I18n.getString("analysis.label.description"));
        ComponentUtils.increaseFontsize(descriptionLabel, 4.0F);
        descriptionLabel.setFont(descriptionLabel.getFont().deriveFont(Font.BOLD));
        _resultDescriptionLabel = new JLabel("");
        ComponentUtils.increaseFontsize(_resultDescriptionLabel, 4.0F);
        _resultDescriptionLabel.setFont(_resultDescriptionLabel.getFont().deriveFont(Font.PLAIN));
        resultBox.add(Box.createRigidArea(new Dimension(6, 0)));
        resultBox.add(descriptionLabel);
        resultBox.add(Box.createRigidArea(new Dimension(6, 0)));
        resultBox.add(_resultDescriptionLabel);
        resultBox.add(Box.createHorizontalGlue());

        Box nameBox = new Box(BoxLayout.LINE_AXIS);
        JLabel nameLabel = new JLabel(I18n.getString("analysis.label.name"));
        _nameField = new JTextField(I18n.getString("analysis.defaultname"));
        // Width is unbounded and height is fixed at the preferred height, so BoxLayout stretches
        // the field across the row without making it taller.
        _nameField.setMaximumSize(new Dimension(Short.MAX_VALUE, _nameField.getPreferredSize().height));
        SciViz.getInstance().getClipboardManager().registerTarget(_nameField);
        nameLabel.setLabelFor(_nameField);
        nameBox.add(Box.createRigidArea(new Dimension(6, 0)));
        nameBox.add(nameLabel);
        nameBox.add(Box.createRigidArea(new Dimension(6, 0)));
        nameBox.add(_nameField);
        nameBox.add(Box.createHorizontalGlue());

        Box buttonBox = new Box(BoxLayout.LINE_AXIS);
        // Starts disabled; only setOperation and stateChanged enable it, and only when the shown
        // panel reports a valid selection.
        _actionButton = new JButton(I18n.getString("dialog.button.ok"));
        _actionButton.setEnabled(false);
        _actionButton.addActionListener(this);
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(_actionButton);
        buttonBox.add(Box.createRigidArea(new Dimension(6, 0)));

        contentBox.add(Box.createRigidArea(new Dimension(0, 10)));
        contentBox.add(descriptionBox);
        contentBox.add(Box.createRigidArea(new Dimension(0, 10)));
        contentBox.add(_operationPanelContainer);
        contentBox.add(Box.createRigidArea(new Dimension(0, 10)));
        contentBox.add(resultBox);
        contentBox.add(Box.createRigidArea(new Dimension(0, 10)));
        contentBox.add(nameBox);
        contentBox.add(Box.createRigidArea(new Dimension(0, 20)));
        contentBox.add(buttonBox);
        contentBox.add(Box.createRigidArea(new Dimension(0, 10)));
        contentBox.setBorder(BorderFactory.createEtchedBorder());

        _rightPanel.add(contentBox);
        _rightPanel.add(ComponentUtils.createVerticalSuperGlue());

        // Stays hidden until an enabled operation is chosen in the tree.
        _rightPanel.setVisible(false);
        add(new JScrollPane(_analysisMethodTree), BorderLayout.WEST);
        add(_rightPanel, BorderLayout.CENTER);

        // Update the tree...
        _treeModel.update(_map.getModel().getLayers());

        // Make sure we listen for selections...
        for (int i = 0; i < _map.getModel().getSize(); ++i) {
            if (_map.getModel().getView(i).getSelections() != null) {
                _map.getModel().getView(i).getSelections().addListStructureListener(this);
            }
        }
    }

    // ////////////////////////////////////////////////////////////////
    // Methods
    // ////////////////////////////////////////////////////////////////

    public void createLayer(Selection selection) {
        // The node's path is expanded and scrolled into view before it is selected, so the user
        // can see the choice being made.
        TreePath pathForNode = _treeModel.getPathForNode(_selectionNode);
        _analysisMethodTree.expandPath(pathForNode);
        _analysisMethodTree.scrollPathToVisible(pathForNode);
        _analysisMethodTree.clearSelection();
        _analysisMethodTree.addSelectionPath(pathForNode);
        if (_operationPanel != null) {
            _operationPanel.selectArgument(selection);
        }
    }

    /**
     * Swaps the shown operation panel; a null operation hides the right side and disables the
     * button.
     */
    protected void setOperation(AnalysisOperation operation) {
        if (_operationPanel != null) {
            // The outgoing panel is detached from the change listener first, so its later events
            // cannot overwrite the labels of the new panel.
            _operationPanel.removeChangeListener(this);
            _operationPanelContainer.remove(_operationPanel);
            // A name the user typed is kept, but a name that was only the outgoing panel's
            // suggestion is replaced by the default. For example, a field still holding that
            // panel's suggested name becomes the default string.
            if (_nameField.getText().equals(_operationPanel.getEditableResultName())) {
                _nameField.setText(I18n.getString("analysis.defaultname"));
            }
        }

        if (operation == null) {
            _operationPanel = null;
            _actionDescriptionLabel.setIcon(null);
            _actionDescriptionLabel.setText("");
            _resultDescriptionLabel.setText("");
            _actionButton.setEnabled(false);
            _rightPanel.setVisible(false);
        }
        else {
            // Try and get the panel from the cache...
            Reference reference = (Reference) _operationPanels.get(operation);
            _operationPanel = (reference == null) ? null : (OperationPanel) reference.get();
            if (_operationPanel == null) {
                // Not in the cache; create a new panel...
                if (operation instanceof UnaryAnalysisOperation) {
                    _operationPanel = new UnaryOperationPanel((UnaryAnalysisOperation) operation,
                            _map);
                }
                else if (operation instanceof BinaryAnalysisOperation) {
                    _operationPanel = new BinaryOperationPanel((BinaryAnalysisOperation) operation,
                            _map);
                }
                // A new panel takes this panel's component orientation, so right-to-left locales
                // lay it out the same way.
                _operationPanel.applyComponentOrientation(getComponentOrientation());

                // Add the new panel to the cache...
                _operationPanels.put(operation, new WeakReference(_operationPanel));
            }
            _operationPanelContainer.add(_operationPanel);
            // revalidate is needed because the container's children changed after it was
            // displayed.
            _operationPanelContainer.revalidate();
            _rightPanel.setVisible(true);
            _actionDescriptionLabel.setIcon(operation.getIcon());
            // The html prefix makes the JLabel render the description as HTML rather than as plain
            // text.
            _actionDescriptionLabel.setText("<html><p>" + _operationPanel.getActionDescription()
                    + "</p></html>");
            _resultDescriptionLabel.setText("<html><p>" + _operationPanel.getResultDescription()
                    + "</p></html>");
            // A null editable name means the panel offers no suggestion, so the field keeps
            // whatever text it holds.
            String editableResultName = _operationPanel.getEditableResultName();
            if (editableResultName != null) {
                _nameField.setText(editableResultName);
            }
            _actionButton.setEnabled(_operationPanel.isSelectionValid());
            // The listener is added only after the panel is fully shown, and it is removed again
            // on the next call to setOperation.
            _operationPanel.addChangeListener(this);
            repaint();
        }
    }

    /**
     * Makes the action button the root pane's default button so Enter runs the analysis. It also
     * re-evaluates the tree, because layers may have changed while another mode was active.
     * Clearing the selection of a now-disabled path fires valueChanged, which hides the panel
     * through setOperation(null).
     */
    public void modeActivated() {
        JRootPane rootPane = SwingUtilities.getRootPane(this);
        if (rootPane != null && _actionButton != null) {
            rootPane.setDefaultButton(_actionButton);
        }
        _treeModel.update(_map.getModel().getLayers());
        if (!_treeModel.isPathEnabled(_analysisMethodTree.getLeadSelectionPath())) {
            _analysisMethodTree.clearSelection();
        }
    }

    /**
     * Removes the default button so that Enter in other modes does not trigger an analysis.
     */
    public void modeDeactivated() {
        JRootPane rootPane = SwingUtilities.getRootPane(this);
        if (rootPane != null) {
            rootPane.setDefaultButton(null);
        }
    }

    /**
     * Returns the element unchanged; this panel saves no state of its own.
     */
    public Element marshal(Element element) {
        return element;
    }

    /**
     * Nothing to restore, matching marshal.
     */
    public void unmarshal(Element element) {
    }

    // ////////////////////////////////////////////////////////////////
    // ActionListener Method
    // ////////////////////////////////////////////////////////////////

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == _actionButton && _operationPanel != null) {
            String name = _nameField.getText();
            String shortResultDescription = _operationPanel.getShortResultDescription();
            if (_operationPanel.alwaysUseDefaultName()) {
                name = shortResultDescription;
            }
            else if (name.length() == 0 || name.equals(I18n.getString("analysis.defaultname"))) {
                name = (String) WindowManager.getInstance().showInputDialog(
                        I18n.getString("analysis.dialog.entername.message"),
                        I18n.getString("analysis.dialog.entername.title"), JOptionPane.PLAIN_MESSAGE,
                        null, null, shortResultDescription);
            }

            if (name != null) {
                // The completion listener is attached and the progress frame is shown before
                // start, so the frame is visible for the whole run and completion cannot be
                // missed.
                Worker worker = _operationPanel.getWorker(name);
                worker.addCompletionListener(this);

                OpaqueFrame frame = WorkerProgressPanel.createFrame(I18n
                        .getString("analysis.progress.frametitle"), I18n.getString(
                        "analysis.progress.message", name), worker);
                WindowManager.getInstance().showFrame(frame, WindowManager.CENTER);
                worker.start();
            }
        }
    }

    // ////////////////////////////////////////////////////////////////
    // ChangeListener Method
    // ////////////////////////////////////////////////////////////////

    public void stateChanged(ChangeEvent event) {
        // Repeats the refresh that setOperation performs, whenever the shown panel reports a
        // change in its settings.
        _actionDescriptionLabel.setText("<html><p>" + _operationPanel.getActionDescription()
                + "</p></html>");
        _resultDescriptionLabel.setText("<html><p>" + _operationPanel.getResultDescription()
                + "</p></html>");
        String editableResultName = _operationPanel.getEditableResultName();
        if (editableResultName != null) {
            _nameField.setText(editableResultName);
        }
        // The button follows the panel's validity on every change, so an incomplete setup cannot
        // be run.
        _actionButton.setEnabled(_operationPanel.isSelectionValid());
    }

    // ////////////////////////////////////////////////////////////////
    // ListStructureListener Method
    // ////////////////////////////////////////////////////////////////

    public void listStructureChanged(ListStructureEvent event) {
        // Receives events from the layer view list and from each view's selection list; only
        // events whose source is a LayerViewList change the subscriptions.
        switch (event.getType()) {
        case ListStructureEvent.INSERT:
            // An element was added
            if (event.getSource() instanceof LayerViewList) {
                if (((LayerViewList) event.getSource()).getView(event.getIndex()).getSelections() != null) {
                    ((LayerViewList) event.getSource()).getView(event.getIndex()).getSelections()
                            .addListStructureListener(this);
                }
            }
            // Runs for both layer inserts and selection inserts, since either can change which
            // operations are enabled.
            _treeModel.update(_map.getModel().getLayers());
            break;
        case ListStructureEvent.DELETE:
            // An element was removed
            if (event.getSource() instanceof LayerViewList) {
                if (((LayerViewList) event.getSource()).getView(event.getIndex()).getSelections() != null) {
                    ((LayerViewList) event.getSource()).getView(event.getIndex()).getSelections()
                            .removeListStructureListener(this);
                }
            }
            // The tree refresh is posted with invokeLater so that it runs after the current event
            // has been handled. If the selected operation is then disabled, clearing the selection
            // hides its panel.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _treeModel.update(_map.getModel().getLayers());
                    if (!_treeModel.isPathEnabled(_analysisMethodTree.getLeadSelectionPath())) {
                        _analysisMethodTree.clearSelection();
                    }
                }
            });
            break;
        }
        // Every event is passed on to the superclass after the handling above.
        super.listStructureChanged(event);
    }

    // ////////////////////////////////////////////////////////////////
    // PropertyChangeListener Method
    // ////////////////////////////////////////////////////////////////

    public void propertyChange(PropertyChangeEvent event) {
        // The superclass sees the event first; the rest reacts only when the whole map model is
        // replaced.
        super.propertyChange(event);

        if (event.getPropertyName().equals("mapComponentModel")) {
            LayerViewList oldMapModel = (LayerViewList) event.getOldValue();

            // Subscriptions move from the old model's selection lists to the new model's, so only
            // the current model's selections keep refreshing the tree.
            for (int i = 0; i < oldMapModel.getSize(); ++i) {
                if (oldMapModel.getView(i).getSelections() != null) {
                    oldMapModel.getView(i).getSelections().removeListStructureListener(this);
                }
            }
            LayerViewList newMapModel = (LayerViewList) event.getNewValue();

            for (int i = 0; i < newMapModel.getSize(); ++i) {
                if (newMapModel.getView(i).getSelections() != null) {
                    newMapModel.getView(i).getSelections().addListStructureListener(this);
                }
            }

            // The tree is re-evaluated against the new model's layers, and a selected operation
            // that is now disabled is deselected.
            _treeModel.update(((LayerViewList) event.getNewValue()).getLayers());
            if (!_treeModel.isPathEnabled(_analysisMethodTree.getLeadSelectionPath())) {
                _analysisMethodTree.clearSelection();
            }
        }
    }

    // ////////////////////////////////////////////////////////////////
    // TreeSelectionListener Method
    // ////////////////////////////////////////////////////////////////

    public void valueChanged(TreeSelectionEvent event) {
        // The new lead path decides the operation; a disabled path hides the panel through
        // setOperation(null).
        if (_treeModel.isPathEnabled(event.getNewLeadSelectionPath())) {
            setOperation(_treeModel.getOperationForPath(event.getNewLeadSelectionPath()));
        }
        else {
            setOperation(null);
        }
    }

    // ////////////////////////////////////////////////////////////////
    // WorkerCompletionListener Method
    // ////////////////////////////////////////////////////////////////

    public void workerComplete(Worker worker) {
        // Dispatches the worker's result by type to the matching window-manager callback. A
        // Throwable result is reported as a serious error, any other non-null type is reported as
        // unrecognized, and a null result is ignored.
        Object result = worker.get();
        if (result instanceof SelectionResult) {
            ((MyWorldWindowManager) WindowManager.getInstance())
                    .selectionCreated((SelectionResult) result);
        }
        else if (result instanceof LayerResult) {
            ((MyWorldWindowManager) WindowManager.getInstance())
                    .layerCreated((LayerResult) result);
        }
        else if (result instanceof FieldsResult) {
            ((MyWorldWindowManager) WindowManager.getInstance())
                    .fieldsCreated((FieldsResult) result);
        }
        else if (result instanceof ChartResult) {
            ((MyWorldWindowManager) WindowManager.getInstance())
                    .chartCreated((ChartResult) result);
        }
        else if (result instanceof DatabaseResult) {
            ((MyWorldWindowManager) WindowManager.getInstance())
                    .databaseCreated((DatabaseResult) result);
        }
        else if (result instanceof Throwable) {
            ErrorReporter.getInstance().reportSeriousException(
                    I18n.getString("error.action.analysis"), (Throwable) result);
        }
        else if (result != null) {
            ErrorReporter.getInstance().reportSeriousException(
                    I18n.getString("error.action.analysis"),
                    "unrecognized result type: " + result);
        }
        // The name field goes back to the default after every completion, so the next run asks for
        // a name unless its panel supplies one.
        _nameField.setText(I18n.getString("analysis.defaultname"));
    }
}
