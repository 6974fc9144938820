package edu.sydario.myworld;

import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.event.ListStructureEvent;
import edu.sydario.myworld.event.ListStructureListener;
import edu.sydario.myworld.event.ListStructureSupport;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.file.mapview.IncludedFileList;
import edu.sydario.myworld.geom.CalculationMethod;
import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.graphics.Graphic;
import edu.sydario.myworld.layer.AbstractLayer;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.io.AbstractLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.NetworkIOException;
import edu.sydario.myworld.util.StructuredList;
import edu.sydario.myworld.util.window.WindowManager;
import edu.sydario.myworld.util.worker.WorkerStatus;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

/**
 * This class is a list of views of the layers in a <code>LayerList</code>.
 * It implements <code>StructuredList</code> so that when the
 * layers in this class change, this class sends an appropriate notification.
 * <p>
 * In this vein, this class is used in the management of the layers in order
 * to hide the additional management of layers that is necessary in SciViz.
 */
public final class LayerViewList
    implements ChangeListener, Cloneable,  ListStructureListener, PropertyChangeListener, StructuredList {

  // PUBLIC CONSTANTS ----------------------------------------------------------
  /**
   * The name of the "layers" xml element that holds the list of layers.
   */
  public static final String LAYERS_PROPERTY = "layers";  // xml string
  /**
   * The name of the "layer" xml element within a "layers" list.
   */
  public static final String LAYER_PROPERTY = "layer";  // xml string
  /**
   * The name of the "dataFile" attribute of the "layer" element of the "layers" list.
   */
  public static final String LAYER_DATA_FILE_PROPERTY = "dataFile";  // xml string
  /**
   * The name of the property for the calculation method.
   */
  public static final String CALCULATION_METHOD_PROPERTY  = "calculationMethod";  // xml string


  // INSTANCE VARIABLES --------------------------------------------------------
  /**
   * The layers that the views in this list show.
   */
  private LayerList _layers;

  /**
   * The list of views that correspond to the layers in _layers.
   */
  private MyArrayList _views;

  /**
   * Support for firing events that this list structure has changed.
   */
  private ListStructureSupport _listSupport;

  /**
   * Support for firing events when this list's state has changed.
   */
  private ChangeSupport _changeSupport;

  /**
   * A list which stores a unique list of the data files that are used when
   * creating this layer list.
   */
  private IncludedFileList _files;

  /**
   * A tour of this object's views, or null if no tour is set.
   */
  private Tour _tour;

  /**
   * The type of calculation to use for the geographic calculations.
   */
  private CalculationMethod _calculationMethod;

  /**
   * True while the selected layer is being changed, so that only one change
   * notification is sent.
   */
  private boolean _changingSelectedLayer;

  // CONSTRUCTORS --------------------------------------------------------------
  /**
   * Creates a LayerViewList containing all the layers in the given layer list.
   * This is used for creating new mapviews.
   *
   * @param layers the list of layers that contains the data to display with this
   *    view.
   */
  public LayerViewList(LayerList layers) {
    super();
    _layers = layers;
    _views = new MyArrayList();
    _listSupport = new ListStructureSupport(this);
    _changeSupport = new ChangeSupport(this);
    _files = new IncludedFileList();
    _files.addChangeListener(this);
    _tour = null;
    _calculationMethod = CalculationMethod.DEFAULT;
    // A list built from live layers has never been written to a map file, so it starts out needing
    // a save.
    _needsSaving = true;
    _changingSelectedLayer = false;

    // Views are built in layer order, so view i shows layer i of _layers.
    for (int i = 0; i < layers.getSize(); i++) {
      Layer layer = layers.getLayer(i);
      LayerView view = layer.createView();
      _views.add(view);
      view.addPropertyChangeListener(this);
      // Each new view takes its first state from the data its layer's input method carries.
      view.unmarshal(layer.getInputMethod().getMarshalledData());
    }

    // Registered only after the loop, so the views already match the layers one for one when the
    // first insert, delete or move event arrives.
    _layers.addListStructureListener(this);
  }

  /**
   * Creates a LayerViewList from the given input map file element and input
   * maplview data file list.
   *
   * @param mapviewElement the <code>Element</code> from the input map xml file
   *    that conatins the information for this object.
   * @param fileIndex the index of all data files in the current map file.  This
   *    is used along with the <code>mapviewElement</code> to initialize this
   *    object.
   * @param status the status to report the loading progress to.
   * @throws InterruptedException if the user interrupts the loading action.
   */
  public LayerViewList(Element mapviewElement, DataFileIndex fileIndex, WorkerStatus status)
    throws InterruptedException {
    super();

    _layers = new LayerList();
    _views = new MyArrayList();
    _listSupport = new ListStructureSupport(this);
    _changeSupport = new ChangeSupport(this);
    _files = new IncludedFileList();
    _files.addChangeListener(this);
    _tour = null;

    _calculationMethod =
      CalculationMethod.unmarshal(mapviewElement.getChild(CALCULATION_METHOD_PROPERTY));

    // A list read from a map file matches what was saved, so it starts clean.
    _needsSaving = false;

    // Create the layers...
    List layerList = JDOMUtils.getChildContentAsList(mapviewElement, LAYERS_PROPERTY);
    // One unit per layer element plus one for the selections pass, which is counted at the end.
    status.setTotalTaskLength(layerList.size() + 1);

    for (int i = 0; i < layerList.size(); i++) {
      Element layerElement = (Element) layerList.get(i);

      String fileName = layerElement.getAttributeValue(LAYER_DATA_FILE_PROPERTY);

      status.logMessage(I18n.getString("layerlist.message.loading", fileName));

      // First look in the mapview's file index for the datafile...
      LayerDataFile layerFile = (LayerDataFile)fileIndex.getFile(fileName);

      // A name missing from the mapview's own index falls back to the application-wide index.
      if (layerFile == null) {
        // If not found, then look in SciViz's main file index...
        layerFile = (LayerDataFile)SciViz.getInstance()
          .getDataFileIndex().getFile(layerElement.getAttributeValue(LAYER_DATA_FILE_PROPERTY));
      }

      Layer layer = null;
      LayerView layerView = null;

      try {
        // When the file is not found or does not exist, layer stays null and becomes a placeholder
        // below; a null from LayerFactory ends the same way.
        if (layerFile != null && layerFile.exists()) {
          // only create the layer if the file exists!
          // otherwise just go on to making a placeholder layer...
          layer = LayerFactory.getLayer(layerFile.getInputMethod());
        }

        if (layer == null) {
          // In case the file coulnd't be found, or in case it found was null,
          // create a placeholder...
          layer = new PlaceholderLayer(fileName);
        }

        // The calculation method was read from the map element before this loop, so every loaded
        // layer gets the same one.
        layer.setCalculationMethod(_calculationMethod);
        // Create the view of the layer...
        layerView = layer.createView();
        layerView.addPropertyChangeListener(this);
        // Unlike a newly built list, the view's state comes from the saved layer element rather
        // than from the input method's data.
        layerView.unmarshal(layerElement);

        // The structure listener is not registered yet, so this add is not mirrored by
        // listStructureChanged and the view is made by hand above.
        _layers.add(layer);
        _views.add(layerView);
      }
      catch (Exception e) {
        // Report the error, then replace the layer with a placehholder...
        ErrorReporter.getInstance().reportFileReadException(
          I18n.getString("error.action.reading.layer"),
          fileName,
          "the layer will be skipped and the remaining layers should " +
          "load normally. ",
          e
        );

        // A placeholder named after the missing file takes the failed layer's place.
        layer = new PlaceholderLayer(fileName);
        _layers.add(layer);

        // Create the view of the placeholder...
        layerView = layer.createView();
        layerView.addPropertyChangeListener(this);
        // The placeholder's view is not unmarshalled from layerElement.
        _views.add(layerView);
      }

      status.incrementCompletedLength();
    }

    // add selections, if possible...
    List list = JDOMUtils.getChildContentAsList(mapviewElement, "selections");
    Selection selection = null;
    LayerView layerView = null;

    for (int i = 0; i < list.size(); i++) {
      Element selectionsElement = (Element)list.get(i);
      // layerIndex defaults to 0 when the attribute is absent; an index past the last view makes
      // getView throw.
      int layerIndex = JDOMUtils.getAttributeAsint(selectionsElement, "layerIndex", 0);

      layerView = getView(layerIndex);
      // Only views whose getSelections() is non-null take the saved selection, and their layer is
      // cast to SelectionSource.
      if (layerView != null && layerView.getSelections() != null) {
        selection = new Selection((SelectionSource)layerView.getLayer(), selectionsElement);
        layerView.getSelections().add(selection);
      }
      else {
        // an error has occurred.  Either the layer that is supposed to have had
        // this data is missing for some reason, or it is not a genre of layer
        // that wants to handle selections...
        ErrorReporter.getInstance().reportMinorException("reading selections in old format",
          "layer " + layerView.toString() + " is not a type of layer that handles selections");
      }
    }

    status.incrementCompletedLength();
    // Registered last, as in the other constructor, so the adds above are not mirrored into a
    // second set of views.
    _layers.addListStructureListener(this);
  }


  // PUBLIC INSTANCE METHODS ---------------------------------------------------
  /**
   * Gets all the layers that this LayerViewList manages.
   *
   * @return the layers.
   */
  public LayerList getLayers() {
    return _layers;
  }

  /**
   * Returns the (index)th view in this list.  If the index is out of bounds,
   * an exception is thrown.
   *
   * @param index the index of the layer in this list.
   * @return the layer at thespecified position.
   */
  public LayerView getView(int index) {
    return ((LayerView)_views.get(index));
  }


  /**
   * Adds the specified data file as a layer at the specified index.  The layer
   * is created later on the event dispatch thread; errors while creating it
   * are reported rather than thrown.  If the file is already shown as a layer,
   * the field index is selected in that layer, or the user is asked whether to
   * add it again.
   *
   * @param index the index in the list to add the file.
   * @param dataFile the data file to add.
   * @param fieldIndex the index of the selected field in a database layer,
   *    or null if there is no current field selected.
   */
    public void add(final int index, final LayerDataFile dataFile, final Integer fieldIndex) {
        // Everything runs later on the event dispatch thread, so the layer is not yet in the list
        // when this method returns, and failures reach the user only through ErrorReporter.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // The finally block restores the cursor on every exit, including the early
                    // returns for a duplicate.
                    WindowManager.getInstance().useWaitCursor();
                    // A null or missing file is raised as an IOException, so it is reported
                    // through the serious-exception handler below.
                    if (dataFile == null || !dataFile.exists()) {
                        throw new FileNotFoundException("data file not found");
                    }

                    // Duplicates are found by comparing the data file with each layer's
                    // input-method file.
                    for (int i = 0; i < getSize(); i++) {
                        LayerView view = getView(i);
                        Layer layer = view.getLayer();
                        if (dataFile.equals(layer.getInputMethod().getFile())) {
                            // Giving a field index for a database layer that already shows the
                            // file only changes its selected field; no layer is added.
                            if (fieldIndex != null && view instanceof DatabaseLayerView) {
                                ((DatabaseLayerView)view).setSelectedFieldIndex(fieldIndex.intValue());
                                return;
                            }
                            // Cancelling stops the add. OK continues the scan, so each further
                            // view of the same file asks again.
                            if (WindowManager.getInstance().showConfirmDialog(
                                  I18n.getString("map.dialog.duplicatelayer.message", layer),
                                  I18n.getString("map.dialog.duplicatelayer.title"),
                                  JOptionPane.OK_CANCEL_OPTION,
                                  JOptionPane.PLAIN_MESSAGE
                                ) != JOptionPane.OK_OPTION) {
                                return;
                            }
                        }
                    }

                    LayerInputMethod li = dataFile.getInputMethod();
                    if (li == null) {
                        throw new IOException("unable to open layer file " + dataFile);
                    }
                    // A null layer from the factory adds nothing and reports nothing.
                    Layer layer = LayerFactory.getLayer(li);

                    if (layer != null) {
                        // Adding to _layers raises an insert event; listStructureChanged creates
                        // the view at the same index, which getView(index) below relies on.
                        _layers.add(index, layer);
                        if (fieldIndex != null) {
                            LayerView view = getView(index);
                            if (view instanceof DatabaseLayerView) {
                                ((DatabaseLayerView)view).setSelectedFieldIndex(fieldIndex.intValue());
                            }
                        }
                    }
                } catch (NetworkIOException ex) {
                    // Kept ahead of the IOException handler so network failures get the network
                    // report with their address.
                    ErrorReporter.getInstance().reportNetworkReadException(
                      I18n.getString("error.action.reading.layer"),
                      ex.getAddress(),
                      ex
                    );
                } catch (IOException ex) {
                    ErrorReporter.getInstance().reportSeriousException(I18n.getString("error.action.reading.layer"), ex);
                } finally {
                    WindowManager.getInstance().restoreCursor();
                }
            }
        });

    }

  /**
   * Gets the currently slected view, or null if no layer view is currently selected.
   *
   * @return the currently selected view.
   */
  public LayerView getSelectedView() {
    // Returns the first selected view; propertyChange deselects the others whenever a view reports
    // being selected.
    for (int i = 0; i < getSize(); i++) {
      LayerView view = getView(i);
      if (view.isSelected()) {
        return view;
      }
    }

    return null;
  }

  /**
   * Deselects all the layer views in this list.
   */
  public void deselectAll() {
    for (int i = 0; i < getSize(); i++) {
      getView(i).setSelected(false);
    }
  }

  /**
   * Helper to determine if this object is empty,
   * i.e. the list is empty (a size of 0) and the included files have no
   * unsaved changes.
   *
   * @return true if this object is empty, false otherwise.
   */
  public boolean isEmpty() {
    // Files with unsaved changes count as content, so a list with no layers but changed included
    // files is not empty.
    return getSize() == 0 && !_files.needsSaving();
  }

  /**
   * Whether this list itself has changes that need saving.
   */
  private boolean _needsSaving;

  /**
   * Determines whether this layer list needs saving.
   *
   * @return <code>true</code> true if this layer needs saving, otherwise <code>false</code>.
   */
  public boolean needsSaving() {
    // Any unsaved part (layers, included files, any view, or this list's own settings) makes the
    // whole list need saving; the checks stop at the first true.
    if (_layers.needsSaving()) {
      return true;
    }

    if (_files.needsSaving()) {
      return true;
    }

    for (int i = 0; i < getSize(); i++) {
      if (getView(i).needsSaving()) {
        return true;
      }
    }

    return _needsSaving;
  }

  /**
   * Informs the object that it has been saved.
   */
  public void savedNotify() {
    // Clears every part that needsSaving consults.
    _layers.savedNotify();
    _files.savedNotify();

    for (int i = 0; i < getSize(); i++) {
      getView(i).savedNotify();
    }

    _needsSaving = false;
  }

  /**
   * Marshals these LayerViews into the given element.  Note that the normal
    * rules for creating marshalled elements are violated here, because three
    * elements (one for layers, one for the calculation method, and one for
    * selections) get added directly to the "element".
    *
    * @param element the Element in which to put the marshalled data for writing
    * @param fileIndex a DataFileIndex object that is used to associate layer names with their data files
    * @return the input element (after its marshalled data has been added)
    * @throws java.io.IOException if there's an error marshalling the objects
    */
    public Element marshal(Element element, DataFileIndex fileIndex) throws IOException {
        // The layers element is attached only after every layer passes the checks, so an
        // IOException leaves element without it; layers are marked saved only after the loop.
        Element sub = new Element(LAYERS_PROPERTY);

        // Put the layer info into the "layers" element...
        for (int i = 0; i < this.getSize(); i++) {
            // Layer elements are written in view order; the loading constructor rebuilds layers in
            // that order and selections address views by that index.
            Layer layer = this.getView(i).getLayer();

            LayerDataFile file = layer.getInputMethod().getFile();
            if (file == null) {
                throw new IOException("layer " + layer + " not saved");
            }

            // The index name, not the file itself, is stored as the dataFile attribute and looked
            // up again when loading.
            String name = fileIndex.getName(file);
            if (!fileIndex.contains(name)) {
                throw new IOException("layer data file " + file + " is not in index");
            }

            Element ele = this.getView(i).marshal(new Element(LayerViewList.LAYER_PROPERTY));
            JDOMUtils.setAttribute(ele, LayerViewList.LAYER_DATA_FILE_PROPERTY, name);
            sub.addContent(ele);
        }

        for (int i = 0; i < this.getSize(); i++) {
            this.getView(i).getLayer().savedNotify();
        }

        element.addContent(sub);

        // Put the calculation method into the "calculationMethod" element...
        element.addContent(_calculationMethod.marshal(new Element(LayerViewList.CALCULATION_METHOD_PROPERTY)));

        // Write an empty "selections" element...
        element.addContent(new Element("selections"));

        return element;
    }

  /**
   * Adds a <code>ChangeListener</code> that is notified each time there is a
   * change to the state of this <code>LayerViewList</code> (such as field
   * selection).
   *
   * @param listener the listener to add.
   */
  public void addChangeListener(ChangeListener listener) {
    _changeSupport.addListener(listener);
  }

  /**
   * Removes a <code>ChangeListener</code> that is noifited when the state of
   * this <code>LayserViewList</code> changes.
   *
   * @param listener the listener ot remove.
   */
  public void removeChangeListener(ChangeListener listener) {
    _changeSupport.removeListener(listener);
  }

  /**
   * Gets the list of files used in building this layers list.
   *
   * @return the list data files used in this layer list.
   */
  public IncludedFileList getFiles() {
    return _files;
  }

  /**
   * Sets the list of files used in building this layers list.
   *
   * @param files the list data files used in this layer list.
   */
  public void setFiles(IncludedFileList files) {
    _files = files;
    _needsSaving = true;
  }

  /**
   * Gets this layer list's tour information.
   *
   * @return the tour information contained in this layer list.
   */
  public Tour getTour() {
    return _tour;
  }

  /**
   * Sets the tour of this layer list.
   *
   * @param tour the tour to set.
   */
  public void setTour(Tour tour) {
    _tour = tour;
    _needsSaving = true;
  }

  /**
   * Gets the type of calculation method to use for the geographic calculations.
   *
   * @return the calculation method used.
   */
  public CalculationMethod getCalculationMethod() {
    return _calculationMethod;
  }

  /**
   * Sets the new calcualtion method for the layers in this layers list.
   *
   * @param calculationMethod the new calculation method to use.
   */
  public void setCalculationMethod(CalculationMethod calculationMethod) {
    // An equal method changes nothing and leaves the saved state alone; otherwise every layer gets
    // the new method.
    if (!calculationMethod.equals(_calculationMethod)) {
      _calculationMethod = calculationMethod;

      for (int i = 0; i < getSize(); i++) {
        getView(i).getLayer().setCalculationMethod(_calculationMethod);
      }

      _needsSaving = true;
    }
  }

  /**
   * Clears and frees up any resources used by this layer view list.
   */
  public void dispose() {
    // Unhooked from _layers first, so no further layer events are mirrored into this list.
    _layers.removeListStructureListener(this);

    for (int i = getSize() - 1; i >= 0; i--) {
      LayerView view = getView(i);
      // The listener is removed before dispose, so events a view sends while disposing are not
      // handled here. Views stay in _views.
      view.removePropertyChangeListener(this);
      view.dispose();
    }
  }

  // OVERRIDDEN CHANGELISTENER PUBLIC METHODS ----------------------------------
  /**
   * This method is called whenever the files
   * in the IncludedFileList change.
   */
  public void stateChanged(ChangeEvent e) {
    // Compared by identity, so events from any list other than the current _files are ignored.
    if (e.getSource() == _files) {
      _needsSaving = true;
    }
  }

  // OVERRIDDEN OBJECT PUBLIC METHODS ------------------------------------------
  /**
   * Creates a clone of this LayerViewList.  The layer list is shared with the
   * clone, while each view is cloned and the clone gets its own listener
   * support.
   */
  public Object clone() {
    try {
      // The shallow copy shares _layers, _files, _tour and the calculation method with the
      // original; only the views and listener supports are replaced.
      LayerViewList list = (LayerViewList)super.clone();

      list._views = new MyArrayList(_views.size());
      for (int i = 0; i < getSize(); i++) {
        LayerView layerView = (LayerView)getView(i).clone();
        layerView.addPropertyChangeListener(list);
        // Cloned views report to the clone, not the original.
        list._views.add(layerView);
      }

      list._listSupport = new ListStructureSupport(list);
      list._changeSupport = new ChangeSupport(list);

      // The clone listens to the shared layer list too, so both lists keep their views in step
      // with it.
      _layers.addListStructureListener(list);

      return list;
    }
    catch (CloneNotSupportedException cnse) {
      // Cannot happen, since this class implements Cloneable.
      InternalError e = new InternalError("this should never happen");
      e.initCause(cnse);
      throw e;
    }
  }


  // OVERRIDDEN LISTSTRUCTURELISTENER PUBLIC METHODS ---------------------------
  /**
   * Notifies this LayerViewList that the underlying LayerList has changed.
   */
  public void listStructureChanged(ListStructureEvent e) {
    Layer layer = null;
    LayerView view = null;

    // Any other type value is ignored.
    switch (e.getType()) {
      case ListStructureEvent.INSERT:
        // The layer is already in _layers at this index, so the view goes in at the same index to
        // keep view i matched to layer i.
        layer = _layers.getLayer(e.getIndex());
        layer.setCalculationMethod(_calculationMethod);
        view = layer.createView();
        view.unmarshal(layer.getInputMethod().getMarshalledData());
        view.addPropertyChangeListener(this);
        _views.add(e.getIndex(), view);

        // Fired after the view is in place, so listeners can read it at that index.
        _listSupport.fireInsert(e.getIndex());
        break;

      case ListStructureEvent.DELETE:
        // Fired before removal, so listeners can still reach the view at this index.
        _listSupport.fireDelete(e.getIndex());

        view = getView(e.getIndex());
        // Deselected while this list still listens, so a selection change from the removed view
        // still reaches propertyChange.
        view.setSelected(false);
        view.removePropertyChangeListener(this);
        view.dispose();
        _views.remove(view);
        break;

      case ListStructureEvent.MOVE:
        // Only the order changes; no view is created or disposed.
        _views.moveElement(e.getIndex(), e.getNewIndex());
        _listSupport.fireMove(e.getIndex(), e.getNewIndex());
        break;
    }
  }


  // OVERRIDDEN PROPERTYCHANGELISTENER PUBLIC METHODS --------------------------
  /**
   * Receives notifications from the layer views in this list and passes
   * selection changes on to this list's change listeners.
   *
   * @param evt the event that has occurred.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    // Selecting one view deselects the others. With views A, B and C and B selected, selecting A
    // makes B send a false event; that nested call sees _changingSelectedLayer set and fires
    // nothing, and after the loop one change is fired for A.
    if (evt.getPropertyName().equals("isSelected")) {
      if (evt.getNewValue().equals(Boolean.TRUE)) {
        LayerView source = (LayerView)evt.getSource();

        // set _changingSelectedLayer (and unset on exit) in order to avoid
        // having multiple notifications for selection change...
        try {
          _changingSelectedLayer = true;

          // Deselect all the other layers if this one is selected...
          for (int i = 0; i < getSize(); i++) {
            LayerView view = getView(i);

            if (view != source) {
              view.setSelected(false);
            }
          }
        }
        finally {
          // Reset in finally so an exception while deselecting cannot leave later selection
          // changes silenced.
          _changingSelectedLayer = false;
        }
      }

      // fire a single change for the selection change
      if (!_changingSelectedLayer) {
        // Each deselection event outside a selection fires its own change, so deselectAll can fire
        // several.
        _changeSupport.fireChange();
      }
    }
    // Changes to a view's selected selection are passed on as well, without touching layer
    // selection.
    if (evt.getPropertyName().equals("selectedSelection")) {
      _changeSupport.fireChange();
    }
  }

  // edu.sydario.myworld.util.StructuredList INTERFACE METHODS ---------------------
  /**
   * Returns the length of the list.
   *
   * @return int the length of the list
   */
  public int getSize() {
    // Size comes from the views, which mirror the layers one for one.
    return _views.size();
  }

  /**
   * Returns the value at the specified index.
   *
   * @param index the requested index.
   */
  public Object getElementAt(int index) {
    return _views.get(index);
  }

  /**
   * Returns the index of the first occurrence of an object that matches the given object according to the equals method.
   *
   * @return the index of the list for the object
   */
  public int indexOf(Object element) {
    return _views.indexOf(element);
  }

  /**
   * Adds a <code>StructureListener</code>.  This object will receive an event
   * each time that this list's structure changes in some way.
   *
   * @param listener the listener to add.
   */
  public void addListStructureListener(ListStructureListener listener) {
    _listSupport.addListener(listener);
  }

  /**
   * Removes a <code>StructuredListener</code> from this list.
   *
   * @param listener the listener to remove.
   */
  public void removeListStructureListener(ListStructureListener listener) {
    _listSupport.removeListener(listener);
  }

  // STATIC INNER CLASSES ------------------------------------------------------
  /**
   * This class represents a layer that doesn't actually come from any actual
   * layer file.  This is used to create a placeholder when a view is loaded
   * from a saved map and its file cannot be found.
   */
  protected static final class PlaceholderLayer extends AbstractLayer {

    /**
     * Creates a new placeholder layer with the given name.
     *
     * @param fileName the name of the file that is missing.
     */
    public PlaceholderLayer(String fileName) {
      try {
        // The name-only input method is not expected to fail, so an IOException is turned into an
        // unchecked error.
        initialize(new PlaceholderLayerInputMethod(fileName));
      }
      catch (IOException e) {
        IllegalStateException ise = new IllegalStateException("this shouldn't happen");
        ise.initCause(e);
        throw ise;
      }
    }

    /**
     * Creates a PlaceholderLayerView for viewing this layer.
     *
     * @return the layer view for this data layer.
     */
    public LayerView createView() {
      return new PlaceholderLayerView(this);
    }
  }


  /**
   * The input method of a placeholder layer.  It only carries the name of the
   * missing file.
   */
  protected static final class PlaceholderLayerInputMethod extends AbstractLayerInputMethod {

    /**
     * Creates the placeholder object.  This forwards the given file name to the
     * super class.
     *
     * @param fileName  the name of the file that is missing.
     */
    public PlaceholderLayerInputMethod(String fileName) {
      // The layer's name is a localized message built around the missing file name.
      super(I18n.getString("layerlist.errorlayer.name", fileName));
    }
  }


  /**
   * The view of a placeholder layer.  This is used when a view is loaded from
   * a saved map and its file cannot be found.
   */
  protected static final class PlaceholderLayerView extends LayerView {

    /**
     * Creates a new placeholder layer view.
     *
     * @param layer the layer for which to create this view.
     */
    public PlaceholderLayerView(PlaceholderLayer layer) {
      super(layer);
    }

    /**
     * Since this layer view is just a placeholder for a layer that wasn't found,
     * there is no identification that can be done with this layer view.
     */
    public void identify(Point2D point, ModelToPixelTransform transform,
      Projection projection) {
    }

    /**
     * Since this layer view is just a placeholder for a layer that wasn't found,
     * there is no information that can be gotten from this view.
     */
    public void getInformation(Point2D point, ModelToPixelTransform transform,
      Projection projection, int pointCount) {
    }

    /**
     * Since this layer view is just a placeholder for a layer that wasn't found,
     * there are no graphics in this view.
     *
     * @return an empty array.
     */
    public Graphic[] getGraphics(Rectangle2D clip) {
      // An empty array, never null.
      return Graphic.NO_GRAPHICS;
    }
  }
}
