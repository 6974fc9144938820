/*
 * Shows a database layer's records with an appearance map, legend panels and selection
 * highlighting, and opens table, statistics and histogram frames for the layer or for one
 * selection. Subclasses supply two queries: hit testing at a point and containment in a polygon.
 * The base class uses them for identify, the info popup and interactive polygon selection. Polygon
 * selection runs inline on small layers and on a worker with a progress dialog on large ones. The
 * highlighted selection's records are copied into a set for fast per-record lookups. That set is
 * rebuilt on highlight changes and on the selection's "listedRecords" events, and its upper limit
 * follows record inserts and deletes. The view listens to the layer and its selection list from
 * construction or cloning until dispose, fires each state change through _propertySupport, and
 * persists its state to JDOM elements.
 */
package edu.sydario.myworld.layer;

import edu.sydario.myworld.analysis.selection.SelectionResult;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.app.window.PopupFrameManager;
import edu.sydario.myworld.database.DatabaseTablePanel;
import edu.sydario.myworld.database.maps.AbstractLegendPanel;
import edu.sydario.myworld.database.maps.AppearanceMap;
import edu.sydario.myworld.database.maps.AppearanceMapImpl;
import edu.sydario.myworld.database.maps.MapResultType;
import edu.sydario.myworld.database.stats.HistogramPanel;
import edu.sydario.myworld.database.stats.StatisticsPanel;
import edu.sydario.myworld.event.DatabaseEvent;
import edu.sydario.myworld.event.DatabaseListener;
import edu.sydario.myworld.event.ListStructureEvent;
import edu.sydario.myworld.event.ListStructureListener;
import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.gui.DatabaseLayerEditorPanel;
import edu.sydario.myworld.gui.DatabaseLayerInformationEditorPanel;
import edu.sydario.myworld.gui.EditorPanel;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.selection.SelectionHighlightMode;
import edu.sydario.myworld.selection.SelectionList;
import edu.sydario.myworld.selection.SelectionPanel;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.NonnegativeIntegerSet;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.WindowManager;
import edu.sydario.myworld.util.worker.ThreadedWorker;
import edu.sydario.myworld.util.worker.Worker;
import edu.sydario.myworld.util.worker.WorkerCompletionListener;
import edu.sydario.myworld.util.worker.WorkerProgressPanel;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.jdom.Element;

/**
 * Subclasses must implement getHitRecords and getContainedRecords. Everything else is built on
 * those two queries plus the layer's record and field counts.
 */
public abstract class DatabaseLayerView extends LayerView implements DatabaseListener, ListStructureListener {

    /**
     * Property names passed to _propertySupport.firePropertyChange by the matching setters, so
     * listeners can filter on them.
     */
    public static final String APPEARANCE_MAP_PROPERTY = "appearanceMap";
    public static final String SELECTED_SELECTION_PROPERTY = "selectedSelection";
    public static final String HIGHLIGHTED_SELECTION_PROPERTY = "highlightedSelection";
    public static final String HIGHLIGHT_MODE_PROPERTY = "highlightMode";
    public static final String LEGENDS_VISIBLE_PROPERTY = "legendsVisible";
    public static final String LEGEND_PANELS_PROPERTY = "legendPanels";
    public static final String SELECTIONS_VISIBLE_PROPERTY = "selectionsVisible";

    /**
     * Compared against field count times record count, the number of table cells. For example, 10
     * fields × 10,000 records = 100,000 reaches the limit and asks the user to confirm.
     */
    private final static Integer TABLE_WARNING_THRESHOLD = new Integer(100000);
    /**
     * Layers with fewer records than this are searched for polygon selection on the calling
     * thread. Layers at or above it are searched on an InteractiveSelectionWorker. For example,
     * 150,000 records run inline and 250,000 run threaded.
     */
    private final static Integer THREADED_SELECTION_THRESHOLD = new Integer(200000);
    private final DatabaseLayer _layer;
    private AppearanceMap _appearanceMap;
    private AbstractLegendPanel[] _legendPanels;
    private boolean _legendsVisible[];
    /**
     * Highlighting is drawn only when both flags are true. isRecordSelected and the repaint checks
     * in the setters test the pair together.
     */
    private boolean _selectionsVisible, _selectionsEnabled;
    private Selection _selectedSelection, _highlightedSelection;
    protected SelectionHighlightMode _highlightMode;
    /**
     * Copy of the highlighted selection's record indices, kept so isRecordSelected is a set
     * lookup. Empty when nothing is highlighted.
     */
    private NonnegativeIntegerSet _selectedRecords;
    protected OpaqueFrame _tableFrame;
    /**
     * Maps each Selection to the frames opened for it (table, statistics, histogram).
     * closeSelectionFrames sets an entry to null rather than removing the key.
     */
    private Map _selectionFrames;

    /**
     * The length of types fixes how many result types the appearance map has and how many legend
     * visibility flags exist. All legends start visible, and selections start hidden and disabled.
     */
    public DatabaseLayerView(DatabaseLayer layer, MapResultType[] types) {
        super(layer);
        _layer = layer;

        _appearanceMap = new AppearanceMapImpl(_layer, types);
        _legendPanels = null;
        _legendsVisible = new boolean[types.length];
        Arrays.fill(_legendsVisible, true);
        _selectionsVisible = false;
        _selectionsEnabled = false;
        _selectedSelection = null;
        _highlightMode = SelectionHighlightMode.COLOR_1_HIGHLIGHT;
        _highlightedSelection = null;
        // Capacity follows the current record count; recordsChanged moves the limit when records
        // are inserted or deleted.
        _selectedRecords = new NonnegativeIntegerSet(layer.getRecordCount());
        _tableFrame = null;
        _selectionFrames = new HashMap();

        // These registrations are undone in dispose, and clone repeats them for the copy.
        _layer.addDatabaseListener(this);
        _layer.getSelections().addListStructureListener(this);
    }

