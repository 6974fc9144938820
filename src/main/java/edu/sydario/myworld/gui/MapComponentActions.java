/*
 * Builds the Swing actions that a map component's toolbar and menus bind to, and keeps their
 * enabled state, label, tooltip and colour in step with the currently selected layer view. Each
 * action is an anonymous MapAction whose canPerformAction inspects the view passed to update,
 * while its actionPerformed reads the selected view again from the map's model when it runs. All
 * actions start disabled, so update (or updateZoomActions for the four zoom actions) must be
 * called whenever the selected view, its selection or the zoom history changes. The files,
 * settings and add-layer actions cache the window they open, so a repeated invocation reuses a
 * window that is still open.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.gui.dataset.SelectDatasetPanel;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.UserCancelledException;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Owns one instance of every map action and exposes each through a getter, so that a button and a
 * menu item bound to the same getter share enabled state and label.
 */
public final class MapComponentActions {

    /**
     * Base action that can swap between a whole-layer label and a selection label, and that
     * publishes a "color" property listeners can use to tint the control with the colour of the
     * layer or selection the action will act on.
     */
    public abstract class MapAction extends AbstractAction {

        /**
         * The layer name and tooltip are the texts given at construction and are restored whenever
         * no selection applies.
         */
        private String _layerName;
        private String _layerToolTip;
        /**
         * Both selection texts are null for actions built with the three-argument constructor,
         * which keeps such actions on their layer texts permanently.
         */
        private String _selectionName;
        private String _selectionToolTip;
        /**
         * Starts as null, and is set back to null by subclasses whenever the action cannot run, so
         * a null colour means "no tint".
         */
        private Color _color;

        /**
         * Convenience form for actions that never change their label when a selection is active.
         */
        public MapAction(Icon icon, String name, String toolTip) {
            this(icon, name, toolTip, null, null);
        }

        /**
         * The name doubles as the initial Action.NAME through the superclass constructor and as
         * the stored layer name used later by update.
         */
        public MapAction(Icon icon, String name, String toolTip, String selectionName, String selectionToolTip) {
            super(name, icon);
            putValue(Action.SHORT_DESCRIPTION, toolTip);
            // Disabled until the first update call, because no view has been examined yet.
            setEnabled(false);
            _layerName = name;
            _layerToolTip = toolTip;
            _selectionName = selectionName;
            _selectionToolTip = selectionToolTip;
            _color = null;
        }

        /**
         * Recomputes label, tooltip and enabled state for the given view, which may be null when
         * no layer is selected; canPerformAction runs last so the colour it sets matches the label
         * just chosen.
         */
        public void update(LayerView view) {
            // Only the selection tooltip is tested, not the selection name, so an action needs a
            // non-null selection tooltip to switch texts; with a null view or no selected
            // selection the layer texts are put back.
            if (_selectionToolTip != null && view != null && view.getSelectedSelection() != null) {
                putValue(Action.NAME, _selectionName);
                putValue(Action.SHORT_DESCRIPTION, _selectionToolTip);
            }
            else {
                putValue(Action.NAME, _layerName);
                putValue(Action.SHORT_DESCRIPTION, _layerToolTip);
            }
            // Besides returning enablement, most subclasses also call setColor inside
            // canPerformAction, so enabling and tinting happen in one pass.
            setEnabled(canPerformAction(view));
        }

        /**
         * Must accept a null view; implementations decide whether the action applies and may set
         * the colour as a side effect.
         */
        public abstract boolean canPerformAction(LayerView view);

        /**
         * Fires a PropertyChangeEvent named "color" only when the value actually changes, so
         * repeated updates with the same view do not repaint listeners.
         */
        protected void setColor(Color color) {
            // Null-aware inequality test: null to red fires, red to an equal red does not fire,
            // red to null fires, and null to null does not fire.
            if (_color == null ? color != null : !_color.equals(color)) {
                Color oldColor = _color;
                _color = color;
                // The old value is captured before assignment so listeners receive both the
                // previous and the new colour.
                firePropertyChange("color", oldColor, _color);
            }
        }

    }

