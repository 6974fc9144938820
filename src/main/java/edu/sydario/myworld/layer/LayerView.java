package edu.sydario.myworld.layer;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.graphics.Graphic;
import edu.sydario.myworld.gui.EditorPanel;
import edu.sydario.myworld.gui.LayerInformationEditorPanel;
import edu.sydario.myworld.gui.LayerMetadataPanel;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.selection.SelectionList;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.UserCancelledException;
import edu.sydario.myworld.util.gui.EmptyIcon;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.math.GeometryUtils;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.OpaqueFrameObserver;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

/**
 * The graphical representation of a layer. Each view object is bound to a
 * particular layer object, which contains its data or acts as a data broker.
 * 
 * A view manages graphical elements: it has a transform, a projection, a
 * rendering method, and selection state. A LayerContainer manages the layer
 * views that are drawn in it.
 * 
 * Subclasses of LayerView must override {@link #getGraphics(Rectangle2D)},
 * {@link #identify(Point2D, ModelToPixelTransform, Projection)},
 * and {@link #getInformation(Point2D, ModelToPixelTransform, Projection, int)}.
 * Subclasses may optionally override {@link #paint(Graphics2D, Rectangle2D)} as
 * well.
 */
public abstract class LayerView
implements Cloneable, OpaqueFrameObserver, PropertyChangeListener {

    /** The property name for dispatching visibility change notifications. */
    public static final String VISIBLE_PROPERTY = "isVisible";

    /** The property name for dispatching selection change notifications. */
    public static final String SELECTED_PROPERTY = "isSelected";

    /** The property name for dispatching working change notifications. */
    public static final String WORKING_PROPERTY = "isWorking";

    /** The property name for dispatching scale-visibility change notification */
    public static final String HIDDEN_AT_CURRENT_SCALE_PROPERTY =
        "hiddenAtCurrentScale";
    
    /**
     * Inner class for updating the name of a layer in the titlebar of a window
     * when the layer name changes.
     */
    private static final class LayerFrameNameListener
    implements
        OpaqueFrameObserver,
        PropertyChangeListener {
        private final Layer _layer;
        private final OpaqueFrame _frame;
        private final String _namePattern;

        public LayerFrameNameListener(
            final Layer layer,
            final OpaqueFrame frame,
            final String namePattern) {
            super();
            _layer = layer;
            _frame = frame;
            _namePattern = namePattern;
            // Sets the title at once, so the frame shows the current layer name before any rename
            // event arrives.
            _frame.setTitle(I18n.format(_namePattern, _layer.getName(), null));
        }

        /*
         * (non-Javadoc)
         * 
         * @see edu.sydario.myworld.util.window.OpaqueFrameObserver#allowFrameClosing(edu.sydario.myworld.util.window.OpaqueFrame)
         */
        public boolean allowFrameClosing(final OpaqueFrame frame) {
            return true;
        }

        /*
         * (non-Javadoc)
         * 
         * @see edu.sydario.myworld.util.window.OpaqueFrameObserver#notifyFrameClosed(edu.sydario.myworld.util.window.OpaqueFrame)
         */
        public void notifyFrameClosed(final OpaqueFrame frame) {
            // Unhooks from the layer when the frame closes. Otherwise the layer keeps this
            // listener, and with it the closed frame, reachable and keeps retitling it.
            _layer.removePropertyChangeListener(this);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        public void propertyChange(final PropertyChangeEvent event) {
            // Only renames change the title. Every other layer property event is ignored here.
            if (event.getPropertyName().equals("layerName")) {
                _frame.setTitle(I18n.format(
                    _namePattern,
                    event.getNewValue(),
                    null));
            }
        }
    }

    /** The dimensions of the standard icon for a MyWorld layer. */
    protected static final Dimension ICON_SIZE = new Dimension(16, 16);

    /** The list of colors to use for layer selection. */
    private static final Color[] SELECTION_COLORS = new Color[] {
        new Color(255, 102, 102),
        new Color(102, 255, 255),
        new Color(102, 255, 102),
        new Color(102, 102, 255),
        new Color(255, 102, 255),
        new Color(255, 204, 102),
        new Color(204, 255, 102),
        new Color(102, 255, 204),
        new Color(102, 204, 255),
        new Color(204, 102, 255),
        new Color(255, 111, 207)};

    /** The next selection color to use, as an index into SELECTION_COLORS. */
    private static int nextColor = 0;

    /** The layer that is being viewed. */
    private Layer _layer;

    /** The object responsible for editing the layer, or null if not editing. */
    private LayerEditor _editor;

    /** The container through which the layer is being viewed. */
    private LayerContainer _container;

    /** true if this view is visible at all, false otherwise. */
    private boolean _isVisible;

    /** true if this view is hidden at the current scale. */
    private boolean _hiddenAtCurrentScale;

    /** true if this view is selected now, false otherwise. */
    private boolean _isSelected;

    /** true if this view has been disposed. */
    private boolean _isDisposed;

    /**
     * The bounds of this view in its renderer's projection. Updated when the
     * layer is painted.
     */
    private Rectangle2D _projectedBounds;

    /** Number of modifications to the view since it was last saved. */
    private int _modCount;

    /** true if the view can be saved even when locked, false otherwise. */
    private boolean _allowSaveIfLocked;

    /**
     * The frames that are associated with this layer, e.g. layer metadata and
     * appearance editing frames.
     */
    private List _associatedFrames;

    /**
     * The window for showing layer metadata, if it is open, null otherwise.
     */
    protected OpaqueFrame _metadataFrame;

    /**
     * The window for editing layer appearance, if it is open, null otherwise.
     */
    protected OpaqueFrame _editAppearanceFrame;

    /**
     * The window for editing layer information, if it is open, null otherwise.
     */
    protected OpaqueFrame _editInformationFrame;

    /** The number of layer work tasks currently executing for this layer. */
    private int _taskInProgressCount;

    /** The color for selecting this layer. */
    private Color _selectionColor;

    /** true if this view is being actively highlighted, false otherwise. */
    private boolean _highlight;

    /**
     * The change support for this view, for dispatching notifications when
     * the view changes.
     */
    protected ChangeSupport _changeSupport;

    /**
     * The property change support for this view, for dispatching notifications
     * when properties such as visibility change.
     */
    protected PropertyChangeSupport _propertySupport;

    /**
     * The current graphical representation of the layer. To be modified only via
     * getGraphics() or {@link #invalidateView()} to ensure graphical integrity.
     */
    protected Graphic[] _graphics;

    // Lifecycle

    /**
     * Creates a new LayerView for a layer.
     * 
     * @param layer
     *  The layer that will be viewed.
     */
    public LayerView(final Layer layer) {
        super();
        _layer = layer;
        _editor = null;
        _container = null;
        _isVisible = true;
        _isSelected = false;
        _isDisposed = false;
        _projectedBounds = null;
        _modCount = 0;
        _allowSaveIfLocked = false;
        _associatedFrames = new MyArrayList(3);
        _metadataFrame = null;
        _editAppearanceFrame = null;
        _editInformationFrame = null;
        _taskInProgressCount = 0;
        _hiddenAtCurrentScale = false;
        // Colors are handed out round-robin from a counter shared by every view. With 11 colors,
        // the 12th view created reuses the first view's color. For example, when nextColor is 10
        // this view gets index 10 and the counter wraps to 0.
        _selectionColor = SELECTION_COLORS[nextColor];
        nextColor = (nextColor + 1) % SELECTION_COLORS.length;
        _highlight = false;
        _changeSupport = new ChangeSupport(this);
        _propertySupport = new PropertyChangeSupport(this);
        _graphics = null;

        // receive updates when the layer changes, so that the view
        // can track any changes in the layer that may impact it
        _layer.addPropertyChangeListener(this);

        // inform the layer of this view
        _layer.viewCreated(this);
    }

    // Abstract rendering, information, and identification
    // per-implementation
    /**
     * Identifies the features of this view at a given point in the current
     * projection.
     * 
     * @param mouse
     *  The current mouse position in pixels.
     * @param transform
     *  The model-to-pixel transform of the current view.
     * @param projection
     *  The current layer projection.
     */
    public abstract void identify(
        final Point2D mouse,
        final ModelToPixelTransform transform,
        final Projection projection);

    /**
     * Provides any information available at the given mouse location in the
     * current projection.
     * 
     * @param mouse
     *  The current mouse position, in pixels.
     * @param transform
     *  The model-to-pixel transform of the current view.
     * @param projection
     *  The current layer projection.
     * @param mods
     *  The mouse event modifiers.
     */
    public abstract void getInformation(
        Point2D mouse,
        final ModelToPixelTransform transform,
        final Projection projection,
        final int mods);

    /**
     * Get the graphics making up the view.
     * 
     * @param clip
     *  The clipping bounds for this view.
     * @return
     *  The graphics making up this view.
     * @throws InterruptedException
     *  if interrupted.
     */
    public abstract Graphic[] getGraphics(
        final Rectangle2D clip) throws InterruptedException;

    // Descriptive information

    /**
     * Return the name of this view, which is the string form of the layer.
     * 
     * @return
     *  The name of this layer view as a <code>String</code>.
     */
    public String toString() {
        return _layer.toString();
    }

    // Linkages to other objects

    /**
     * Returns the <code>Layer</code> model that is being viewed by this view.
     */
    public Layer getLayer() {
        return _layer;
    }

    /**
     * Returns the current editor for this view, if any.
     */
    public LayerEditor getEditor() {
        return _editor;
    }

    /**
     * Override this method to return true if the layer can be edited.
     */
    public boolean canEdit() {
        return false;
    }

    /**
     * Override this method when the layer can be edited to create the editor.
     */
    public LayerEditor createEditor(final LayerContainer container) {
        return null;
    }

    /**
     * Starts editing the <code>Layer</code> model using an editor specific to
     * this particular view. This method is not meant to be overridden by
     * subclasses; instead, override createEditor().
     * 
     * @param container
     *  The <code>LayerContainer</code> on which the editor will operate.
     */
    public void startEditing(final LayerContainer container) {
        // A second call while an editor exists does nothing, and the new container argument is
        // ignored. With the default createEditor() the editor stays null, but listeners are still
        // told of a change.
        if (_editor == null) {
            _editor = createEditor(container);
            _changeSupport.fireChange();
        }
    }

    /**
     * Stops editing the <code>Layer</code> model by disposing of the layer
     * editor, saving its changes first if requested.
     */
    public void stopEditing(final boolean save) {
        if (_editor != null) {
            if (save) {
                // Changes are saved before the editor is disposed, because they cannot be saved
                // afterwards.
                _editor.saveChanges();
            }
            _editor.dispose();
            _editor = null;
        }
    }

    /** Returns the layer container that is used to draw this layer. */
    public LayerContainer getContainer() {
        return _container;
    }

    /**
     * Sets the current layer container (the one that is drawing the layer). For
     * internal use only.
     */
    public void setContainer(final LayerContainer container) {
        // Stops listening to the old container before switching, so its events no longer reach
        // this view.
        if (_container != null) {
            _container.removePropertyChangeListener(this);
        }
        _container = container;
        // Cached bounds and graphics were computed for the old container's projection and
        // transform, so they are dropped and rebuilt on the next paint.
        _projectedBounds = null;
        _graphics = null;
        if (_container != null) {
            _container.addPropertyChangeListener(this);
        }
    }

    /**
     * Returns the <code>Projection</code> that is currently being used by the
     * layer container to project the layer, or null if none.
     */
    public Projection getProjection() {
        if (_container != null) {
            return _container.getProjection();
        }
        return null;
    }

    /**
     * Returns the <code>ModelToPixelTransform</code> that is currently used to
     * convert model coordinates to pixels, or null if none.
     */
    public ModelToPixelTransform getTransform() {
        if (_container != null) {
            return _container.getTransform();
        }
        return null;
    }

    /**
     * Returns an icon associated with the view. The method returns an empty
     * icon of size ICON_SIZE; override to return a different icon.
     */
    public Icon getIcon() {
        return new EmptyIcon(ICON_SIZE);
    }

    /**
     * Returns the bounding box of this view in its current projection, or an
     * empty rectangle if the bounds haven't been calculated yet.
     * 
     * @return
     *  The bounding box of this view in its current projection.
     */
    public Rectangle2D getProjectedBounds() {
        // A null value means the bounds are not computed yet, for example after invalidateView(),
        // setContainer(), or a paint with no graphics. Callers get the shared empty rectangle
        // rather than null.
        if (_projectedBounds == null) {
            return GeometryUtils.EMPTY_RECT;
        }
        return _projectedBounds;
    }

    /**
     * Returns the bounding box of a selection in this view. This method is
     * meant to be overridden by implementations that support selections.
     * 
     * @return
     *  The bounding box of the selection, in its current projection.
     */
    public Rectangle2D getProjectedBounds(Selection selection) {
        // by default, return an empty rectangle
        return GeometryUtils.EMPTY_RECT;
    }

    // Display state

    /**
     * Returns true if the view is visible, false otherwise.
     */
    public boolean isVisible() {
        return _isVisible;
    }

    /** Set to true to make the view visible, false to hide the view. */
    public void setVisible(final boolean visible) {
        final boolean oldVisible = _isVisible;
        // Fires only on a real change, so listeners never see an old value equal to the new one.
        if (visible != oldVisible) {
            _isVisible = visible;
            _propertySupport.firePropertyChange(
                VISIBLE_PROPERTY,
                Boolean.valueOf(oldVisible),
                Boolean.valueOf(_isVisible));
        }
    }

    /**
     * Returns true if the view is selected, false otherwise.
     * 
     * @return
     *  True if the view is selected, false otherwise.
     */
    public boolean isSelected() {
        return _isSelected;
    }

    /**
     * Sets the view selection state to true or false.
     * 
     * @param selected
     *  True if the view should be selected, false otherwise.
     */
    public void setSelected(final boolean selected) {
        final boolean oldSelected = _isSelected;
        if (selected != oldSelected) {
            _isSelected = selected;
            _propertySupport.firePropertyChange(
                SELECTED_PROPERTY,
                Boolean.valueOf(oldSelected),
                Boolean.valueOf(selected));
        }
    }

    /**
     * Allows enabling/disabling this view at given scale levels. If this view
     * is not configured to be displayed at the given scale, <code>
     * setHiddenAtCurrentScale(true)</code> is called.
     * 
     * @param scale
     *  The current scale.
     */
    public boolean displayAtScale(double scale) {
        // see if this layer should be displayed at this scale
        Number minimumScale = _layer.getMinimumScale();
        Number maximumScale = _layer.getMaximumScale();
        // Both limits are inclusive, and a null limit leaves that side open. With a minimum of
        // 1000 and a maximum of 50000, scale 500 is hidden, scales 1000 and 50000 are shown, and
        // 60000 is hidden.
        if (minimumScale != null && scale < minimumScale.doubleValue()) {
            setHiddenAtCurrentScale(true);
            return false;
        } else if (maximumScale != null && scale > maximumScale.doubleValue()) {
            setHiddenAtCurrentScale(true);
            return false;
        }
        setHiddenAtCurrentScale(false);
        return true;
    }

    /**
     * Returns a LayerAppearance object for the view, containing the
     * information necessary to recreate the appearance of the view at a later
     * time.
     * 
     * @return
     *  An LayerAppearance object for the view.
     */
    public LayerAppearance getAppearance() {
        return new LayerAppearance(this);
    }

    /**
     * Sets the view to the given appearance.
     * 
     * @param appearance
     *  An <code>LayerAppearance</code> object to set for the view.
     */
    public void setAppearance(final LayerAppearance appearance) {
        // At this level only visibility is restored. Subclasses with more appearance state extend
        // this.
        setVisible(appearance.isVisible());
    }

    /**
     * Returns true if the layer is working on one or more tasks.
     * 
     * @return
     *  True if the layer is working, false otherwise.
     */
    public boolean isWorking() {
        return _taskInProgressCount > 0;
    }

    /**
     * Notifies the layer that a new task has been initiated.
     */
    public void taskInitiated() {
        // Fires only on the change from 0 to 1, so overlapping tasks produce one working=true
        // event. Every taskInitiated() must be matched by exactly one taskCompleted().
        _taskInProgressCount++;
        if (_taskInProgressCount == 1) {
            _propertySupport.firePropertyChange(
                WORKING_PROPERTY,
                Boolean.FALSE,
                Boolean.TRUE);
        }
    }

    /**
     * Notifies the layer that a task has been completed.
     */
    public void taskCompleted() {
        // Fires only on the change from 1 to 0. The count is not clamped, so an unmatched
        // completion leaves it below zero and a later initiation will not reach 1 and fire.
        _taskInProgressCount--;
        if (_taskInProgressCount == 0) {
            _propertySupport.firePropertyChange(
                WORKING_PROPERTY,
                Boolean.TRUE,
                Boolean.FALSE);
        }
    }

    // Graphics / rendering

    /**
     * Clears the internal graphics and projected bounds so that they are
     * regenerated on the next render request, and notifies change listeners.
     * This method should be called when subclasses know that the graphics
     * making up the view have changed.
     */
    public synchronized void invalidateView() {
        // Synchronized on the view, the same lock paint() holds while calling getGraphics().
        // Clearing the cache therefore cannot interleave with rebuilding it.
        _projectedBounds = null;
        _graphics = null;
        _changeSupport.fireChange();
    }

    /**
     * Paints the view onto a graphics context. If the view is being edited,
     * the editor paints it; otherwise each graphic of the view is painted and
     * the projected bounds of the view are updated.
     * 
     * @param canvas
     *  The graphics context on which to draw the object.
     * @param clip
     *  The clip area for the graphics context.
     * @throws InterruptedException
     *  if interrupted
     */
    public void paint(final Graphics2D canvas, final Rectangle2D clip)
    throws InterruptedException {
        // While editing, the editor draws the layer, and the projected bounds are left unchanged.
        if (_editor != null) {
            _editor.paint(canvas, clip);
        } else {
            final ModelToPixelTransform transform = getTransform();
            // A view with no container has no transform and is not painted.
            if (transform != null) {
                Graphic[] graphics;
                Rectangle2D bounds;
                // Only fetching the graphics happens under the lock. Painting them runs outside
                // it, so a long paint does not block invalidateView().
                synchronized (this) {
                    graphics = getGraphics(clip);
                    bounds = null;
                }
                for (int i = 0; i < graphics.length; i++) {
                    final Graphic graphic = graphics[i];
                    graphic.paint(canvas, transform, clip);
                    // Bounds start at null and grow with each graphic. An empty graphics array
                    // leaves them null, which getProjectedBounds() reports as an empty rectangle.
                    bounds =
                        GeometryUtils
                            .addToBounds(bounds, graphic.getBounds());
                    // Checked after every graphic so a cancelled render stops early.
                    // Thread.interrupted() clears the flag, so the interruption is carried on by
                    // the exception instead.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                }
                // Stored only after every graphic has been painted. An interrupted paint keeps the
                // previous bounds.
                _projectedBounds = bounds;
            }
        }
    }

    // Modification tracking

    /**
     * Returns true if the layer or this view has unsaved changes.
     */
    public boolean needsSaving() {
        return _layer.needsSaving() || _modCount > 0;
    }

    /**
     * Records a modification of the view, notifying listeners if the
     * needs-saving state changes.
     * 
     * @see #needsSaving()
     */
    public void modifiedNotify() {
        // needsSaving() is sampled before and after the increment. The event fires only when this
        // modification makes a clean view and layer dirty; later modifications raise the count
        // silently. For example, count 0 with a clean layer goes from false to true and fires,
        // while count 1 to 2 does not.
        boolean savingBefore = needsSaving();
        ++_modCount;
        boolean savingAfter = needsSaving();
        if (savingBefore != savingAfter) {
            _propertySupport.firePropertyChange(
                "needsSaving",
                savingBefore,
                savingAfter);
        }
    }

    /**
     * Records that the view and its layer have been saved, notifying listeners
     * if the needs-saving state changes.
     * 
     * @see #needsSaving()
     * @see #modifiedNotify()
     */
    public void savedNotify() {
        // The event fires only when the view's own count was the sole reason for unsaved changes.
        // If the layer itself had unsaved changes, no event is fired from here.
        boolean hadChanges = _modCount > 0 && !_layer.needsSaving();
        // Cleared before the layer is notified, so needsSaving() reads false once both are reset.
        _modCount = 0;
        _layer.savedNotify();
        if (hadChanges) {
            _propertySupport.firePropertyChange(
                "needsSaving",
                Boolean.valueOf(hadChanges),
                Boolean.FALSE);
        }
    }
    
    /**
     * Returns true if this view is hidden at the current scale, false
     * otherwise.
     * 
     * @return
     *  True if this view is hidden at the current scale, false otherwise.
     */
    public boolean isHiddenAtCurrentScale() {
        return _hiddenAtCurrentScale;
    }
    
    /**
     * Sets whether or not this view is hidden at the current scale.
     * 
     * @param hidden
     *  True to make the view hidden at the current scale, false otherwise.
     */
    protected void setHiddenAtCurrentScale(final boolean hidden) {
        boolean oldHidden = _hiddenAtCurrentScale;
        if (hidden != oldHidden) {
            _hiddenAtCurrentScale = hidden;
            _propertySupport.firePropertyChange(
                HIDDEN_AT_CURRENT_SCALE_PROPERTY,
                Boolean.valueOf(oldHidden),
                Boolean.valueOf(hidden));
        }
    }

    // Marshalling

    /**
     * Marshals this view (including its layer) into a JDOM element and
     * returns it.
     */
    public Element marshal(final Element element) {

        // marshal out the layer data
        Element allViewsElement = _layer.marshal(element);

        // View attributes go onto the same element the layer returned. No separate child element
        // is created for the view.
        Element viewElement = allViewsElement; // parent element for view

        // save the visibility data
        JDOMUtils.setAttribute(viewElement, "isVisible", this.isVisible());

        // Returns the layer's element, which now also carries the view's visibility.
        return allViewsElement;
    }

    /**
     * Unmarshal the given JDOM Element. This method operates on this view
     * directly (without creating a new view).
     * 
     * @param element
     *  the JDOMElement containing the elements read from an XML file.
     */
    public void unmarshal(final Element element) {

        // unmarshal the layer data
        _layer.unmarshal(element);

        // Reads from the same element the layer used, matching marshal(). A missing attribute
        // leaves the view visible.
        Element viewElement = element;

        // restore the visibility information
        setVisible(JDOMUtils.getAttributeAsboolean(
            viewElement,
            "isVisible",
            true));

        // the freshly loaded state counts as saved
        savedNotify();
    }

    // View operations

    /**
     * Saves the layer with a new filename and switches the layer to the new
     * file.
     * 
     * @throws UserCancelledException
     */
    public void doSaveAs() throws UserCancelledException {
        // Captured before anything changes, so the locked state can be restored after the file
        // switch whether the save succeeds or fails.
        boolean locked = _layer.isLocked();

        // format menu
        JComboBox formatMenu =
            new MyJComboBox(LayerFactory.getOutputMethods(this));

        // create the accessory dialog for the format menu
        AbstractFileManager.Accessory accessory =
            new AbstractFileManager.Accessory(JFileChooser.SAVE_DIALOG) {
                // Queried from the menu each time it is called, so the chooser sees the extension
                // of the currently selected format.
                public String getFileExtension() {
                    return ((LayerOutputMethod) formatMenu.getSelectedItem())
                        .getFileExtension();
                }

            };
        Box formatBox = new Box(BoxLayout.LINE_AXIS);
        formatBox.add(new JLabel(I18n.getString(
            "layer.dialog.saveas.label.savemethod")));
        formatBox.add(Box.createRigidArea(new Dimension(6, 0)));
        formatBox.add(formatMenu);
        formatBox.add(Box.createHorizontalGlue());
        accessory.add(formatBox);

        accessory.add(ComponentUtils.createVerticalSuperGlue());
        accessory.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        // get the new file from the user
        File newFile =
            AbstractFileManager.getInstance().getNewFile(
                I18n.getString("layer.dialog.saveas.title"),
                I18n.getString("dialog.save.untitledfilename"),
                accessory);
        // Read after the chooser closes, so this is the user's final format choice.
        LayerOutputMethod format =
            (LayerOutputMethod) formatMenu.getSelectedItem();

        // switch to the new file (save the original input file, in case an
        // exception occurs)
        if (newFile != null) {
            // Kept so the layer can be reopened from its previous file if writing the new one
            // fails.
            LayerDataFile originalFile = _layer.getInputMethod().getFile();
            try {
                ((MyWorldWindowManager) WindowManager.getInstance())
                    .validate(_layer);

                // Order matters: the new file is written first, then the old input is closed, then
                // the layer reads from the new file. The layer is then marked as no longer in the
                // map view, since it now has a file of its own.
                format.setOutputFile((LayerDataFile) DataFileIndex
                    .getDataFile(newFile));
                format.saveLayer(this, true);
                _layer.getInputMethod().close();
                _layer.setInputMethod(format.getInputMethod());
                _layer.setInMapview(false);
            } catch (IOException e) {
                // report the error
                ErrorReporter.getInstance().reportFileWriteException(
                    I18n.getString("error.action.writing.layer"),
                    newFile,
                    e);
                // Reopens the previous file. A failure to reopen is swallowed, so only the write
                // error is reported.
                if (originalFile != null) {
                    try {
                        _layer.setInputMethod(originalFile.getInputMethod());
                    } catch (IOException e2) {
                        // we tried...
                    }
                }
            }
            // restore the original locked state of the layer
            _layer.setLocked(locked);
        } else {
            // A null file means the chooser was cancelled. Callers such as doSave() and the lock
            // prompt use this exception to stop.
            throw new UserCancelledException();
        }
    }

    /**
     * Save changes to the layer back to the file that they came from. If the
     * layer is locked, is in a map view, has no usable output method, or comes
     * from a temporary file, it will be saved with a new filename (as if
     * doSaveAs() has been called).
     * 
     * @throws UserCancelledException
     * @see #needsSaving()
     */
    public void doSave() throws UserCancelledException {
        // Any of these conditions redirects to a save-as. A locked layer is saved in place only
        // while propertyChange() has set _allowSaveIfLocked during the save-before-locking prompt.
        if (_layer.isLocked() && !_allowSaveIfLocked) {
            // if the layer is locked, do a save as instead
            doSaveAs();
        } else if (_layer.inMapview()) {
            // if the layer is in the map view, prompt for a file name
            doSaveAs();
        } else if (!_layer.getInputMethod().hasOutputMethod()) {
            // if there is no output method, do a save as as well
            doSaveAs();
        } else if (_layer.getInputMethod().getFile().isTemporary()) {
            // if the file is temporary, prompt for a save as
            doSaveAs();
        } else {
            // save to the specified file
            LayerOutputMethod method =
                _layer.getInputMethod().getOutputMethod();
            // A format that cannot save this view also falls back to a save-as.
            if (method == null || !method.canSave(this)) {
                // prompt the user for a new file to save to
                doSaveAs();
            } else {
                // save the layer and switch the stream to the new save file
                LayerDataFile originalFile =
                    _layer.getInputMethod().getFile();

                ((MyWorldWindowManager) WindowManager.getInstance())
                    .validate(_layer);

                try {
                    // close the input stream so the output stream can read the
                    // data in from the same file (if need be)
                    _layer.getInputMethod().close();
                    // The layer is written only after its input is closed, and it then reads back
                    // from the file just written.
                    method.saveLayer(this, true);
                    _layer.setInputMethod(method.getInputMethod());
                } catch (IOException e) {
                    // report the error
                    ErrorReporter.getInstance().reportFileWriteException(
                        I18n.getString("error.action.writing.layer"),
                        _layer.getInputMethod().getFile(),
                        e);
                    // Same rollback as in doSaveAs(): the original file is reopened, and any error
                    // while reopening is ignored.
                    if (originalFile != null) {
                        try {
                            _layer
                                .setInputMethod(originalFile.getInputMethod());
                        } catch (IOException e2) {
                            // we tried...
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers a frame that is associated with the layer, e.g. its editor
     * frame.
     */
    public void registerAssociatedFrame(final OpaqueFrame frame) {
        // Observing the frame lets notifyFrameClosed() drop it from the list and clear the
        // matching frame field.
        _associatedFrames.add(frame);
        frame.addObserver(this);
    }

    /**
     * Registers a frame that is associated with the layer, e.g. its editor
     * frame, and keeps the title of the window in sync with the name of the
     * layer.
     * 
     * @param frame
     *  An additional window associated with this layer.
     * @param namePattern
     *  The title format to use for the frame, filled in with the layer's name.
     */
    public void registerAssociatedFrameWithTitle(
        final OpaqueFrame frame,
        final String namePattern) {
        registerAssociatedFrame(frame);
        // The listener sets the initial title itself, then tracks both the frame and the layer. It
        // detaches from the layer when the frame closes.
        final LayerFrameNameListener listener =
            new LayerFrameNameListener(_layer, frame, namePattern);
        frame.addObserver(listener);
        _layer.addPropertyChangeListener(listener);
    }

    /**
     * Returns true if the view has been disposed.
     */
    public boolean isDisposed() {
        return _isDisposed;
    }

    /**
     * Destroys this layer view, closing its associated frames and detaching it
     * from its container and layer.
     */
    public void dispose() {
        // dispose of this view's frames
        for (final Iterator iterator = _associatedFrames.iterator(); iterator
            .hasNext();) {
            // The view stops observing the frame before closing it. Otherwise notifyFrameClosed()
            // would remove the frame from the list during this iteration; the iterator removes it
            // instead.
            final OpaqueFrame frame = (OpaqueFrame) iterator.next();
            frame.removeObserver(this);
            frame.close();
            iterator.remove();
        }

        // remove from the container
        if (_container != null) {
            // The container reference is cleared too, so getTransform() returns null and paint()
            // draws nothing afterwards.
            _container.removePropertyChangeListener(this);
            _container = null;
        }

        // and from the layer
        _layer.removePropertyChangeListener(this);
        // Paired with viewCreated() from the constructor or clone().
        _layer.viewDisposed(this);

        // mark as disposed
        _isDisposed = true;
    }

    /**
     * Return the selection color for this view. Colors are assigned to views
     * in turn from a fixed list.
     * 
     * @return
     *  The color specified for this object.
     */
    public Color getSelectionColor() {
        return _selectionColor;
    }

    /**
     * Check if this layer view should be highlighted.
     * 
     * @return
     *  True if this view is highlighted, false otherwise (the default is
     *  false).
     */
    public boolean getHighlight() {
        return _highlight;
    }

    /**
     * Set this view's highlight state.
     * 
     * @param highlight
     *  Turn highlighting on (true) or off (false).
     */
    public void setHighlight(final boolean highlight) {
        final boolean oldHighlight = _highlight;
        if (highlight != oldHighlight) {
            _highlight = highlight;
            _propertySupport.firePropertyChange(
                "highlight",
                oldHighlight,
                highlight);
        }
    }

    /**
     * Adds a change listener that will be notified when the view changes.
     * 
     * @param listener
     *  A change listener to be notified on changes.
     */
    public void addChangeListener(final ChangeListener listener) {
        _changeSupport.addListener(listener);
    }

    /**
     * Removes a change listener from this view.
     * 
     * @param listener
     *  A change listener that should no longer be notified.
     */
    public void removeChangeListener(final ChangeListener listener) {
        _changeSupport.removeListener(listener);
    }

    /**
     * Adds a property change listener that will be notified when a bound
     * property of the view changes.
     * 
     * @param listener
     *  A property change listener to be notified on property changes.
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        _propertySupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a property change listener from this view.
     * 
     * @param listener
     *  A property change listener that should no longer be notified.
     */
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        _propertySupport.removePropertyChangeListener(listener);
    }

    /**
     * Return the selections in this view. Returns null by default; subclasses
     * that support selections should override this method.
     * 
     * @return
     *  The list of selections, if any, in this view.
     */
    public SelectionList getSelections() {
        return null;
    }

    /**
     * Return the currently selected selection. Returns null by default;
     * subclasses that support selections should override this method.
     * 
     * @return
     *  The selected selection, if any, in this view.
     */
    public Selection getSelectedSelection() {
        return null;
    }

    /**
     * Returns an indication of whether this view supports displaying layer
     * metadata. If true, implementations should be able to handle a call to
     * showLayerMetadata() safely.
     * 
     * @return
     *  True if the view can show layer metadata, false otherwise.
     */
    public boolean canShowMetadata() {
        return true;
    }

    /**
     * Shows the metadata for the layer in a window. If one is already being
     * shown, it is selected.
     * 
     * @param component
     *  The component whose frame is used as the parent of the metadata window.
     * @see #canShowMetadata()
     */
    public void showLayerMetadata(final Component component) {
        // A frame that is still referenced but already closed is replaced by a new one, not
        // selected.
        if (_metadataFrame != null && !_metadataFrame.isClosed()) {
            _metadataFrame.select();
        } else {
            // The null title from the metadata panel is filled in by
            // registerAssociatedFrameWithTitle() from the pattern and the layer name.
            _metadataFrame = LayerMetadataPanel.getMetadataFrame(_layer);
            registerAssociatedFrameWithTitle(
                _metadataFrame,
                I18n.getString("layer.dialog.metadata.title"));
            WindowManager.getInstance().showFrame(
                _metadataFrame,
                WindowManager.getInstance().getFrameAncestor(component));
        }
    }

    /**
     * Returns an indication of whether this view supports appearance editing.
     * If true, implementations should be able to handle a call to
     * editLayerAppearance() safely. Subclasses should override this method.
     * 
     * @return
     *  True if the view can edit its appearance, false otherwise.
     */
    public boolean canEditAppearance() {
        return false;
    }

    /**
     * Creates an EditorPanel for editing the appearance of the view, as used
     * by editLayerAppearance(). Returns null by default; subclasses that
     * support appearance editing override it.
     * 
     * @return
     *  The appearance editor panel, or null.
     */
    protected EditorPanel createAppearanceEditorPanel() {
        return null;
    }

    /**
     * Shows the appearance editor for the layer in a window. If one is already
     * being shown, it is selected.
     * 
     * @param component
     *  The component whose frame is used as the parent of the appearance
     *  window.
     * @see #canEditAppearance()
     */
    public void editLayerAppearance(final Component component) {
        if (_editAppearanceFrame != null && !_editAppearanceFrame.isClosed()) {
            _editAppearanceFrame.select();
        } else {
            // Callers are expected to check canEditAppearance() first. The default
            // createAppearanceEditorPanel() returns null.
            _editAppearanceFrame =
                WindowManager.getInstance().createFrame(
                    (JComponent) createAppearanceEditorPanel(),
                    "",
                    true,
                    true);
            _editAppearanceFrame.addObserver(this);
            registerAssociatedFrameWithTitle(
                _editAppearanceFrame,
                I18n.getString("layer.dialog.appearance.title"));
            WindowManager.getInstance().showFrame(
                _editAppearanceFrame,
                WindowManager.getInstance().getFrameAncestor(component));
        }
    }

    /**
     * Returns an indication of whether this view supports information editing.
     * If true, implementations should be able to handle a call to
     * editLayerInformation() safely.
     * 
     * @return
     *  True if the view can edit layer information, false otherwise.
     */
    public boolean canEditInformation() {
        return true;
    }

    /**
     * Creates an EditorPanel for editing the layer information, as used by
     * editLayerInformation().
     * 
     * @return
     *  A new LayerInformationEditorPanel for this view.
     */
    protected EditorPanel createInformationEditorPanel() {
        return new LayerInformationEditorPanel(this, true);
    }

    /**
     * Shows the information editor for the layer in a window. If one is
     * already being shown, it is selected.
     * 
     * @param component
     *  The component whose frame is used as the parent of the information
     *  window.
     * @see #canEditInformation()
     */
    public void editLayerInformation(final Component component) {
        if (_editInformationFrame != null
            && !_editInformationFrame.isClosed()) {
            _editInformationFrame.select();
        } else {
            // The default information panel always exists, which is why canEditInformation()
            // defaults to true.
            _editInformationFrame =
                WindowManager.getInstance().createFrame(
                    (JComponent) createInformationEditorPanel(),
                    "",
                    true,
                    true);
            _editInformationFrame.addObserver(this);
            registerAssociatedFrameWithTitle(
                _editInformationFrame,
                I18n.getString("layer.dialog.editinfo.title"));
            WindowManager.getInstance().showFrame(
                _editInformationFrame,
                WindowManager.getInstance().getFrameAncestor(component));
        }
    }

    /**
     * Returns an indication of whether this view supports displaying all the
     * layer's data in a table. Subclasses should override this method.
     * 
     * @return
     *  True if the view can show its layer data in a table, false otherwise.
     */
    public boolean canShowTable() {
        return false;
    }

    /**
     * Shows a table of all the layer data in the view. Does nothing by default.
     * Subclasses should override this method.
     * 
     * @param component
     *  The component from which the table will inherit its properties.
     */
    public void showLayerTable(final Component component) {
    }

    /**
     * Returns an indication of whether this view supports displaying a
     * selected set of the layer's data in a table. Subclasses should override
     * this method.
     * 
     * @param selection
     *  The selection to examine.
     * @return
     *  True if the view can show selected data in a table, false otherwise.
     */
    public boolean canShowTable(final Selection selection) {
        return false;
    }

    /**
     * Shows a table of the selected layer data in the view. Does nothing by
     * default. Subclasses should override this method.
     * 
     * @param selection
     *  The selection to show.
     * @param component
     *  The component from which the table will inherit properties.
     */
    public void showSelectionTable(final Selection selection,
        final Component component) {
    }

    /**
     * Returns an indication of whether this view supports generating
     * statistics for the layer data. Subclasses should override this method.
     * 
     * @return
     *  True if the view can show statistics for its layer data, false
     *  otherwise.
     */
    public boolean canShowStatistics() {
        return false;
    }

    /**
     * Shows statistics for all the layer data in the view. Does nothing by
     * default. Subclasses should override this method.
     * 
     * @param component
     *  The component from which the statistics window will inherit properties.
     */
    public void showLayerStatistics(final Component component) {
    }

    /**
     * Returns an indication of whether this view supports generating statistics
     * for a selection. Subclasses should override this method.
     * 
     * @param selection
     *  The selection to examine.
     * @return
     *  True if the view can show statistics for selected data, false otherwise.
     */
    public boolean canShowStatistics(final Selection selection) {
        return false;
    }

    /**
     * Shows statistics for the selected layer data in the view. Does nothing by
     * default. Subclasses should override this method.
     * 
     * @param selection
     *  The selection to show.
     * @param component
     *  The component from which the statistics window will inherit properties.
     */
    public void showSelectionStatistics(final Selection selection,
        final Component component) {
    }

    /**
     * Returns an indication of whether this view supports displaying
     * histograms of the layer's data. Subclasses should override this method.
     * 
     * @return
     *  True if the view can show a histogram of its layer data, false
     *  otherwise.
     */
    public boolean canShowHistogram() {
        return false;
    }

    /**
     * Shows histograms for all the layer data in the view. Does nothing by
     * default. Subclasses should override this method.
     * 
     * @param component
     *  The component from which the histogram window will inherit properties.
     */
    public void showLayerHistogram(final Component component) {
    }

    /**
     * Returns an indication of whether this view supports generating histograms
     * for a selection. Subclasses should override this method.
     * 
     * @param selection
     *  The selection to examine.
     * @return
     *  True if the view can show a selected histogram, false otherwise.
     */
    public boolean canShowHistogram(final Selection selection) {
        return false;
    }

    /**
     * Shows histograms for the selected layer data in the view. Does nothing by
     * default. Subclasses should override this method.
     * 
     * @param selection
     *  The selection for which the histogram will be drawn.
     * @param component
     *  The component from which the histogram window will inherit properties.
     */
    public void showSelectionHistogram(final Selection selection,
        final Component component) {
    }

    // Cloneable implementation

    /**
     * Creates and returns a different view of the same layer, with its own
     * editing, selection, frame and listener state.
     * 
     * @return
     *  A different view of the layer.
     */
    public Object clone() {
        // super.clone() copies the layer, visibility, scale state, modification count and
        // selection color. Only per-view state is reset below. The clone keeps the original's
        // color and does not advance nextColor.
        try {
            // get the new view
            final LayerView view = (LayerView) super.clone();
            view._editor = null;
            view._container = null;
            view._isSelected = false;
            view._projectedBounds = null;
            // New support objects are created so listeners of the original are not notified of the
            // clone's changes, and the reverse.
            view._propertySupport = new PropertyChangeSupport(view);
            view._associatedFrames = new MyArrayList(2);
            view._metadataFrame = null;
            view._editAppearanceFrame = null;
            view._editInformationFrame = null;
            view._taskInProgressCount = 0;
            view._highlight = false;
            view._changeSupport = new ChangeSupport(view);
            view._graphics = null;

            // the clone tracks layer changes just as a new view does
            _layer.addPropertyChangeListener(view);

            // done
            _layer.viewCreated(view);
            return view;

        } catch (final CloneNotSupportedException e) {
            // LayerView implements Cloneable, so super.clone() cannot throw here.
            final InternalError error = new InternalError(
                "this should never happen");
            error.initCause(e);
            throw error;
        }
    }

    // OpaqueFrameObserver implementation

    /*
     * (non-Javadoc)
     * 
     * @see edu.sydario.myworld.util.window.OpaqueFrameObserver#allowFrameClosing(edu.sydario.myworld.util.window.OpaqueFrame)
     */
    public boolean allowFrameClosing(final OpaqueFrame frame) {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see edu.sydario.myworld.util.window.OpaqueFrameObserver#notifyFrameClosed(edu.sydario.myworld.util.window.OpaqueFrame)
     */
    public void notifyFrameClosed(final OpaqueFrame frame) {
        // The matching field is cleared so the next show or edit call opens a fresh frame. A frame
        // fills at most one of these roles.
        if (frame == _editAppearanceFrame) {
            _editAppearanceFrame = null;
        } else if (frame == _editInformationFrame) {
            _editInformationFrame = null;
        } else if (frame == _metadataFrame) {
            _metadataFrame = null;
        }
        // The frame is removed from the list whatever its role.
        _associatedFrames.remove(frame);
    }

    // PropertyChangeListener implementation

    /**
     * Offers to save the layer when it becomes locked, invalidates the view
     * when the projection type changes, and forwards the layer's property
     * change events to this view's listeners.
     */
    public void propertyChange(final PropertyChangeEvent event) {
        // if the layer was locked, offer to save it first
        if (event.getPropertyName().equals("layerLocked")) {
            // Only locking triggers the prompt; unlocking does not. The new value must be a
            // Boolean.
            if (((Boolean) event.getNewValue()).booleanValue()) {
                if (WindowManager.getInstance().showConfirmDialog(
                    I18n.getString("layer.dialog.savebeforelocking.message"),
                    I18n.getString("dialog.title.confirmsavechanges"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                    try {
                        // Lets doSave() write to the existing file even though the layer already
                        // reports itself locked. The finally block resets the flag, so later saves
                        // of a locked layer go through save-as.
                        _allowSaveIfLocked = true;
                        doSave();
                    } catch (final UserCancelledException ignored) {
                        // If the user cancels the save, the lock event is not forwarded to this
                        // view's listeners. The flag is still reset.
                        return;
                    } finally {
                        _allowSaveIfLocked = false;
                    }
                }
            }
        } else if (event.getPropertyName().equals("projectionType")) {
            // The view listens to both its layer and its container, so a projection change from
            // either one clears the cached graphics.
            invalidateView();
        }

        // forward property change events
        if (event.getSource() == _layer) {
            // Only the layer's events are passed on. Container events are handled here but never
            // forwarded.
            _propertySupport.firePropertyChange(event);
        }
    }
}