    /**
     * Returns the records under a model point; identify and getInformation both route their point
     * queries through it.
     */
    public abstract IntegerCollection getHitRecords(Point2D model,
        ModelToPixelTransform pixelToModel, Projection screenToModel);
    /**
     * Returns the records inside a screen polygon. The status lets a threaded caller report
     * progress, and InterruptedException signals that the search was stopped.
     */
    public abstract IntegerCollection getContainedRecords(Polygon polygon,
        ModelToPixelTransform pixelToModel, Projection screenToModel,
        WorkerStatus status) throws InterruptedException;

    public DatabaseLayer getDatabaseLayer() {
        return _layer;
    }

    /**
     * Empty by default; subclasses that draw link markers override it.
     */
    public void paintLinkMarkers(Graphics2D g2, Rectangle2D model) {
    }

    /**
     * Finds the records inside poly and, if there are any, previews and names a new selection
     * through createInteractiveSelectionInternal. Small layers are searched synchronously under a
     * wait cursor; large ones get a progress dialog, and the preview is posted back to the Swing
     * event thread when the worker completes.
     */
    public void createInteractiveSelection(Polygon poly,
        ModelToPixelTransform pixelToModel, Projection screenToModel,
        String name, String description) {

        // For example, a layer of 199,999 records takes this branch; one of 200,000 goes to the
        // worker below.
        if (_layer.getRecordCount() < THREADED_SELECTION_THRESHOLD.intValue()) {
            // Create blank worker status
            WorkerStatus status = new WorkerStatus.Blank();

            // Find all records contained by polygon without threading
            IntegerCollection records = null;
            // The wait cursor is restored in finally, so an exception from getContainedRecords
            // cannot leave it stuck.
            try {
                WindowManager.getInstance().useWaitCursor();
                records = getContainedRecords(poly, pixelToModel, screenToModel,
                    status);
            }
            catch (InterruptedException ie) {
                // Selection will never be interrupted
                return;
            }
            finally {
                WindowManager.getInstance().restoreCursor();
            }

            // Show the new selection
            if(records.size() > 0) {
                // Reached only for a non-empty result; an empty polygon creates no selection and
                // shows no dialog.
                createInteractiveSelectionInternal(records, name, description);
            }
        }
        else {
            // Create a job for finding records contained by polygon
            final Worker worker = new InteractiveSelectionWorker(poly,
                pixelToModel, screenToModel);

            // Show the new selection after found records are added to the
            // selection
            worker.addCompletionListener(
                new WorkerCompletionListener() {
                    // The worker's result is the IntegerCollection returned by
                    // InteractiveSelectionWorker.construct, hence the cast.
                    public void workerComplete(Worker worker) {
                        // Get the found records
                        final IntegerCollection records =
                            (IntegerCollection) worker.get();

                        // Check if any records were found
                        if(records.size() > 0) {
                            // Show the new selection (in event-dispatching
                            // thread)
                            SwingUtilities.invokeLater(new Runnable() {
                                // Runs the naming dialog through invokeLater so it is driven from
                                // Swing's event queue rather than the worker's callback.
                                public void run() {
                                    createInteractiveSelectionInternal(records,
                                        name, description);
                                }
                            });
                        }
                    }
                });

            // Create a progress dialog for the worker
            OpaqueFrame frame = WorkerProgressPanel.createFrame(
                I18n.getString("layer.dialog.selectionprogress.title"),
                I18n.getString("layer.dialog.selectionprogress.message"),
                worker);

            // Show the progress dialog
            WindowManager.getInstance().showFrame(frame, WindowManager.CENTER);

            // Start the worker
            worker.start();
        }
    }

    /**
     * Previews the candidate selection by forcing selections visible, highlighting it and showing
     * the layer, then asks for a name with the selection's current name as default. A given name
     * is applied and passed to the window manager's selectionCreated. Cancelling restores only the
     * earlier selection visibility and highlighted selection; the layer stays visible.
     */
    public void createInteractiveSelectionInternal(IntegerCollection records,
        String name, String description) {

        // Temporarily display the new selection
        boolean previousSelectionsVisible = areSelectionsVisible();
        Selection previousHighlightedSelection = getHighlightedSelection();
        // The Selection is built here but not added to the layer's selection list by this method.
        Selection selection = new Selection(_layer, name, description, records);
        setSelectionsVisible(true);
        // Highlighting rebuilds _selectedRecords, so the preview draws the candidate's records as
        // selected.
        setHighlightedSelection(selection);
        setVisible(true);

        // Get the name for the selection
        String selectionName =
            (String) WindowManager.getInstance().showInputDialog(
                I18n.getString("layer.dialog.nameselection.message"),
                I18n.getString("layer.dialog.nameselection.title"),
                WindowManager.PLAIN_MESSAGE, null, null, selection.getName());

        // If name was given, add selection to map
        if (selectionName != null) {
            // The cast requires the WindowManager singleton to be a MyWorldWindowManager; any
            // other type throws ClassCastException here.
            selection.setName(selectionName);
            ((MyWorldWindowManager) WindowManager.getInstance()).
                selectionCreated(new SelectionResult(selection));
        }

        // Otherwise, restore previous state
        else {
            // Restored in this order so the old highlight is reapplied under the old visibility
            // setting.
            setSelectionsVisible(previousSelectionsVisible);
            setHighlightedSelection(previousHighlightedSelection);
        }
    }