    /**
     * Actions tied to the selected layer or its selection; each is recomputed from the view passed
     * to update.
     */
    private MapAction _editLayerInformationAction;
    private MapAction _showLayerMetadataAction;
    private MapAction _editLayerAppearanceAction;
    private MapAction _showSelectedTableAction;
    private MapAction _deleteFieldAction;
    private MapAction _deleteSelectedAction;
    private MapAction _showSelectedHistogramAction;
    private MapAction _showSelectedStatisticsAction;
    private MapAction _saveLayerAction;
    private MapAction _saveLayerAsAction;
    private MapAction _zoomToPreviousAction;
    private MapAction _zoomToNextAction;
    private MapAction _zoomToAllAction;
    private MapAction _zoomToSelectedAction;

    /**
     * Global actions that do not depend on the selected view; three of them keep the frame they
     * last opened in the paired field.
     */
    private MapAction _manageFilesAction;
    /**
     * Null until the action first runs; also replaced when the stored frame reports it has been
     * closed.
     */
    private OpaqueFrame _manageFilesFrame;
    private MapAction _editSettingsAction;
    private OpaqueFrame _editSettingsFrame;
    private MapAction _newLayerAction;
    private MapAction _addLayerAction;
    private OpaqueFrame _addLayerFrame;

    /**
     * Creates every action up front and captures the map in each anonymous class, so all later
     * actions operate on the map given here; construction does not call update, leaving all
     * actions disabled.
     */
    public MapComponentActions(final MapComponent map) {

        // Actions - single layer

        // Edit Layer Information Action
        _editLayerInformationAction = new MapAction(null,
                                                    I18n.getString("toolbar.button.editinfo"),
                                                    I18n.getString("toolbar.button.editinfo.tooltip")) {

            // Enabled when the view allows information editing, tinted with the layer's selection
            // colour; otherwise disabled and untinted.
            public boolean canPerformAction(LayerView view) {
                if (view != null && view.canEditInformation()) {
                    setColor(view.getSelectionColor());
                    return true;
                }
                else {
                    setColor(null);
                    return false;
                }
            }

            // Reads the selected view from the model rather than from the last update argument, so
            // it relies on update having been called with that same selected view.
            public void actionPerformed(ActionEvent e) {
                map.getModel().getSelectedView().editLayerInformation(map);
            }

        };

        // Show Metadata Action
        _showLayerMetadataAction = new MapAction(ImageFactory.getImageIcon("Information24.gif"),
                                                 I18n.getString("toolbar.button.metadata"),
                                                 I18n.getString("toolbar.button.metadata.tooltip")) {

            // Same enable-and-tint pattern as the information action, keyed on canShowMetadata.
            public boolean canPerformAction(LayerView view) {
                if (view != null && view.canShowMetadata()) {
                    setColor(view.getSelectionColor());
                    return true;
                }
                else {
                    setColor(null);
                    return false;
                }
            }

            // Opens the selected layer's metadata display with the map as the parent component.
            public void actionPerformed(ActionEvent e) {
                map.getModel().getSelectedView().showLayerMetadata(map);
            }

        };

        // Edit Appearance Action
        _editLayerAppearanceAction = new MapAction(ImageFactory.getImageIcon("Edit24.gif"),
                                                   I18n.getString("toolbar.button.editappearance"),
                                                   I18n.getString("toolbar.button.editappearance.tooltip")) {

            // Same enable-and-tint pattern, keyed on canEditAppearance.
            public boolean canPerformAction(LayerView view) {
                if (view != null && view.canEditAppearance()) {
                    setColor(view.getSelectionColor());
                    return true;
                }
                else {
                    setColor(null);
                    return false;
                }
            }

            public void actionPerformed(ActionEvent e) {
                map.getModel().getSelectedView().editLayerAppearance(map);
            }

        };

        // Show Table Action
        _showSelectedTableAction = new MapAction(ImageFactory.getImageIcon("Table24.gif"),
                                                 I18n.getString("toolbar.button.table"),
                                                 I18n.getString("toolbar.button.table.tooltip"),
                                                 I18n.getString("toolbar.button.table.selection"),
                                                 I18n.getString("toolbar.button.table.selection.tooltip")) {

            // Chooses between selection and whole layer: with a selected selection the table check
            // and colour come from that selection, otherwise from the layer; a null view disables
            // and clears the colour.
            public boolean canPerformAction(LayerView view) {
                if (view != null) {
                    // This branch matches the one update uses to pick the selection label, so
                    // label and enablement always refer to the same target.
                    if (view.getSelectedSelection() != null) {
                        if (view.canShowTable(view.getSelectedSelection())) {
                            setColor(view.getSelectedSelection().getSelectionColor());
                            return true;
                        }
                        else {
                            setColor(null);
                            return false;
                        }
                    }
                    else {
                        if (view.canShowTable()) {
                            setColor(view.getSelectionColor());
                            return true;
                        }
                        else {
                            setColor(null);
                            return false;
                        }
                    }
                }
                // Reached only when the view is null.
                setColor(null);
                return false;
            }

            // Repeats the selection-or-layer choice at run time, so it opens the table for
            // whatever is selected when the action fires.
            public void actionPerformed(ActionEvent e) {
                LayerView view = map.getModel().getSelectedView();
                if (view.getSelectedSelection() != null) {
                    view.showSelectionTable(view.getSelectedSelection(), map);
                }
                else {
                    view.showLayerTable(map);
                }
            }

        };

        // Delete Field Action
        _deleteFieldAction = new MapAction(ImageFactory.getImageIcon("DeleteField24.gif"),
                                           I18n.getString("toolbar.button.deletefield"),
                                           I18n.getString("toolbar.button.deletefield.tooltip")) {

            // Requires a database-backed view whose layer has at least one field and no server
            // info; this action never calls setColor, so its colour stays null.
            public boolean canPerformAction(LayerView view) {
                if (view instanceof DatabaseLayerView
                 && ((DatabaseLayerView) view).getDatabaseLayer().getFieldCount() > 0
                 && view.getLayer().getServerInfo() == null) {
                    return true;
                }
                else {
                    return false;
                }
            }

            // Asks which field to delete through a combo box dialog, then asks for a second
            // confirmation; the field is removed only if both dialogs return OK.
            public void actionPerformed(ActionEvent e) {
                DatabaseLayer layer = ((DatabaseLayerView) map.getModel().getSelectedView()).getDatabaseLayer();
                Box box = new Box(BoxLayout.LINE_AXIS);
                // The combo lists the layer's fields through a database field model, so its
                // selected item can be mapped back to a field index below.
                JComboBox combo = new MyJComboBox(new DatabaseFieldComboBoxModel(layer));
                box.add(new JLabel(I18n.getString("dialog.deletefield.label")));
                box.add(Box.createRigidArea(new Dimension(6, 0)));
                box.add(combo);
                box.add(Box.createHorizontalGlue());

                // The && short-circuits, so the confirmation dialog is shown only after the field
                // choice dialog was accepted; cancelling either one leaves the layer unchanged.
                if (WindowManager.getInstance().showConfirmDialog(box,
                                                                  I18n.getString("dialog.deletefield.title"),
                                                                  JOptionPane.OK_CANCEL_OPTION,
                                                                  JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION
                 && WindowManager.getInstance().showConfirmDialog(I18n.getString("database.editingpanel.dialog.confirmdeletefield.message"),
                                                                  I18n.getString("database.editingpanel.dialog.confirmdeletefield.title"),
                                                                  JOptionPane.OK_CANCEL_OPTION,
                                                                  JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
                    // Converts the chosen combo item back to a field index before deleting.
                    layer.deleteField(layer.getFieldIndex(combo.getSelectedItem()));
                }
            }

        };

        // Delete Action
        _deleteSelectedAction = new MapAction(ImageFactory.getImageIcon("Delete24.gif"),
                                              I18n.getString("toolbar.button.delete"),
                                              I18n.getString("toolbar.button.delete.tooltip"),
                                              I18n.getString("toolbar.button.delete.selection"),
                                              I18n.getString("toolbar.button.delete.selection.tooltip")) {

            // Always enabled for a non-null view: a selected selection supplies the colour when
            // present, otherwise the layer's selection colour is used.
            public boolean canPerformAction(LayerView view) {
                if (view != null) {
                    if (view.getSelectedSelection() != null) {
                        setColor(view.getSelectedSelection().getSelectionColor());
                        return true;
                    }
                    else {
                        setColor(view.getSelectionColor());
                        return true;
                    }
                }
                setColor(null);
                return false;
            }

            // Removes the selected selection when there is one, otherwise removes the whole layer
            // from the model.
            public void actionPerformed(ActionEvent e) {
                LayerView view = map.getModel().getSelectedView();
                // Delete the selected item, if there is one
                if (view.getSelections() != null && view.getSelectedSelection() != null) {
                    // The null check on getSelections guards this branch; when the selection list
                    // is null the code falls through to deleting the layer instead.
                    view.getSelections().remove(view.getSelectedSelection());
                }
                // Otherwise delete the selected layer
                else {
                    // Removing the layer from the model's layer list takes it off the map.
                    map.getModel().getLayers().remove(view.getLayer());
                }
            }

        };

        // Show Histogram Action
        _showSelectedHistogramAction = new MapAction(ImageFactory.getImageIcon("Histogram24.gif"),
                                                     I18n.getString("toolbar.button.histogram"),
                                                     I18n.getString("toolbar.button.histogram.tooltip"),
                                                     I18n.getString("toolbar.button.histogram.selection"),
                                                     I18n.getString("toolbar.button.histogram.selection.tooltip")) {

            // Same selection-or-layer logic as the table action, using canShowHistogram for the
            // check.
            public boolean canPerformAction(LayerView view) {
                if (view != null) {
                    if (view.getSelectedSelection() != null) {
                        if (view.canShowHistogram(view.getSelectedSelection())) {
                            setColor(view.getSelectedSelection().getSelectionColor());
                            return true;
                        }
                        else {
                            setColor(null);
                            return false;
                        }
                    }
                    else {
                        if (view.canShowHistogram()) {
                            setColor(view.getSelectionColor());
                            return true;
                        }
                        else {
                            setColor(null);
                            return false;
                        }
                    }
                }
                setColor(null);
                return false;
            }

            // Opens the histogram for the selected selection if any, otherwise for the whole
            // layer.
            public void actionPerformed(ActionEvent e) {
                LayerView view = map.getModel().getSelectedView();
                if (view.getSelectedSelection() != null) {
                    view.showSelectionHistogram(view.getSelectedSelection(), map);
                }
                else {
                    view.showLayerHistogram(map);
                }
            }

        };

        // Show Statistics Action
        _showSelectedStatisticsAction = new MapAction(ImageFactory.getImageIcon("Statistics24.gif"),
                                                      I18n.getString("toolbar.button.statistics"),
                                                      I18n.getString("toolbar.button.statistics.tooltip"),
                                                      I18n.getString("toolbar.button.statistics.selection"),
                                                      I18n.getString("toolbar.button.statistics.selection.tooltip")) {

            // Same selection-or-layer logic as the table action, using canShowStatistics for the
            // check.
            public boolean canPerformAction(LayerView view) {
                if (view != null) {
                    if (view.getSelectedSelection() != null) {
                        if (view.canShowStatistics(view.getSelectedSelection())) {
                            setColor(view.getSelectedSelection().getSelectionColor());
                            return true;
                        }
                        else {
                            setColor(null);
                            return false;
                        }
                    }
                    else {
                        if (view.canShowStatistics()) {
                            setColor(view.getSelectionColor());
                            return true;
                        }
                        else {
                            setColor(null);
                            return false;
                        }
                    }
                }
                setColor(null);
                return false;
            }

            // Opens the statistics for the selected selection if any, otherwise for the whole
            // layer.
            public void actionPerformed(ActionEvent e) {
                LayerView view = map.getModel().getSelectedView();
                if (view.getSelectedSelection() != null) {
                    view.showSelectionStatistics(view.getSelectedSelection(), map);
                }
                else {
                    view.showLayerStatistics(map);
                }
            }

        };

        // Save Action
        _saveLayerAction = new MapAction(ImageFactory.getImageIcon("Save24.gif"),
                                         I18n.getString("toolbar.button.save"),
                                         I18n.getString("toolbar.button.save.tooltip")) {

            // Enabled for any selected view; whether the layer can actually be saved is decided
            // inside doSave.
            public boolean canPerformAction(LayerView view) {
                return view != null;
            }

            // A cancellation raised by the save flow is swallowed so that backing out of it does
            // nothing further.
            public void actionPerformed(ActionEvent e) {
                try {
                    map.getModel().getSelectedView().doSave();
                }
                catch (UserCancelledException exception) {}
            }

        };

        // Save As Action
        _saveLayerAsAction = new MapAction(ImageFactory.getImageIcon("SaveAs24.gif"),
                                           I18n.getString("toolbar.button.saveas"),
                                           I18n.getString("toolbar.button.saveas.tooltip")) {

            // Enabled for any selected view, like the plain save action.
            public boolean canPerformAction(LayerView view) {
                return view != null;
            }

            // Cancellation during Save As is swallowed just as for the plain save.
            public void actionPerformed(ActionEvent e) {
                try {
                    map.getModel().getSelectedView().doSaveAs();
                }
                catch (UserCancelledException exception) {}
            }

        };

        // Zoom-to-previous Action
        _zoomToPreviousAction = new MapAction(ImageFactory.getImageIcon("ZoomToPrev24.gif"),
                                              I18n.getString("toolbar.button.zoomtoprev"),
                                              I18n.getString("toolbar.button.zoomtoprev.tooltip")) {

            // Ignores the view and asks the map's zoom history, which is why the zoom actions are
            // refreshed separately through updateZoomActions.
            public boolean canPerformAction(LayerView view) {
                return map.canZoomToPrevious();
            }

            public void actionPerformed(ActionEvent e) {
                map.zoomToPrevious();
            }

        };

        // Zoom-to-next Action
        _zoomToNextAction = new MapAction(ImageFactory.getImageIcon("ZoomToNext24.gif"),
                                          I18n.getString("toolbar.button.zoomtonext"),
                                          I18n.getString("toolbar.button.zoomtonext.tooltip")) {

            public boolean canPerformAction(LayerView view) {
                return map.canZoomToNext();
            }

            public void actionPerformed(ActionEvent e) {
                map.zoomToNext();
            }

        };

        // Zoom-to-all Action
        _zoomToAllAction = new MapAction(ImageFactory.getImageIcon("ZoomToAll24.gif"),
                                         I18n.getString("toolbar.button.zoomtomap"),
                                         I18n.getString("toolbar.button.zoomtomap.tooltip")) {

            // Enabled when the model holds at least one layer; with an empty model there are no
            // bounds to zoom to.
            public boolean canPerformAction(LayerView view) {
                return map.getModel().getSize() > 0;
            }

            public void actionPerformed(ActionEvent e) {
                // Zooms to the bounds of the map's visible content.
                map.zoomToRect(map.getVisibleContentBounds());
            }

        };

        // Zoom-to-selected Action
        _zoomToSelectedAction = new MapAction(ImageFactory.getImageIcon("ZoomToLayer24.gif"),
                                              I18n.getString("toolbar.button.zoomtoselected"),
                                              I18n.getString("toolbar.button.zoomtoselected.tooltip"),
                                              I18n.getString("toolbar.button.zoomtoselected.selection"),
                                              I18n.getString("toolbar.button.zoomtoselected.selection.tooltip")) {

            // Requires a visible view, because zooming to a hidden layer would show nothing; the
            // colour follows the selected selection if there is one, otherwise the layer.
            public boolean canPerformAction(LayerView view) {
                if (view != null && view.isVisible()) {
                    if (view.getSelectedSelection() != null) {
                        setColor(view.getSelectedSelection().getSelectionColor());
                        return true;
                    }
                    else {
                        setColor(view.getSelectionColor());
                        return true;
                    }
                }
                setColor(null);
                return false;
            }

            // Zooms to the projected bounds of the selected selection when present, otherwise to
            // the projected bounds of the whole layer.
            public void actionPerformed(ActionEvent e) {
                LayerView view = map.getModel().getSelectedView();
                if (view.getSelectedSelection() != null) {
                    map.zoomToRect(view.getProjectedBounds(view.getSelectedSelection()));
                }
                else {
                    map.zoomToRect(view.getProjectedBounds());
                }
            }

        };

        // Actions - global options, etc.

        _manageFilesAction = new MapAction(null,
                                           I18n.getString("menu.map.files"),
                                           I18n.getString("menu.map.files.tooltip")) {

            // Always enabled, independent of the selected view.
            public boolean canPerformAction(LayerView view) {
                return true;
            }

            public void actionPerformed(ActionEvent e) {
                // A new panel and frame are built only when none exists yet or the previous one
                // was closed; otherwise the existing frame is selected, so at most one files
                // window is open per instance.
                if (_manageFilesFrame == null || _manageFilesFrame.isClosed()) {
                    _manageFilesFrame = WindowManager.getInstance().createFrame(new MapFilesPanel(map),
                                                                                I18n.getString("map.files.frametitle"),
                                                                                true,
                                                                                true);
                    WindowManager.getInstance().showFrame(_manageFilesFrame,
                                                          WindowManager.getInstance().getFrameAncestor(map));
                }
                else {
                    // Brings the already open frame forward instead of creating a duplicate.
                    _manageFilesFrame.select();
                }
            }

        };

        // Mirrors the files action, caching a settings frame in _editSettingsFrame.
        _editSettingsAction = new MapAction(null,
                                            I18n.getString("menu.map.settings"),
                                            I18n.getString("menu.map.settings.tooltip")) {

            public boolean canPerformAction(LayerView view) {
                return true;
            }

            public void actionPerformed(ActionEvent e) {
                // Same create-or-reuse rule as the files action.
                if (_editSettingsFrame == null || _editSettingsFrame.isClosed()) {
                    _editSettingsFrame = WindowManager.getInstance().createFrame(new MapSettingsPanel(map),
                                                                                 I18n.getString("map.settings.frametitle"),
                                                                                 true,
                                                                                 true);
                    WindowManager.getInstance().showFrame(_editSettingsFrame, WindowManager.getInstance().getFrameAncestor(map));
                }
                else {
                    _editSettingsFrame.select();
                }
            }

        };

        // Always enabled; opens a dataset selection panel in a floating frame owned by the map's
        // ancestor frame.
        _addLayerAction = new MapAction(ImageFactory.getImageIcon("AddLayer24.gif"),
                                        I18n.getString("toolbar.button.addlayer"),
                                        I18n.getString("toolbar.button.addlayer.tooltip")) {

            public boolean canPerformAction(LayerView view) {
                return true;
            }

            public void actionPerformed(ActionEvent e) {
                // Reuses the open add-layer frame unless it has never been created or has been
                // closed.
                if (_addLayerFrame == null || _addLayerFrame.isClosed()) {
                    SelectDatasetPanel panel = new SelectDatasetPanel(map);
                    OpaqueFrame frame = WindowManager.getInstance().getFrameAncestor(map);
                    // The floating frame is attached to the frame that contains the map, which is
                    // looked up first.
                    _addLayerFrame = WindowManager.getInstance().createFloatingFrame(frame,
                                                                                     panel,
                                                                                     I18n.getString("dialog.addlayer.title"),
                                                                                     true,
                                                                                     true);
                    // Shown centred rather than relative to an ancestor, unlike the files and
                    // settings frames.
                    WindowManager.getInstance().showFrame(_addLayerFrame, WindowManager.CENTER);
                }
                else {
                    _addLayerFrame.select();
                }
            }

        };
        // Binds Ctrl+A as the keyboard shortcut for adding a layer.
        _addLayerAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control A"));
        _addLayerFrame = null;

        // Always enabled; builds a new layer from the input chosen in the new-layer panel and puts
        // it at the top of the model.
        _newLayerAction = new MapAction(ImageFactory.getImageIcon("NewLayer24.gif"),
                                        I18n.getString("toolbar.button.newlayer"),
                                        I18n.getString("toolbar.button.newlayer.tooltip")) {

            public boolean canPerformAction(LayerView view) {
                return true;
            }

            public void actionPerformed(ActionEvent e) {
                // A null result from the panel, or a null layer from the factory, leaves the model
                // unchanged.
                LayerInputMethod input = NewLayerPanel.getNewLayer(map);
                if (input != null) {
                    Layer layer = LayerFactory.getLayer(input);
                    if (layer != null) {
                        // Inserting at index 0 places the new layer first in the model's list.
                        map.getModel().getLayers().add(0, layer);
                        // Selects view 0, relying on the model's view at index 0 being the one for
                        // the layer just inserted.
                        map.getModel().getView(0).setSelected(true);
                    }
                }


            }

        };

    }

    /**
     * The getters return the same action instances every time, so any control bound to one sees
     * every update.
     */
    public MapAction getShowLayerMetadataAction() {
        return _showLayerMetadataAction;
    }

    public MapAction getEditLayerInformationAction() {
        return _editLayerInformationAction;
    }

    public MapAction getEditLayerAppearanceAction() {
        return _editLayerAppearanceAction;
    }

    public MapAction getShowSelectedTableAction() {
        return _showSelectedTableAction;
    }

    public MapAction getDeleteSelectedAction() {
        return _deleteSelectedAction;
    }

    public MapAction getDeleteFieldAction() {
        return _deleteFieldAction;
    }

    public MapAction getShowSelectedStatisticsAction() {
        return _showSelectedStatisticsAction;
    }

    public MapAction getShowSelectedHistogramAction() {
        return _showSelectedHistogramAction;
    }

    public MapAction getZoomToPreviousAction() {
        return _zoomToPreviousAction;
    }

    public MapAction getZoomToNextAction() {
        return _zoomToNextAction;
    }

    public MapAction getZoomToAllAction() {
        return _zoomToAllAction;
    }

    public MapAction getZoomToSelectedAction() {
        return _zoomToSelectedAction;
    }

    public MapAction getSaveLayerAction() {
        return _saveLayerAction;
    }

    public MapAction getSaveLayerAsAction() {
        return _saveLayerAsAction;
    }

    public MapAction getEditSettingsAction() {
        return _editSettingsAction;
    }

    public MapAction getManageFilesAction() {
        return _manageFilesAction;
    }

    public MapAction getAddLayerAction() {
        return _addLayerAction;
    }

    public MapAction getNewLayerAction() {
        return _newLayerAction;
    }

    /**
     * Refreshes every action against the given view, which may be null; callers run this whenever
     * the selected view or its selection changes.
     */
    public void update(LayerView view) {
        _showLayerMetadataAction.update(view);
        _editLayerInformationAction.update(view);
        _editLayerAppearanceAction.update(view);
        _showSelectedTableAction.update(view);
        _deleteFieldAction.update(view);
        _deleteSelectedAction.update(view);
        _showSelectedStatisticsAction.update(view);
        _showSelectedHistogramAction.update(view);
        _saveLayerAction.update(view);
        _saveLayerAsAction.update(view);
        _editSettingsAction.update(view);
        _manageFilesAction.update(view);
        _newLayerAction.update(view);
        _addLayerAction.update(view);
        // The zoom actions are refreshed last, through the same method callers can use alone.
        updateZoomActions(view);
    }

    /**
     * Public so callers can refresh only the four zoom actions, whose enablement also depends on
     * the map's zoom history and visible content rather than only on the view.
     */
    public void updateZoomActions(LayerView view) {
        _zoomToAllAction.update(view);
        _zoomToSelectedAction.update(view);
        _zoomToPreviousAction.update(view);
        _zoomToNextAction.update(view);
    }

}
