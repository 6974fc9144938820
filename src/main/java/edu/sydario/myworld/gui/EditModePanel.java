/*
 * Builds the editing map mode: a layer list on the left and, on the right, the map with a small
 * editor area under it, split vertically above a large editor area. Selection changes in the layer
 * list model arrive in stateChanged. It checks whether the chosen layer fits the current
 * projection, may offer a default geographic projection, and then queues SetEditingLayerRunnable
 * on the Swing event queue. setEditingView takes down the previous editor (listeners, key
 * listener, editor components, extra mouse modes) before installing the new one. modeActivated,
 * modeDeactivated and propertyChange attach, detach and rebind this panel as a listener on the
 * map's model.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.event.ListStructureEvent;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerEditor;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.mouse.MapMouseMode;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Map mode panel providing editing support.
 */
public class EditModePanel extends AbstractMapModePanel
    implements ChangeListener    // we listen to the layer list and the current editor
{

    /**
     * Deferred task that may first switch the map projection and then makes the given view the
     * editing layer. The wait cursor is shown for the duration and is restored in the finally
     * block even if either step throws.
     */
    private class SetEditingLayerRunnable implements Runnable {

        private LayerView _view;
        /**
         * Null means the current map projection is kept.
         */
        private Projection _projection;

        public SetEditingLayerRunnable(LayerView view) {
            this(view, null);
        }

        public SetEditingLayerRunnable(LayerView view, Projection projection) {
            _view = view;
            _projection = projection;
        }

        public void run() {
            try {
                WindowManager.getInstance().useWaitCursor();
                if (_projection != null) {
                    // The projection changes before setEditingView, so startEditing runs against
                    // the map in its new projection.
                    _map.setProjection(_projection);
                }
                // Passing true saves the previous layer's edits when editing moves to another
                // layer.
                setEditingView(_view, true);

            } finally {
                WindowManager.getInstance().restoreCursor();
            }
        }
    }


    /**
     * Geographic WGS 84 projection centred on latitude 0, longitude 0, in degrees. It is applied
     * when a layer cannot be fully plotted in the current projection and the user chooses to
     * change projection.
     */
    private static final Projection DEFAULT_EDITING_PROJECTION =
        new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0, 0),
            AngularUnit.DEGREE);

    private LayerListPanel _layerListPanel;
    private LayerView _editingLayer = null;
    private LayerEditor _currentEditor = null;
    /**
     * Hand, zoom-in and zoom-out modes, looked up by class name. They stay on the toolbar at all
     * times, and editor modes are appended after them.
     */
    private MapMouseMode[] _permanentMouseModes;
    private JComponent _smallEditorComponentContainer,
        _largeEditorComponentContainer;
    /**
     * Its enabled state follows the current editor's selection through stateChanged.
     */
    private final MapComponentActions.MapAction _zoomToSelectedAction;

    public EditModePanel(MapComponent component) {
        super(component);

        _zoomToSelectedAction = _map.getActions().new MapAction(
            ImageFactory.getImageIcon("ZoomToLayer24.gif"),
            I18n.getString("toolbar.button.zoomtoselected.editing"),
            I18n.getString("toolbar.button.zoomtoselected.editing.tooltip")) {

            // True only while a layer is being edited and its editor has a selected element, so
            // actionPerformed can rely on _editingLayer being set.
            public boolean canPerformAction(LayerView view) {
                return _editingLayer != null
                    && _editingLayer.getEditor().isElementSelected();
            }

            public void actionPerformed(ActionEvent e) {
                _map.zoomToRect(_editingLayer.getEditor().
                    getSelectedElementBounds());
            }
        };
        // Starts disabled because no layer is being edited yet.
        _zoomToSelectedAction.setEnabled(false);

        _mapToolbarPanel.add(_toolbar);
        _mapToolbarPanel.add(Box.createRigidArea(new Dimension(20, 0)));
        _mapToolbarPanel.add(new MapActionButton(_map.getActions().
            getZoomToPreviousAction(),
            BorderFactory.createEmptyBorder(4, 2, 4, 2)));
        _mapToolbarPanel.add(new MapActionButton(_map.getActions().
            getZoomToNextAction(), BorderFactory.createEmptyBorder(4, 2, 4, 2)));
        _mapToolbarPanel.add(new MapActionButton(_map.getActions().
            getZoomToAllAction()));
        _mapToolbarPanel.add(new MapActionButton(_zoomToSelectedAction));
        _mapToolbarPanel.add(Box.createHorizontalGlue());

        _permanentMouseModes = new MapMouseMode[] {
            component.findMouseMode("edu.sydario.myworld.mouse.HandMouseMode"),
            component.findMouseMode("edu.sydario.myworld.mouse.ZoomInMouseMode"),
            component.findMouseMode("edu.sydario.myworld.mouse.ZoomOutMouseMode") };
        _toolbar.setMouseModes(_permanentMouseModes);

        // The hierarchy of the editing panel is as follows:
        // _mapPanel                                   (top, stacked above)
        // _smallEditorComponentContainer
        // ------------------------------------------  (vertical split)
        // _largeEditorComponentContainer              (bottom)
        Box box = new Box(BoxLayout.Y_AXIS);
        _mapPanel.add(_mapContainer);
        _smallEditorComponentContainer = new Box(BoxLayout.Y_AXIS);
        box.add(_mapPanel);
        box.add(_smallEditorComponentContainer);

        _largeEditorComponentContainer = new Box(BoxLayout.Y_AXIS);
        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        pane.setTopComponent(box);
        pane.setBottomComponent(_largeEditorComponentContainer);
        // The map and the small editor area get three quarters of any extra height, and the large
        // editor area gets the rest.
        pane.setResizeWeight(0.75);

        _layerListPanel = new LayerListPanel(_map, 1);
        // The layer list gets 15 percent of any extra width.
        _splitPane.setResizeWeight(0.15);
        _splitPane.setLeftComponent(_layerListPanel);
        _splitPane.setRightComponent(pane);
    }

    /**
     * Saves the pending edits of the layer being edited and does nothing when no layer is being
     * edited.
     */
    public void saveChanges() {
        if (_editingLayer != null) {
            _editingLayer.getEditor().saveChanges();
        }
    }

    /**
     * Switches editing to newView, or stops editing when newView is null or cannot be edited.
     * saveChanges is passed to stopEditing on the old layer and decides whether its edits are
     * kept.
     */
    private void setEditingView(LayerView newView, boolean saveChanges) {
        if (_editingLayer != null) {
            // Every listener that the install branch below adds is removed here before dispose.
            // After this, the old editor no longer reaches this panel, the map's keys or the
            // shared undo manager.
            _currentEditor.removeUndoableEditListener(SciViz.getInstance().
                getUndoManager());
            _currentEditor.removeChangeListener(this);
            _map.removeKeyListener(_currentEditor);
            _currentEditor.dispose();
            _editingLayer.stopEditing(saveChanges);
            _largeEditorComponentContainer.removeAll();
            _largeEditorComponentContainer.repaint();
            _smallEditorComponentContainer.removeAll();
            _smallEditorComponentContainer.repaint();
            // The toolbar goes back to the three permanent modes.
            _toolbar.setMouseModes(_permanentMouseModes);
            _editingLayer = null;
            _currentEditor = null;
        }

        if (newView != null && newView.canEdit()) {
            // Start editing the selected item.
            _editingLayer = newView;
            // The layer is made visible before editing starts, so edits on a hidden layer can
            // still be seen.
            _editingLayer.setVisible(true);
            _editingLayer.startEditing(_map);
            _currentEditor = _editingLayer.getEditor();

            // Update the toolbar buttons
            MapMouseMode[] mouseModes = _currentEditor.getMouseModes();
            // Example: 3 permanent modes and 2 editor modes give an array of 5, with the permanent
            // modes at indices 0 to 2 and the editor modes at 3 and 4. If the editor supplies
            // none, the permanent modes set during teardown stay on the toolbar.
            if (mouseModes != null && mouseModes.length > 0) {
                MapMouseMode[] extendedModes = new MapMouseMode[
                    _permanentMouseModes.length + mouseModes.length];
                System.arraycopy(_permanentMouseModes, 0, extendedModes, 0,
                    _permanentMouseModes.length);
                System.arraycopy(mouseModes, 0, extendedModes,
                    _permanentMouseModes.length, mouseModes.length);
                _toolbar.setMouseModes(extendedModes);
            }

            JComponent editor = _currentEditor.getSmallEditorComponent();
            if (editor != null) {
                // Copies this panel's orientation so that right-to-left layouts also apply to
                // editor components.
                editor.applyComponentOrientation(getComponentOrientation());
                _smallEditorComponentContainer.add(editor);
            }
            editor = _currentEditor.getLargeEditorComponent();
            if (editor != null) {
                editor.applyComponentOrientation(getComponentOrientation());
                _largeEditorComponentContainer.add(editor);
            }
            _map.addKeyListener(_currentEditor);
            _currentEditor.addUndoableEditListener(SciViz.getInstance().
                getUndoManager());
            _currentEditor.addChangeListener(this);
            // Calls stateChanged directly with the editor as source, so the zoom-to-selected
            // action matches whatever the new editor already has selected.
            stateChanged(new ChangeEvent(_currentEditor));

        } else {
            _editingLayer = null;
            // Without an editor nothing can be selected, so the action is disabled.
            _zoomToSelectedAction.setEnabled(false);
        }
        // The map buffer is used only while nothing is being edited.
        _map.setUseBuffer(_editingLayer == null);
        // Needed so the containers lay out the editor components that were just removed or added.
        revalidate();
    }

    public void modeActivated() {
        super.modeActivated();
        // Deselecting happens before the listener is added, so activating the mode never starts
        // editing or triggers stateChanged.
        _map.getModel().deselectAll();
        _map.getModel().addChangeListener(this);
    }

    public void modeDeactivated() {
        // Editing stops with saving before the mode detaches from the model.
        setEditingView(null, true);
        super.modeDeactivated();
        _map.getModel().removeChangeListener(this);
    }

    /**
     * Handles two sources: the layer list model, for layer selection, and the current editor, for
     * element selection. Layer switches are queued with invokeLater, so they run after the current
     * event has been handled.
     */
    public void stateChanged(ChangeEvent evt) {
        if (evt.getSource() instanceof LayerViewList) {
            LayerView newView = ((LayerViewList)evt.getSource()).
                getSelectedView();
            // Repeated notifications for the layer already being edited are ignored.
            if (newView != _editingLayer) {
                if (newView == null) {
                    SwingUtilities.invokeLater(new SetEditingLayerRunnable(null));
                } else if (!(newView.getLayer() instanceof GridLayer) &&
                      !_map.getProjection().isEntirelyPlotable(
                    newView.getLayer().getExtents())) {
                    // Grid layers skip this check. For other layers whose extents cannot be
                    // entirely plotted, the user can switch to the default projection or cancel.
                    Object[] options = {
                        I18n.getString("edit.dialog.cantedit.option.changeprojection"),
                        I18n.getString("dialog.button.cancel")
                        };
                    int n = WindowManager.getInstance().showOptionDialog(
                        I18n.getString("edit.dialog.cantedit.message"),
                        I18n.getString("edit.dialog.cantedit.title"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        options,
                        options[0]);
                    // YES_OPTION is 0, the position of the change-projection entry in options. Any
                    // other answer clears the selection instead.
                    if (n == JOptionPane.YES_OPTION) {
                        SwingUtilities.invokeLater(new SetEditingLayerRunnable(
                            newView, DEFAULT_EDITING_PROJECTION));
                    } else {
                        // Clearing the selection keeps the list from pointing at a layer that is
                        // not being edited.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                _map.getModel().deselectAll();
                            }
                        });
                    }
                } else {
                    SwingUtilities.invokeLater(
                        new SetEditingLayerRunnable(newView));
                }
            }

        } else if (evt.getSource() instanceof LayerEditor) {
            _zoomToSelectedAction.setEnabled(
                ((LayerEditor)evt.getSource()).isElementSelected());
        }
    }

    /**
     * When the view being edited is deleted, editing stops without saving. The view at the deleted
     * index is looked up before the superclass handles the event.
     */
    public void listStructureChanged(ListStructureEvent evt) {
        if (evt.getType() == ListStructureEvent.DELETE) {
            if (_map.getModel().getView(evt.getIndex()) == _editingLayer) {
                setEditingView(null, false);
            }
        }
        super.listStructureChanged(evt);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        if (evt.getPropertyName().equals("mapComponentModel")) {
            // Editing stops without saving when the map's model is replaced, because the edited
            // view belongs to the old model.
            setEditingView(null, false);

            // Rebind the list panel with the new model.
            ((LayerViewList)evt.getOldValue()).removeChangeListener(this);
            LayerViewList newModel = (LayerViewList)evt.getNewValue();
            _layerListPanel.setModel(newModel);
            // The listener is attached at once only while the panel is visible. Otherwise
            // modeActivated attaches it on the next activation.
            if (isVisible()) {
                newModel.deselectAll();
                newModel.addChangeListener(this);
            }
        }
    }

}