    public AppearanceMap getAppearanceMap() {
        return _appearanceMap;
    }

    /**
     * Installs map, disposes the previous map only when it is a different object, then repaints
     * and rebuilds legends through invalidateView. Callers that edit the current map in place pass
     * it back here. The old value is then sent as null, because PropertyChangeSupport drops events
     * whose old and new values are equal and non-null.
     */
    public void setAppearanceMap(AppearanceMap map) {
        // Fire property change as soon as possible
        AppearanceMap oldAppearanceMap = _appearanceMap;
        _appearanceMap = map;
        _propertySupport.firePropertyChange(APPEARANCE_MAP_PROPERTY,
            (oldAppearanceMap == map) ? null : oldAppearanceMap, map);

        // Dispose of old appearance map, if it has changed
        if (oldAppearanceMap != map) {
            // Skipped when the same map is passed back, since disposing it would tear down the map
            // still in use.
            oldAppearanceMap.dispose();
        }

        // Update view
        invalidateView();
        // Every appearance map change, including in-place edits, also marks the view as modified.
        modifiedNotify();
    }

    public int getSelectedFieldIndex(int resultTypeIndex) {
        return _appearanceMap.getSelectedFieldIndex(resultTypeIndex);
    }

    /**
     * Gives fieldIndex to every result type that accepts it. A negative index means no field and
     * goes to types that allow that; otherwise it goes to types whose preferred field type matches
     * the field's type. If none accept it, result type 0 gets it anyway. For example, a field
     * preferred by types 1 and 2 is set on both, while one preferred by none lands on type 0.
     */
    public void setSelectedFieldIndex(int fieldIndex) {
        // Look for appearance map(s) with matching type
        boolean matched = false;
        for (int resultTypeIndex = 0; resultTypeIndex <
                _appearanceMap.getResultTypeCount(); resultTypeIndex++) {
            if(fieldIndex < 0) {
                if (_appearanceMap.getResultType(resultTypeIndex).
                        allowNoField()) {
                    _appearanceMap.setSelectedFieldIndex(resultTypeIndex,
                        fieldIndex);
                    matched = true;
                }
            }
            else {
                if(_appearanceMap.getResultType(resultTypeIndex).
                        isPreferredFieldType(_layer.
                        getFieldInformation(fieldIndex).getType())) {
                    _appearanceMap.setSelectedFieldIndex(resultTypeIndex,
                        fieldIndex);
                    matched = true;
                }
            }
        }

        // If no matches, assign to first result type
        if (!matched && _appearanceMap.getResultTypeCount() > 0) {
            // Fallback applies to negative indices too, so type 0 may be given "no field" even if
            // it does not allow it.
            _appearanceMap.setSelectedFieldIndex(0, fieldIndex);
        }

        // Reset the appearance map
        setAppearanceMap(_appearanceMap);
    }

    /**
     * Sets the field on one result type without the preferred-type check, then refreshes like the
     * single-argument form.
     */
    public void setSelectedFieldIndex(int resultTypeIndex, int fieldIndex) {
        _appearanceMap.setSelectedFieldIndex(resultTypeIndex, fieldIndex);
        setAppearanceMap(_appearanceMap);
    }

    public boolean areSelectionsVisible() {
        return _selectionsVisible;
    }

    /**
     * Order matters: the flag and event come first, then the modified notice, then a repaint only
     * if highlighting can change. The selected selection is synced last. Hiding clears it, and
     * showing promotes the highlighted selection, which also selects the layer through
     * setSelectedSelection.
     */
    public void setSelectionsVisible(boolean selectionsVisible) {
        // Check if new visibility of selections requested
        if(selectionsVisible != _selectionsVisible) {
            // Fire property change immediately
            boolean oldSelectionsVisible = _selectionsVisible;
            _selectionsVisible = selectionsVisible;
            _propertySupport.firePropertyChange(SELECTIONS_VISIBLE_PROPERTY,
                oldSelectionsVisible, selectionsVisible);

            // Invalidate view
            modifiedNotify();
            // Highlighting is drawn only when enabled and a selection is highlighted, so other
            // cases need no repaint.
            if(_selectionsEnabled && _highlightedSelection != null) {
                invalidateView();
            }

            // If selections no longer visible, no selection displayed
            if(!_selectionsVisible) {
                setSelectedSelection(null);
            }

            // Otherwise, check if selection is displayed
            else if(_highlightedSelection != null) {
                setSelectedSelection(_highlightedSelection);
            }

            // Ensure layer is selected if selections become visible
            if(_selectionsVisible && _selectedSelection != null) {
                setSelected(true);
            }
        }
    }

    public boolean areSelectionsEnabled() {
        return _selectionsEnabled;
    }

    /**
     * Unlike the visibility setter, this fires no property change and does not mark the view
     * modified; it only repaints when a visible highlight exists.
     */
    public void setSelectionsEnabled(boolean selectionsEnabled) {
        if(selectionsEnabled != _selectionsEnabled) {
            _selectionsEnabled = selectionsEnabled;
            if(_selectionsVisible && _highlightedSelection != null) {
                invalidateView();
            }
        }
    }

    /**
     * Compares by identity. The layer is selected before the field changes and the event fires,
     * but only when selections are visible.
     */
    public void setSelectedSelection(Selection selectedSelection) {
        // If new selection is being displayed
        Selection oldSelectedSelection = _selectedSelection;
        if(selectedSelection != oldSelectedSelection) {
            // Ensure layer is selected if a selection is displayed
            if(selectedSelection != null && _selectionsVisible) {
                setSelected(true);
            }

            // Fire property change immediately
            _selectedSelection = selectedSelection;
            _propertySupport.firePropertyChange(SELECTED_SELECTION_PROPERTY,
                oldSelectedSelection, selectedSelection);
        }
    }

