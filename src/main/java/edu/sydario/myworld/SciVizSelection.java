package edu.sydario.myworld;

import edu.sydario.myworld.file.DataFile;
import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.util.MyArrayList;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * A <code>Transferable</code> object that is used for transferring selections
 * of data files from SciViz.
 */
public final class SciVizSelection
  implements Transferable {

  // PUBLIC STATIC INSTANCE VARIABLES ------------------------------------------
  /** The flavor for transferring a mapview file. */
  public static final DataFlavor MAPVIEW_FILE_FLAVOR =
    new DataFlavor(MapviewDataFile.class, "Mapview File");

  /** The flavor for transferring a layer data file. */
  public static final DataFlavor LAYER_FILE_FLAVOR =
    new DataFlavor(LayerDataFile.class, "Layer Data File");

  /** The flavor for transferring a field index. */
  public static final DataFlavor FIELD_INDEX_FLAVOR =
    new DataFlavor(Integer.class, "Field Index");

  /** The flavor for transferring a list index. */
  public static final DataFlavor LIST_INDEX_FLAVOR =
    new DataFlavor(ListIndex.class, "List ID");

  // PRIVATE INSTANCE VARIABLES ------------------------------------------------
  /** The file to present in a transfer operation. */
  private DataFile _file;

  /** The selcted field index, or null if no field is selected. */
  private Integer _fieldIndex;

  /** The identifier of the loaded list and its index within that list. */
  private ListIndex _listIndex;

  // CONSTRUCTORS --------------------------------------------------------------
  /**
   * Creates a new SciVizSelection containing the given data file.
   *
   * @param file the data file to present in this transfer.
   */
  public SciVizSelection(DataFile file) {
    // No field and no list index, so only the file flavor for this file's type is offered.
    this(file, null, null);
  }

  /**
   * Creates a new SciVizSelection containing the given data file.
   *
   * @param file the data file to present in this transfer.
   * @param fieldIndex the selected field of the data file, or null if there is
   *    no field selected.
   */
  public SciVizSelection(DataFile file, Integer fieldIndex) {
    this(file, fieldIndex, null);
  }

  /**
   * Creates a new SciVizSelection containing the given data file and an index
   * into a loaded list.
   *
   * @param file the data file to present in this transfer.
   * @param listID the identifier of the loaded list.
   * @param indexInList the index in the loaded list.
   */
  public SciVizSelection(DataFile file, int listID, int indexInList) {
    // The list-index form carries no field index.
    this(file, null, new ListIndex(listID, indexInList));
  }

  /**
   * Creates a new SciVizSelection containing the given data file and
   * optionally the selected field index.
   *
   * @param file the data file to present in this transfer.
   * @param fieldIndex the selected field of the data file, or null if there is
   *    no field selected.
   * @param listIndex the index in a loaded list to use in the transfer, or
   *    null if no index is given.
   */
  public SciVizSelection(DataFile file, Integer fieldIndex, ListIndex listIndex) {
    super();

    _file = file;
    _fieldIndex = fieldIndex;
    _listIndex = listIndex;
  }

  // OVERRIDDEN TRANSFERABLE INTERFACE PUBLIC METHODS --------------------------
  /**
   * Gets the data for the passed data flavor, if possible.
   */
  public Object getTransferData(DataFlavor flavor)
    throws IOException, UnsupportedFlavorException {

    // Both file flavors return the same file without checking its type; the type is checked only
    // in isDataFlavorSupported and getTransferDataFlavors.
    if (MAPVIEW_FILE_FLAVOR.equals(flavor) || LAYER_FILE_FLAVOR.equals(flavor)) {
      return _file;
    }
    else if (FIELD_INDEX_FLAVOR.equals(flavor)) {
      // Returns null when no field index was set, rather than throwing.
      return _fieldIndex;
    }
    else if (LIST_INDEX_FLAVOR.equals(flavor)) {
      return _listIndex;
    }
    else {
      throw new UnsupportedFlavorException(flavor);
    }
  }

  /**
   * Gets all the supported data flavors fo this selection.
   */
  public DataFlavor[] getTransferDataFlavors() {
    // At most four flavors apply. They are listed file first, then field index, then list index,
    // and agree with isDataFlavorSupported.
    List list = new MyArrayList(4);

    // A file of neither type, or null, offers no file flavor.
    if (_file instanceof MapviewDataFile) {
      list.add(MAPVIEW_FILE_FLAVOR);
    }

    if (_file instanceof LayerDataFile) {
      list.add(LAYER_FILE_FLAVOR);
    }

    if (_fieldIndex != null) {
      list.add(FIELD_INDEX_FLAVOR);
    }

    if (_listIndex != null) {
      list.add(LIST_INDEX_FLAVOR);
    }

    return (DataFlavor[])list.toArray(new DataFlavor[list.size()]);
  }

  /**
   * Determines if this transferable supports the specified data flavor.
   * If this transferable represents a mapview, and the given data flavor
   * is an <code>MAPVIEW_FILE_FLAVOR</code>, then this returns true.
   * If this transferable represents a layer, and the given data flavor
   * is a <code>LAYER_FILE_FLAVOR</code>, then this returns true.
   * The field index and list index flavors are supported when those values
   * are set.
   */
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    // Each flavor needs both an exact flavor match and the value it hands out.
    return (MAPVIEW_FILE_FLAVOR.equals(flavor) && _file instanceof MapviewDataFile)
      || (LAYER_FILE_FLAVOR.equals(flavor) && _file instanceof LayerDataFile)
      || (FIELD_INDEX_FLAVOR.equals(flavor) && _fieldIndex != null)
      || (LIST_INDEX_FLAVOR.equals(flavor) && _listIndex != null);
  }

  // STATIC INNER CLASSES ------------------------------------------------------
  /**
   * Used to index into a loaded list when transferring.  This is used to present
   * the index in a loaded array so that commands given by it can map to the
   * proper object in the loaded list.
   */
  public static final class ListIndex
    implements Serializable {

    // INSTANCE VARIABLES ------------------------------------------------------
    /**
     * The unique identifier of a loaded list for which the indexInList is valid.
     */
    private final int _listID;

    /**
     * The index into a loaded list that represents the item to be used.
     */
    private final int _indexInList;

    // CONSTRUCTORS ------------------------------------------------------------
    /**
     * Creates a listIndex for an item in a list.
     *
     * @param listID the identifier of the loaded list.
     * @param indexInList the index in that list of the item for which this is
     *   being used.
     */
    public ListIndex(int listID, int indexInList) {
      super();

      // Both values are final, so an instance never changes after it is handed to a transfer.
      // ListIndex is Serializable, matching the serialized-object MIME type of a flavor built from
      // its class.
      _listID = listID;
      _indexInList = indexInList;
    }


    // PUBLIC INSTANCE METHODS -------------------------------------------------
    /**
     * Gets the unique identifier of loaded list that is keyed by the
     * getIndexInList method.
     *
     * @return the identifier of a loaded list.
     */
    public int getListID() {
      return _listID;
    }

    /**
     * Gets the index in the loaded list for which the getListID method returns
     * an identifier that is used to map the object in that list.
     *
     * @return the index in the loaded list.
     */
    public int getIndexInList() {
      return _indexInList;
    }

    // OVERRIDDEN OBJECT PUBLIC METHODS ----------------------------------------
    /**
     * Determines if the passed object is the same as this listIndex.  This returns
     * true if the passed in object has the same listID and the same indexInList
     * as this listIndex.
     *
     * @param obj the object to compare against this listIndex.
     * @return true if the object is an equivalent list index, false otherwise.
     */
    public boolean equals(Object obj) {
      // Two list indexes are equal only when both the list identifier and the index match.
      return obj != null && obj instanceof ListIndex
        && ((ListIndex)obj)._listID == _listID
        && ((ListIndex)obj)._indexInList == _indexInList;
    }

    /**
     * Gets a <code>String</code> representation of this list index.  This will
     * be a string formatted as "listID:indexInList".
     *
     * @return the string format of this listIndex.
     */
    public String toString() {
      // For list 3 and index 7 this gives "3:7".
      return Integer.toString(_listID) + ":" + Integer.toString(_indexInList);
    }
  }
}