    public Selection getHighlightedSelection() {
        return _highlightedSelection;
    }

    /**
     * Moves this view's property listener from the old selection to the new one, so that
     * "listedRecords" changes reach propertyChange. It then rebuilds _selectedRecords from
     * scratch; for example, a selection of records {3, 7} leaves exactly 3 and 7 in the set.
     */
    public void setHighlightedSelection(Selection selection) {
        // Check if the new selection has changed
        Selection oldSelection = _highlightedSelection;
        if (selection != oldSelection) {
            // Deregister as a property change listener of old selection
            if (oldSelection != null) {
                oldSelection.removePropertyChangeListener(this);
            }

            // Set the new selection and register as property change listener
            _highlightedSelection = selection;
            if(selection != null) {
                selection.addPropertyChangeListener(this);
            }

            // Place the selected records in an object that lets us quickly
            // look up whether a record is selected
            _selectedRecords.clear();
            if(selection != null) {
                IntegerCollection records = selection.getRecords();
                for(int i = 0; i < records.size(); i++) {
                    _selectedRecords.add(records.get(i));
                }
            }

            // Fire property change immediately
            _propertySupport.firePropertyChange(HIGHLIGHTED_SELECTION_PROPERTY,
                oldSelection, selection);

            // Invalidate view
            if(_selectionsVisible && _selectionsEnabled) {
                // Repaint is needed only when highlighting is actually drawn.
                invalidateView();
            }
        }
    }

    public SelectionHighlightMode getHighlightMode() {
        return _highlightMode;
    }

    /**
     * Changing the mode fires an event and marks the view modified. It repaints only when a
     * selection is highlighted.
     */
    public void setHighlightMode(SelectionHighlightMode highlightMode) {
        // Check if new highlight mode different
        SelectionHighlightMode oldHighlightMode = _highlightMode;
        if (oldHighlightMode != highlightMode) {
            // Fire property change immediately
            _highlightMode = highlightMode;
            _propertySupport.firePropertyChange(HIGHLIGHT_MODE_PROPERTY,
                oldHighlightMode, highlightMode);

            // Invalidate view
            if (_highlightedSelection != null) {
                invalidateView();
            }
            modifiedNotify();
        }
    }

    /**
     * With no highlight, a select-all mode treats every record as selected. When highlighting is
     * hidden or disabled, the mode's default decides for all records. Otherwise membership in
     * _selectedRecords decides. For example, with no highlight and a non-select-all mode while
     * visible and enabled, the empty set makes every record unselected.
     */
    public boolean isRecordSelected(int recordIndex) {
        // Special cases where all records may be considered selections
        if (_highlightedSelection == null && _highlightMode.selectAllByDefault()) {
            return true;
        }
        else if (!_selectionsVisible || !_selectionsEnabled) {
            return _highlightMode.selectAllByDefault();
        }

        // Look up whether the given record is selected
        return(_selectedRecords.contains(recordIndex));
    }

    /**
     * Appends frame to the selection's list, creating a small list on first use, and registers it
     * as an associated frame of this view. The map is then told to close it in
     * closeSelectionFrames when the selection is deleted.
     */
    protected void registerSelectionFrame(Selection selection,
            OpaqueFrame frame) {
        List selectionFrames = (List)_selectionFrames.get(selection);
        if (selectionFrames == null) {
            selectionFrames = new MyArrayList(3);
        }
        selectionFrames.add(frame);
        _selectionFrames.put(selection, selectionFrames);
        registerAssociatedFrame(frame);
    }

    /**
     * The map entry is nulled before closing the frames, so if closing leads back to
     * selectionFrameClosed, the list being iterated here is not found and modified.
     */
    private void closeSelectionFrames(Selection selection) {
        List selectionFrames = (List)_selectionFrames.get(selection);
        if (selectionFrames != null) {
            _selectionFrames.put(selection, null);
            for (int i=0; i<selectionFrames.size(); i++) {
                ((OpaqueFrame)selectionFrames.get(i)).close();
            }
        }
    }

    /**
     * A closed frame's selection is not known, so every list is searched; entries nulled by
     * closeSelectionFrames are skipped.
     */
    private void selectionFrameClosed(OpaqueFrame frame) {
        Iterator iterator = _selectionFrames.keySet().iterator();
        while (iterator.hasNext()) {
            List selectionFrames = (List)_selectionFrames.
                get(iterator.next());
            if (selectionFrames != null) {
                selectionFrames.remove(frame);
            }
        }
    }

    /**
     * Built lazily on first request; updateLegendPanels later replaces the array.
     */
    public AbstractLegendPanel[] getLegendPanels() {
        // Create panels to represent legends if currently null
        if(_legendPanels == null) {
            _legendPanels = createLegendPanels();
        }

        // Return legend panels
        return _legendPanels;
    }

    public boolean isLegendVisible(int resultTypeIndex) {
        return _legendsVisible[resultTypeIndex];
    }

    /**
     * Copies the old flags before changing one, so the event carries two distinct arrays; arrays
     * compare by identity, so the change is always fired. A panel is shown only when its flag is
     * set and the layer itself is visible.
     */
    public void setLegendVisible(int resultTypeIndex, boolean visible) {
        boolean[] oldLegendsVisible = new boolean[_legendsVisible.length];
        System.arraycopy(_legendsVisible, 0, oldLegendsVisible, 0,
            _legendsVisible.length);
        _legendsVisible[resultTypeIndex] = visible;
        if(_legendPanels != null && _legendPanels[resultTypeIndex] != null) {
            _legendPanels[resultTypeIndex].setVisible(visible && isVisible());
        }
        _propertySupport.firePropertyChange(LEGENDS_VISIBLE_PROPERTY,
            oldLegendsVisible, _legendsVisible);
        modifiedNotify();
    }

    /**
     * Builds one slot per result type. Slots stay null where the appearance map offers no legend,
     * so every caller checks for null. Panels take the layer's name and the combined
     * legend-and-layer visibility.
     */
    protected AbstractLegendPanel[] createLegendPanels() {
        AbstractLegendPanel[] legendPanels = new AbstractLegendPanel[
            _appearanceMap.getResultTypeCount()];
        for (int i=0; i<_appearanceMap.getResultTypeCount(); i++) {
            legendPanels[i] = _appearanceMap.createLegendPanel(i);
            if(legendPanels[i] != null) {
                legendPanels[i].setName(_layer.getName());
                legendPanels[i].setVisible(_legendsVisible[i] && isVisible());
            }
        }
        return legendPanels;
    }

    /**
     * Called from invalidateView, so every repaint request replaces the whole legend panel array
     * and announces the new one.
     */
    protected void updateLegendPanels() {
        AbstractLegendPanel[] oldLegendPanels = _legendPanels;
        _legendPanels = createLegendPanels();
        _propertySupport.firePropertyChange(LEGEND_PANELS_PROPERTY,
            oldLegendPanels, _legendPanels);
    }

    public boolean canEditAppearance() {
        return true;
    }

    protected EditorPanel createAppearanceEditorPanel() {
        return new DatabaseLayerEditorPanel(this);
    }

    public boolean canEditInformation() {
        return true;
    }

    protected EditorPanel createInformationEditorPanel() {
        return new DatabaseLayerInformationEditorPanel(this);
    }

    /**
     * A layer without fields has nothing to tabulate; statistics and histograms use the same rule.
     */
    public boolean canShowTable() {
        return(_layer.getFieldCount() > 0);
    }

    /**
     * Only one layer table frame exists; a request while it is open just selects it. The confirm
     * dialog must return OK_OPTION to go on past the cell threshold.
     */
    public void showLayerTable(final Component component) {
        // Check if table already being displayed
        if(_tableFrame != null && !_tableFrame.isClosed()) {
            // Select existing table frame
            _tableFrame.select();
            return;
        }

        // Warn user for large tables
        if(_layer.getFieldCount() * _layer.getRecordCount() >=
                TABLE_WARNING_THRESHOLD.intValue() &&
                WindowManager.getInstance().showConfirmDialog(
                I18n.getString("layer.dialog.showlargetable.message",
                TABLE_WARNING_THRESHOLD),
                I18n.getString("layer.dialog.showlargetable.title"),
                WindowManager.OK_CANCEL_OPTION, WindowManager.QUESTION_MESSAGE) != WindowManager.OK_OPTION) {
            // Declining the large-table warning leaves no frame open and _tableFrame unchanged.
            return;
        }

        // Show table frame asynchronously
        SwingUtilities.invokeLater(new Runnable() {
            // Building the table is deferred to the Swing event queue, and the wait cursor is set
            // on the frame that holds the requesting component.
            public void run() {
                // Get the parent frame for the table frame and show wait cursor
                OpaqueFrame frameAncestor = WindowManager.getInstance().
                    getFrameAncestor(component);
                try {
                    frameAncestor.useWaitCursor();

                    // Create table frame
                    _tableFrame = WindowManager.getInstance().createFrame(
                        new DatabaseTablePanel(_layer,
                            DatabaseLayerView.this), "", true, true);
                    // This view observes the frame; when it closes, notifyFrameClosed clears
                    // _tableFrame so the next request builds a new table.
                    _tableFrame.addObserver(DatabaseLayerView.this);
                    registerAssociatedFrameWithTitle(_tableFrame,
                        I18n.getString("layer.dialog.table.title"));
                    WindowManager.getInstance().showFrame(_tableFrame,
                        frameAncestor);
                }
                finally {
                    // Restore cursor
                    frameAncestor.restoreCursor();
                }
            }
        });
    }

    /**
     * Same rule as the layer table; the selection is not consulted.
     */
    public boolean canShowTable(final Selection selection) {
        return(_layer.getFieldCount() > 0);
    }

    /**
     * Reuses a frame only if its content pane is a SelectionPanel, because statistics and
     * histogram frames share the same per-selection list. The size warning counts only the
     * selection's records; for example, 20 fields × 5,000 records = 100,000 triggers it.
     */
    public void showSelectionTable(final Selection selection,
            final Component component) {

        // Check if selection table already being displayed.
        List selectionFrames = (List)_selectionFrames.get(selection);
        if(selectionFrames != null) {
            for (int i=0; i<selectionFrames.size(); i++) {
                OpaqueFrame frame = (OpaqueFrame)selectionFrames.get(i);
                if(frame.getContentPane() instanceof SelectionPanel) {
                    // Select existing table frame
                    frame.select();
                    return;
                }
            }
        }

        // Warn user for large tables
        if(_layer.getFieldCount() * selection.getRecords().size() >=
                TABLE_WARNING_THRESHOLD.intValue() &&
                WindowManager.getInstance().showConfirmDialog(
                I18n.getString("layer.dialog.showlargetable.message",
                TABLE_WARNING_THRESHOLD),
                I18n.getString("layer.dialog.showlargetable.title"),
                WindowManager.OK_CANCEL_OPTION, WindowManager.QUESTION_MESSAGE) != WindowManager.OK_OPTION) {
            return;
        }

        // Show table frame asynchronously
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // Show wait cursor while creating frame
                    WindowManager.getInstance().useWaitCursor();

                    // Create and show selection table frame
                    OpaqueFrame frame = WindowManager.getInstance().
                        createFrame(new SelectionPanel(DatabaseLayerView.this,
                        selection), selection.getName(), true, true);
                    // Registered per selection so that deleting the selection closes this table
                    // too.
                    registerSelectionFrame(selection, frame);
                    WindowManager.getInstance().showFrame(frame,
                        WindowManager.getInstance().getFrameAncestor(component));
                }
                finally {
                    // Restore cursor
                    WindowManager.getInstance().restoreCursor();
                }
            }
        });
    }

    public boolean canShowStatistics() {
        return(_layer.getFieldCount() > 0);
    }

    /**
     * Opens a new frame on each call; unlike the table, existing statistics frames are not reused.
     */
    public void showLayerStatistics(Component component) {
        // Create and show statistics frame
        OpaqueFrame frame = WindowManager.getInstance().createFrame(
            new StatisticsPanel(_layer), "", true, true);
        registerAssociatedFrameWithTitle(frame,
            I18n.getString("layer.dialog.statistics.title"));
        WindowManager.getInstance().showFrame(frame,
            WindowManager.getInstance().getFrameAncestor(component));
    }

    public boolean canShowStatistics(Selection selection) {
        return(_layer.getFieldCount() > 0);
    }

    public void showSelectionStatistics(final Selection selection,
            final Component component) {

        // Create and show selection statistics frame
        OpaqueFrame frame = WindowManager.getInstance().createFrame(new
            StatisticsPanel(_layer, selection.getRecords()), I18n.getString(
            "selection.dialog.statistics.title", selection.getName()), true,
            true);
        // Tied to the selection so listStructureChanged closes it when the selection is deleted.
        registerSelectionFrame(selection, frame);
        WindowManager.getInstance().showFrame(frame,
            WindowManager.getInstance().getFrameAncestor(component));
    }

    public boolean canShowHistogram() {
        return(_layer.getFieldCount() > 0);
    }

    public void showLayerHistogram(Component component) {
        // Create and show histogram frame
        OpaqueFrame frame = WindowManager.getInstance().createFrame(
            new HistogramPanel(_layer), "", true, true);
        registerAssociatedFrameWithTitle(frame,
            I18n.getString("layer.dialog.histogram.title"));
        WindowManager.getInstance().showFrame(frame,
            WindowManager.getInstance().getFrameAncestor(component));
    }

    public boolean canShowHistogram(Selection selection) {
        return(_layer.getFieldCount() > 0);
    }

    public void showSelectionHistogram(Selection selection,
            Component component) {
        // Create and show histogram frame
        OpaqueFrame frame = WindowManager.getInstance().createFrame(new
            HistogramPanel(_layer, selection.getRecords()), I18n.getString(
            "selection.dialog.histogram.title", selection.getName()), true,
            true);
        // Same lifetime rule as the statistics frame: closed when its selection is removed.
        registerSelectionFrame(selection, frame);
        WindowManager.getInstance().showFrame(frame,
            WindowManager.getInstance().getFrameAncestor(component));
    }

    /**
     * Returns a new DatabaseLayerAppearance built from this view, which setAppearance can apply
     * later.
     */
    public LayerAppearance getAppearance() {
        return new DatabaseLayerAppearance(this);
    }

    /**
     * Legend flags are copied straight into the array without updating panels or firing events;
     * the following setters then fire their own events. The view receives a clone of the
     * appearance's map rather than the object held by the appearance. savedNotify runs last.
     */
    public void setAppearance(LayerAppearance appearance) {
        super.setAppearance(appearance);
        DatabaseLayerAppearance databaseLayerAppearance =
            (DatabaseLayerAppearance)appearance;
        for(int i = 0; i < _legendsVisible.length; i++) {
            _legendsVisible[i] = databaseLayerAppearance.isLegendVisible(i);
        }
        setSelectionsVisible(databaseLayerAppearance.areSelectionsVisible());
        setHighlightedSelection(databaseLayerAppearance.
            getHighlightedSelection());
        setHighlightMode(databaseLayerAppearance.getHighlightMode());
        setAppearanceMap((AppearanceMap)databaseLayerAppearance.
            getAppearanceMap().clone());
        savedNotify();
    }

    /**
     * Does nothing until legend panels have been created; each non-null panel is then given the
     * records under the point.
     */
    public void identify(Point2D model, ModelToPixelTransform pixelToModel,
            Projection screenToModel) {
        // Display hit records in the legend panels
        if(_legendPanels != null) {
            IntegerCollection hitRecords = getHitRecords(model, pixelToModel,
                screenToModel);
            for(int i = 0; i < _legendPanels.length; i++) {
                if(_legendPanels[i] != null) {
                    _legendPanels[i].displayRecords(hitRecords);
                }
            }
        }
    }

    /**
     * Keeps one popup per view. The first call builds an unsorted table of the hit records; later
     * calls replace its records instead. Bit 0 of event is passed as setRecords' second argument.
     */
    public void getInformation(Point2D model, ModelToPixelTransform pixelToModel,
            Projection screenToModel, int event) {
        // Get ID's of hit records
        IntegerCollection hitRecords = getHitRecords(model, pixelToModel,
            screenToModel);

        // Retrieve database table for popup frame
        DatabaseTablePanel contentPane = (DatabaseTablePanel)
            PopupFrameManager.getInstance().getPopupContentPane(this);
        // Options are set only when the table is created, so later popups keep the same
        // configuration.
        if(contentPane == null) {
            // Create a table for the popup frame
            contentPane = new DatabaseTablePanel(_layer, hitRecords,
                I18n.getString("layer.dialog.getinfo.title", this), this);
            contentPane.setKeepSorted(false);
            contentPane.setConvertAllToSelectionEnabled(true);
            contentPane.setKeepAllItemsEnabled(true);

            // Create the popup frame to hold the table
            PopupFrameManager.getInstance().createPopupFrame(this, contentPane,
                I18n.getString("layer.dialog.getinfo.title", this));
        }
        else {
            // Modify the existing table
            contentPane.setRecords(hitRecords, (event & 1) != 0);
        }

        // Show popup frame
        PopupFrameManager.getInstance().showPopupFrame(this);
    }

    /**
     * The highlighted selection is written as its index in the selection list, and legend flags as
     * one child per result type in order. The appearance map is written last under
     * "appearanceMap".
     */
    public Element marshal(Element element) {
        // Marshal super properties
        Element databaseLayerElement = super.marshal(element);

        // Marshal highlighted selection index, if one exists
        if (_highlightedSelection != null) {
            databaseLayerElement.addContent(JDOMUtils.createElement(
                "highlightedSelection", getSelections().
                indexOf(_highlightedSelection)));
        }

        // Marshal legends visible
        Element legendsVisibleElement = new Element("legendsVisible");
        for (int i=0; i<_legendsVisible.length; i++) {
            legendsVisibleElement.addContent(JDOMUtils.createElement(
                "legendVisible", _legendsVisible[i]));
        }
        databaseLayerElement.addContent(legendsVisibleElement);

        // Marshal highlight mode
        databaseLayerElement.addContent(_highlightMode.marshal(
            new Element("highlightMode")));

        // Marshal selections visible
        databaseLayerElement.addContent(JDOMUtils.createElement(
            "selectionsVisible", _selectionsVisible));

        // Marshal appearance maps
        databaseLayerElement.addContent(_appearanceMap.marshal(
            new Element("appearanceMap")));

        // Return marshalled DatabaseLayerView element
        return databaseLayerElement;
    }


    /**
     * Every child element is optional, and fields without one keep their current values. Legend
     * flags are read up to the shorter of the stored and current counts; for example, three stored
     * flags against two result types fill only the first two. The selections-visible flag and
     * _selectedSelection are assigned directly, so neither fires an event.
     */
    public void unmarshal(Element databaseLayerElement) {
        // Unmarshal super
        super.unmarshal(databaseLayerElement);

        // Unmarshal appearanceMap
        if (databaseLayerElement.getChild("appearanceMap") != null) {
            // The existing map is updated in place rather than replaced, so setAppearanceMap below
            // fires with a null old value.
            _appearanceMap.unmarshal(databaseLayerElement.
                getChild("appearanceMap"));
        }

        // Unmarshal selections visible
        if (databaseLayerElement.getChild("selectionsVisible") != null) {
            _selectionsVisible = JDOMUtils.getChildContentAsboolean(
                databaseLayerElement, "selectionsVisible", false);
        }

        // Unmarshal highlight mode
        if (databaseLayerElement.getChild("highlightMode") != null) {
            _highlightMode = SelectionHighlightMode.unmarshal(databaseLayerElement.
                getChild("highlightMode"));
        }

        // Unmarshal legends visible
        if (databaseLayerElement.getChild("legendsVisible") != null) {
            List legendsVisibleElements = databaseLayerElement.
                getChild("legendsVisible").getChildren();
            for (int i=0; i<legendsVisibleElements.size() &&
                i<_legendsVisible.length; i++) {
                _legendsVisible[i] = JDOMUtils.getContentAsboolean(
                    (Element)legendsVisibleElements.get(i), false);
            }
        }

        // Unmarshal index of highlighted selection
        Selection selection = null;
        if (databaseLayerElement.getChild("highlightedSelection") != null) {
            // A missing or unreadable index falls back to 0, the first selection in the list.
            selection = getSelections().getSelection(
                JDOMUtils.getChildContentAsint(databaseLayerElement,
                "highlightedSelection", 0));
        }
        setHighlightedSelection(selection);
        _selectedSelection = selection;

        // Update appearance map
        setAppearanceMap(_appearanceMap);
        savedNotify();
    }

    /**
     * Announces an empty legend panel array so listeners drop the panels. It then removes the
     * listeners added in the constructor, clone and setHighlightedSelection.
     */
    public void dispose() {
        // Close popup frame for this view
        PopupFrameManager.getInstance().closePopupFrame(this);

        // Dispose of legend panels
        _propertySupport.firePropertyChange(LEGEND_PANELS_PROPERTY,
            _legendPanels, new AbstractLegendPanel[0]);

        // Deregister with database layer and its selections
        _layer.removeDatabaseListener(this);
        _layer.getSelections().removeListStructureListener(this);

        // Deregister as listener to current selection
        if(_highlightedSelection != null) {
            _highlightedSelection.removePropertyChangeListener(this);
        }

        // Dispose of super
        super.dispose();
    }

    public SelectionList getSelections() {
        return _layer.getSelections();
    }

    public Selection getSelectedSelection() {
        return(_selectedSelection);
    }

    /**
     * _legendsVisible keeps each legend's own choice; panels are shown from the flags combined
     * with layer visibility. For example, flags {true, false}: hiding the layer shows {false,
     * false}, and showing it again restores {true, false}.
     */
    public void setVisible(boolean visible) {
        // Check if visibility of layer is being changed
        boolean oldVisible = isVisible();
        super.setVisible(visible);
        if(oldVisible != visible) {
            // Update visibility of legends
            boolean[] legendsVisible = new boolean[_legendsVisible.length];
            Arrays.fill(legendsVisible, false);
            for(int i = 0; i < _legendsVisible.length; i++) {
                legendsVisible[i] = _legendsVisible[i] && visible;
                if(_legendPanels != null && _legendPanels[i] != null) {
                    _legendPanels[i].setVisible(legendsVisible[i]);
                }
            }
            _propertySupport.firePropertyChange(LEGENDS_VISIBLE_PROPERTY,
                _legendsVisible, legendsVisible);
        }
    }

    /**
     * Every repaint request also rebuilds the legend panels, since they depend on the appearance
     * map.
     */
    public void invalidateView() {
        super.invalidateView();
        updateLegendPanels();
    }

    /**
     * The copy gets its own appearance map clone, legend panels, flag array and record set. It
     * starts with no table or selection frames and registers itself with the same layer, the
     * layer's selection list and any highlighted selection, which the copy shares with this view.
     */
    public Object clone() {
        DatabaseLayerView copy = (DatabaseLayerView)super.clone();
        copy._appearanceMap = (AppearanceMap)_appearanceMap.clone();
        copy._legendPanels = copy.createLegendPanels();
        copy._legendsVisible = _legendsVisible.clone();
        copy._selectedRecords = (NonnegativeIntegerSet)_selectedRecords.clone();
        copy._tableFrame = null;
        copy._selectionFrames = new HashMap();
        _layer.addDatabaseListener(copy);
        _layer.getSelections().addListStructureListener(copy);
        if(copy._highlightedSelection != null) {
            copy._highlightedSelection.addPropertyChangeListener(copy);
        }
        return copy;
    }

    // ********************************************************************//
    // Database, ListStructure and Property Change Listener Methods         //
    // ******************************************************************** //

    public void fieldsChanged(DatabaseEvent evt) {
    }

    /**
     * Event types INSERT and DELETE are record addition and removal; the set's limit follows the
     * new record count.
     */
    public void recordsChanged(DatabaseEvent evt) {
        // Records added or removed
        if(evt.getType() == DatabaseEvent.INSERT ||
                evt.getType() == DatabaseEvent.DELETE) {
            // Only the set's upper limit moves; other event types leave it untouched.
            _selectedRecords.setUpperLimit(_layer.getRecordCount());
        }
    }

    /**
     * INSERT is a selection added and DELETE a selection removed. A new selection is always
     * highlighted and selected, but is shown only when selections are enabled.
     */
    public void listStructureChanged(ListStructureEvent evt) {
        // Check if selection added
        if (evt.getType() == ListStructureEvent.INSERT) {
            // Get newly added selection
            Selection selection = _layer.getSelections().getSelection(
                evt.getIndex());

            // Automatically display and enable new selection
            setHighlightedSelection(selection);
            // The highlight is set first, so _highlightedSelection is already the new selection
            // when visibility changes below.
            setSelectedSelection(selection);
            // When selections are disabled, the new selection is still highlighted and selected
            // but nothing is made visible.
            if(_selectionsEnabled) {
                setSelectionsVisible(true);
                setVisible(true);
            }
        }

        // Check if selection removed
        else if (evt.getType() == ListStructureEvent.DELETE) {
            Selection selection = _layer.getSelections().getSelection(
                evt.getIndex());
            if(_selectedSelection != null && _selectedSelection.equals(
                    selection)) {
                setSelectedSelection(null);
            }
            if(_highlightedSelection != null && _highlightedSelection.equals(
                    selection)) {
                setHighlightedSelection(null);
            }
            // Any table, statistics or histogram frames opened for the removed selection are
            // closed.
            closeSelectionFrames(selection);
        }
    }

    /**
     * A closed frame is either the single layer table or one of the selection frames; this clears
     * the matching reference before the superclass handles the frame.
     */
    public void notifyFrameClosed(OpaqueFrame frame) {
        // Check if table frame being closed
        if (frame == _tableFrame) {
            _tableFrame = null;
        }
        else {
            selectionFrameClosed(frame);
        }

        // Notify super
        super.notifyFrameClosed(frame);
    }

    /**
     * "layerName" renames existing legend panels. "listedRecords" comes from the highlighted
     * selection, the one selection this view listens to, and rebuilds _selectedRecords before
     * repainting. All events are then passed to the superclass.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if(evt.getPropertyName().equals("layerName")) {
            if(_legendPanels != null) {
                String layerName = (String)evt.getNewValue();
                for(int i = 0; i < _legendPanels.length; i++) {
                    if(_legendPanels[i] != null) {
                        _legendPanels[i].setName(layerName);
                    }
                }
            }
        }
        else if (evt.getPropertyName().equals("listedRecords")) {
            _selectedRecords.clear();
            IntegerCollection records = _highlightedSelection.getRecords();
            for(int i = 0; i < records.size(); i++) {
                _selectedRecords.add(records.get(i));
            }
            invalidateView();
        }
        super.propertyChange(evt);
    }

    /**
     * Runs getContainedRecords for a polygon with the worker's own status, so the progress dialog
     * tracks the search; its result is what workerComplete reads.
     */
    private class InteractiveSelectionWorker extends ThreadedWorker {

        private final Polygon _poly;
        private final ModelToPixelTransform _transform;
        private final Projection _projection;

        public InteractiveSelectionWorker(Polygon poly,
            ModelToPixelTransform transform, Projection projection) {

            _poly = poly;
            _transform = transform;
            _projection = projection;
        }

        public Object construct() throws InterruptedException {
            // Find all records contained by polygon
            return getContainedRecords(_poly, _transform, _projection,
                getStatus());
        }
    }
}
