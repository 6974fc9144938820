/*
 * Keeps a name-sorted list of DataLibraryEntry objects and presents it to Swing both as a list
 * model and as a tree model. Each change to the entries fires list events and calls
 * fireTreeChanged, which rebuilds the whole node tree for the current list mode and tells tree
 * listeners the structure changed. In layer mode the tree shows entry nodes with displayed-field
 * children; in category mode it shows category folders that hold entry and field nodes. marshal
 * and unmarshal store the name, the list-mode index and each file's name in the application's data
 * file index. A modification counter drives the needs-saving property, and the path helpers map a
 * selected tree path back to its entry, file or field index.
 */
package edu.sydario.myworld;

import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.DataFile;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.NetworkIOException;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jdom.Element;

/**
 * A DataLibrary is a named list of data files.
 */
public class DataLibrary extends AbstractListModel implements TreeModel
{
    /**
     * Extension accepted by DATA_LIBRARY_FILE_FILTER below.
     */
    public static final transient String DATA_LIBRARY_FILE_EXTENSION = "dlb";
    public static final transient String DATA_LIBRARY_DOCTYPE = "DataLibrary";

    /**
     * Fires when the name of this library changes.
     */
    public static final transient String NAME_PROPERTY = "name";

    /**
     * Fires when the file of this library changes.
     */
    public static final transient String DATA_FILE_PROPERTY = "file";

    /**
     * Fires when the display mode changes.
     */
    public static final transient String LIST_MODE_PROPERTY = "listMode";

    /**
     * Fires when the source file of this library changes.
     */
    public static final transient String SOURCE_FILE_PROPERTY = "sourceFile";

    /**
     * Fires when the library starts or stops needing to be saved.
     */
    public static final transient String NEEDS_SAVING_PROPERTY
        = "needsSaving";

    //-------------------------------------------------------------------------

    private abstract class DataLibraryNode
    {
        /**
         * Label returned by toString, so it is the text the tree shows; getChild matches on it.
         */
        private String _name;
        /**
         * Created on the first addChild call; while it is null, getChildCount reports zero.
         */
        private List _children = null;

        //---------------------------------------------------------------------

        protected DataLibraryNode(String name)
        {
            _name = name;
        }

        //---------------------------------------------------------------------

        public abstract Icon getIcon(boolean leaf);

        //---------------------------------------------------------------------

        public void addChild(DataLibraryNode child)
        {
            if (_children == null)
                _children = new MyArrayList();
            _children.add(child);
        }

        public void removeAllChildren()
        {
            if (_children != null)
                _children.clear();
        }

        /**
         * Linear search that returns the first child whose label equals name, or null; computeTree
         * uses it in category mode to reuse one entry node inside a folder.
         */
        public DataLibraryNode getChild(String name)
        {
            if (_children != null)
            {
                for (int i=0; i < _children.size(); ++i)
                {
                    if (((DataLibraryNode)_children.get(i))._name.equals(name))
                        return (DataLibraryNode)_children.get(i);
                }
            }
            return null;
        }

        public String toString()
        {
            return _name;
        }

        //---------------------------------------------------------------------

        public int getChildCount()
        {
            return _children == null ? 0 : _children.size();
        }

        public DataLibraryNode getChildAt(int i)
        {
            return (DataLibraryNode)_children.get(i);
        }

        public int getIndex(Object child)
        {
            // Nodes do not override equals, so this finds the child by identity.
            return _children.indexOf(child);
        }
    }

    //-------------------------------------------------------------------------

    private class RootNode extends DataLibraryNode
    {
        /**
         * The root has an empty label and no icon; computeTree clears it and refills it on every
         * rebuild.
         */
        public RootNode()
        {
            super("");
        }

        public Icon getIcon(boolean leaf)
        {
            return null;
        }
    }

    //-------------------------------------------------------------------------

    private class EntryNode extends DataLibraryNode
    {
        private DataLibraryEntry _entry;

        public EntryNode(DataLibraryEntry entry)
        {
            this(entry, entry.getName());
        }

        /**
         * Lets FieldNode show a field's name while still pointing at the owning entry, so path
         * helpers treat field nodes as entry nodes too.
         */
        public EntryNode(DataLibraryEntry entry, String name)
        {
            super(name);
            _entry = entry;
        }

        public DataLibraryEntry getEntry()
        {
            return _entry;
        }

        public Icon getIcon(boolean leaf)
        {
            return _entry.getIcon(leaf);
        }
    }

    //-------------------------------------------------------------------------

    private class FieldNode extends EntryNode
    {
        /**
         * Boxed index into the entry's field information, passed unchanged into the
         * SciVizSelection that getPathTransferable builds.
         */
        private Integer _fieldIndex;

        public FieldNode(DataLibraryEntry entry, Integer fieldIndex)
        {
            // The label comes from the field at fieldIndex, so the index must be valid for this
            // entry.
            super(entry,
                  entry.getFieldInformation(fieldIndex.intValue()).getName());
            _fieldIndex = fieldIndex;
        }

        public Integer getFieldIndex()
        {
            return _fieldIndex;
        }
    }

    //-------------------------------------------------------------------------

    private class CategoryNode extends DataLibraryNode
    {
        public CategoryNode(String name)
        {
            super(name);
        }

        public Icon getIcon(boolean leaf)
        {
            // The same folder icon is used whether the folder is open, closed or a leaf.
            return ImageFactory.getImageIcon("files/CategoryFolder18.gif");
        }
    }

    //-------------------------------------------------------------------------
    // static members

    /**
     * DataLibrary List Modes
     */
    public static final transient String LIST_BY_LAYER
        = I18n.getString("datalibrary.listmode.layer");
    /**
     * Both mode strings are localized, and setListMode and computeTree compare them by reference,
     * so callers must pass these constants and not equal strings built elsewhere.
     */
    public static final transient String LIST_BY_CATEGORY
        = I18n.getString("datalibrary.listmode.variable");

    public static final transient String DEFAULT_LIST_MODE = LIST_BY_LAYER;

    public static final transient AbstractFileFilter DATA_LIBRARY_FILE_FILTER
        = new ExtensionFileFilter(I18n.getString("filetype.datalibrary"),
                                  AbstractFileFilter.FILES_ONLY,
                                  new String[]{DATA_LIBRARY_FILE_EXTENSION});

    /**
     * A single renderer shared by every tree showing a DataLibrary; it casts each value to
     * DataLibraryNode, so it only fits this model's nodes.
     */
    public static final transient DefaultTreeCellRenderer TREE_CELL_RENDERER
        = new DefaultTreeCellRenderer()
          {
              public Component getTreeCellRendererComponent(JTree tree,
                                                            Object value,
                                                            boolean sel,
                                                            boolean expanded,
                                                            boolean leaf,
                                                            int row,
                                                            boolean hasFocus)
              {
                  DataLibraryNode node = (DataLibraryNode)value;
                  // The three icons are set before calling super, because the superclass picks the
                  // leaf, open or closed icon from these settings. A category folder gets the
                  // folder icon in all three slots; an entry node gets its file's leaf or non-leaf
                  // icon.
                  setLeafIcon(node.getIcon(true));
                  setOpenIcon(node.getIcon(false));
                  setClosedIcon(node.getIcon(false));

                  return super.getTreeCellRendererComponent(tree, value, sel,
                      expanded, leaf, row, hasFocus);
              }

              // Runs on look-and-feel changes. After the superclass update, the colours are read
              // again from the UIManager tree keys and a one-pixel top and bottom padding is
              // applied.
              public void updateUI()
              {
                  super.updateUI();

                  setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
                  setTextSelectionColor(
                      UIManager.getColor("Tree.selectionForeground"));
                  setTextNonSelectionColor(
                      UIManager.getColor("Tree.textForeground"));
                  setBackgroundSelectionColor(
                      UIManager.getColor("Tree.selectionBackground"));
                  setBackgroundNonSelectionColor(
                      UIManager.getColor("Tree.textBackground"));
                  setBorderSelectionColor(
                      UIManager.getColor("Tree.selectionBorderColor"));
              }
          };

    /**
     * Super is called first so selection colours and font are set; text, icon and border are then
     * replaced with entry-specific values.
     */
    public static final transient ListCellRenderer LIST_CELL_RENDERER
        = new DefaultListCellRenderer()
          {
              public Component getListCellRendererComponent(JList list,
                                                            Object value,
                                                            int index,
                                                            boolean isSelected,
                                                            boolean cellHasFocus)
              {
                  Component component = super.getListCellRendererComponent(
                      list, value, index, isSelected, cellHasFocus);
                  DataLibraryEntry entry = (DataLibraryEntry)value;

                  if (null != entry)
                  {
                      setText(entry.getName());
                      // Layer entries that have a collection get the non-leaf icon; all others get
                      // the leaf icon.
                      setIcon(entry.getIcon(!entry.hasCollection()));
                  }
                  else
                  {
                      setText("");
                      setIcon(null);
                  }

                  if (cellHasFocus)
                  {
                      // The focused cell's border is the look-and-feel highlight plus three pixels
                      // of side padding.
                      setBorder(BorderFactory.createCompoundBorder(
                          UIManager.getBorder("List.focusCellHighlightBorder"),
                          BorderFactory.createEmptyBorder(0, 3, 0, 3)));
                  }
                  else
                  {
                      setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
                  }

                  return component;
              }
          };

    /**
     * Order matters: marshal saves a mode's position in this list and unmarshal reads it back, so
     * 0 means LIST_BY_LAYER and 1 means LIST_BY_CATEGORY, and reordering changes how saved files
     * load.
     */
    private static final transient List LIST_MODES = new MyArrayList();
    static
    {
        LIST_MODES.add(LIST_BY_LAYER);
        LIST_MODES.add(LIST_BY_CATEGORY);
    }

    //-------------------------------------------------------------------------
    // instance members

    private MyArrayList _entries = new MyArrayList(10);

    /**
     * Localized default title, replaced by the constructors and by unmarshal.
     */
    private String _name = I18n.getString("datalibrary.defaulttitle");
    private String _listMode = DEFAULT_LIST_MODE;
    /**
     * A single root object for the model's lifetime; only its children are rebuilt.
     */
    private DataLibraryNode _rootNode = new RootNode();
    /**
     * Read and changed only while holding this object's lock, in the synchronized listener methods
     * and in fireTreeChanged.
     */
    private List _treeListeners = new MyArrayList(5);
    private File _sourceFile = null;
    /**
     * Number of modifications since the last savedNotify; any value above zero means the library
     * needs saving.
     */
    private int _modCount = 0;

    private PropertyChangeSupport _propertySupport
        = new PropertyChangeSupport(this);

    //-------------------------------------------------------------------------

    /**
     * Creates an empty data library.
     */
    public DataLibrary()
    {
    }

    /**
     * Creates a data library from the given file.
     *
     * @param file the library file to load
     *
     * @throws java.io.IOException in case of an I/O error
     */
    public DataLibrary(File file) throws IOException
    {
        this();

        // This is only provisional, because unmarshal replaces it with the stored name attribute,
        // which defaults to an empty string.
        _name = file.getName();
        // Parses the file as UTF-8 XML; read failures propagate to the caller as IOException.
        unmarshal(JDOMUtils.read(FileUtils.createReader(file,
                                                        Charset.forName("UTF-8"))));
        // Set after loading so the source-file event fires once loading is done. The counter may
        // already be above zero here if unmarshal skipped unknown files.
        setSourceFile(file);
    }

    /**
     * Creates a named data library containing all files from the given
     * data file index.
     * @param name the name of the data library to create
     * @param dataFileIndex the data file index
     */
    public DataLibrary(String name, DataFileIndex dataFileIndex)
    {
        this(name, dataFileIndex, null);
    }

    /**
     * Creates a named data library containing all files from
     * the given data file index which match the given class.
     *
     * @param name          the name of the data library to create
     * @param dataFileIndex the data file index
     * @param classFilter   the class filter, if null no filtering will be done
     */
    public DataLibrary(String name, DataFileIndex dataFileIndex, Class classFilter)
    {
        this();

        _name = name;

        // Each file in the index is a candidate; a null classFilter accepts all of them.
        DataFile[] dataFiles = dataFileIndex.getAllFiles();
        for (int i=0; i < dataFiles.length; ++i)
        {
            if (classFilter == null || classFilter.isInstance(dataFiles[i]))
            {
                try
                {
                    // getEntry returns the cached entry for a file, so libraries built from the
                    // same index share entry objects.
                    _entries.add(DataLibraryEntry.getEntry(dataFiles[i]));
                }
                catch (NetworkIOException e)
                {
                    ErrorReporter.getInstance().reportNetworkReadException(
                        I18n.getString("error.action.reading.layer"),
                        e.getAddress(), e);
                    // A file that fails to load is still listed, through a Placeholder that shows
                    // the file's name and has no fields.
                    _entries.add(new DataLibraryEntry.Placeholder(dataFiles[i]));
                }
                catch (IOException e)
                {
                    ErrorReporter.getInstance().reportFileReadException(
                        I18n.getString("error.action.reading.layer"),
                        dataFiles[i], e);
                    _entries.add(new DataLibraryEntry.Placeholder(dataFiles[i]));
                }
            }
        }

        // Sorts by case-insensitive entry name, using DataLibraryEntry.compareTo.
        _entries.sort();
        // No modifiedNotify is called here, so a newly built library does not need saving.
        fireContentsChanged(this, 0, getSize());
        fireTreeChanged();
    }

    //-------------------------------------------------------------------------

    public Element marshal(Element parent)
    {
        JDOMUtils.setAttribute(parent, "name", _name);
        // Stores the list mode as its position in LIST_MODES, for example "1" for category mode.
        JDOMUtils.setAttribute(parent, "listMode",
                               LIST_MODES.indexOf(_listMode));
        for (int i=0; i < _entries.size(); ++i)
        {
            DataFile dataFile = ((DataLibraryEntry)_entries.get(i)).getDataFile();
            // Writes one "file" child per entry, holding the name the data file index uses for the
            // file; unmarshal turns that name back into a file through getFile.
            parent.addContent(JDOMUtils.createElement("file",
                SciViz.getInstance().getDataFileIndex().getName(dataFile)));
        }
        return parent;
    }

    public void unmarshal(Element parent)
    {
        // Clears the old entries before reading; no listener hears about this until the events
        // fired at the end.
        _entries.clear();

        _name = JDOMUtils.getAttribute(parent, "name", "");
        int listModeIndex = JDOMUtils.getAttributeAsint(parent, "listMode", -1);
        // A missing attribute reads as -1, which selects DEFAULT_LIST_MODE.
        _listMode = listModeIndex >= 0
            ? (String)LIST_MODES.get(listModeIndex) : DEFAULT_LIST_MODE;

        // Every child element is treated as a file name, whatever the element is called.
        List children = parent.getChildren();
        for (int i=0; i < children.size(); ++i)
        {
            DataFile dataFile = SciViz.getInstance().getDataFileIndex().getFile(
                ((Element)children.get(i)).getText());
            if (dataFile != null)
            {
                try
                {
                    _entries.add(DataLibraryEntry.getEntry(dataFile));
                }
                catch (NetworkIOException e)
                {
                    ErrorReporter.getInstance().reportNetworkReadException(
                        I18n.getString("error.action.reading.layer"),
                        e.getAddress(), e);
                    _entries.add(new DataLibraryEntry.Placeholder(dataFile));
                }
                catch (Exception e)
                {
                    ErrorReporter.getInstance().reportFileReadException(
                        I18n.getString("error.action.reading.layer"),
                        dataFile, e);
                    _entries.add(new DataLibraryEntry.Placeholder(dataFile));
                }
            }
            else
            {
                // Names the index cannot resolve are dropped. The counter is raised directly,
                // without the NEEDS_SAVING event, so needsSaving returns true and a later save
                // writes the list without them.
                System.err.println("skipped " + ((Element)children.get(i)).getText());
                ++_modCount;
            }
        }

        _entries.sort();
        fireContentsChanged(this, 0, getSize());
        fireTreeChanged();
    }

    //-------------------------------------------------------------------------

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        // Assumes the current name is non-null; setting an equal name fires nothing and leaves the
        // library unmodified.
        if (!_name.equals(name))
        {
            String oldValue = _name;
            _name = name;
            _propertySupport.firePropertyChange(NAME_PROPERTY, oldValue, name);
            modifiedNotify();
        }
    }

    //-------------------------------------------------------------------------

    public void addFile(DataFile dataFile)
    {
        try
        {
            // If reading fails, the error is reported and nothing is added, unlike the
            // constructors, which add a Placeholder.
            addEntry(DataLibraryEntry.getEntry(dataFile));
        }
        catch (IOException e)
        {
            ErrorReporter.getInstance().reportFileReadException(
                I18n.getString("error.action.reading.layer"),
                dataFile, e);
        }
    }

    public void addEntry(DataLibraryEntry entry)
    {
        // Duplicates are not checked. Because sorting moves the new entry to a position that is
        // not tracked, the whole list range is reported as changed.
        _entries.add(entry);
        _entries.sort();
        fireContentsChanged(this, 0, getSize());
        fireTreeChanged();
        modifiedNotify();
    }

    public void removeFile(DataFile dataFile)
    {
        // Removes only the first entry whose data file matches; the loop stops right away because
        // removeEntry changes the list.
        for (int i=0; i < _entries.size(); ++i)
        {
            DataLibraryEntry entry = (DataLibraryEntry)_entries.get(i);
            if (entry.getDataFile().equals(dataFile))
            {
                removeEntry(entry);
                break;
            }
        }
    }

    public boolean contains(Object obj)
    {
        // Entry equality compares data files, so this is true for any entry wrapping an equal
        // file, placeholders included.
        return _entries.contains(obj);
    }

    public boolean containsFile(DataFile dataFile)
    {
        for (int i=0; i < _entries.size(); ++i)
        {
            if (((DataLibraryEntry)_entries.get(i)).getDataFile().equals(dataFile))
                return true;
        }
        return false;
    }

    public void removeEntry(DataLibraryEntry entry)
    {
        // The index is read before removal, since removal shifts later entries. If the entry is
        // absent, remove returns false and no event fires.
        int index = _entries.indexOf(entry);

        // Remove the entry
        if (_entries.remove(entry))
        {
            fireIntervalRemoved(this, index, index);
            fireTreeChanged();
            modifiedNotify();
        }
    }

    //-------------------------------------------------------------------------

    public String getListMode()
    {
        return _listMode;
    }

    public void setListMode(String value)
    {
        // Compared by reference, like the LIST_MODES constants. The tree is rebuilt before the
        // property event fires, so listeners already see the new layout.
        if (_listMode != value)
        {
            String oldValue = _listMode;
            _listMode = value;
            fireTreeChanged();
            _propertySupport.firePropertyChange(LIST_MODE_PROPERTY,
                                                oldValue, value);
            modifiedNotify();
        }
    }

    public File getSourceFile()
    {
        return _sourceFile;
    }

    public void setSourceFile(File sourceFile)
    {
        // Null-safe comparison: the event fires only on a real change, and changing the source
        // file does not mark the library modified.
        if (_sourceFile == null ? sourceFile != null :
            !_sourceFile.equals(sourceFile))
        {
            File oldValue = _sourceFile;
            _sourceFile = sourceFile;
            _propertySupport.firePropertyChange(SOURCE_FILE_PROPERTY,
                                                oldValue, sourceFile);
        }
    }

    //-------------------------------------------------------------------------

    public boolean pathHasTransferable(TreePath path)
    {
        // FieldNode extends EntryNode, so field nodes count here as well.
        return path.getLastPathComponent() instanceof EntryNode;
    }

    public Transferable getPathTransferable(TreePath path)
    {
        Object component = path.getLastPathComponent();
        if (component instanceof EntryNode)
        {
            DataLibraryEntry entry = ((EntryNode)component).getEntry();
            // A field node yields a selection with its field index; a plain entry node yields one
            // with a null index, meaning the whole file.
            if (component instanceof FieldNode)
                return new SciVizSelection(entry.getDataFile(),
                                    ((FieldNode)component).getFieldIndex());
            else
                return new SciVizSelection(entry.getDataFile(), null);
        }

        return null;
    }

    public boolean pathHasFile(TreePath path)
    {
        return path.getLastPathComponent() instanceof EntryNode;
    }

    public DataFile getPathFile(TreePath path)
    {
        // Caller must first check pathHasFile, because any other node makes this cast throw.
        return ((EntryNode)path.getLastPathComponent()).getEntry().getDataFile();
    }

    public LayerDataFile getPathLayerFile(TreePath path)
    {
        DataFile dataFile = ((EntryNode)path.getLastPathComponent()).getEntry().getDataFile();
        if (dataFile != null && dataFile instanceof LayerDataFile)
            return (LayerDataFile) dataFile;

        return null;
    }

    public boolean pathHasFieldIndex(TreePath path)
    {
        return path.getLastPathComponent() instanceof FieldNode;
    }

    public Integer getPathFieldIndex(TreePath path)
    {
        // Caller must first check pathHasFieldIndex.
        return ((FieldNode)path.getLastPathComponent()).getFieldIndex();
    }

    public void removePathLayer(TreePath path)
    {
        Object component = path.getLastPathComponent();
        if (component instanceof EntryNode)
            removeEntry(((EntryNode)component).getEntry());
    }

    //-------------------------------------------------------------------------

    public boolean needsSaving()
    {
        return _modCount > 0;
    }

    public void modifiedNotify()
    {
        ++_modCount;

        // Only the change from zero to one fires, so a run of edits sends one event. If unmarshal
        // already raised the counter, a later call only raises it further and fires nothing.
        if (_modCount == 1)
            _propertySupport.firePropertyChange(NEEDS_SAVING_PROPERTY, false, true);
    }

    public void savedNotify()
    {
        // The event fires only if something was pending, and the counter goes back to zero.
        if (_modCount > 0)
        {
            _modCount = 0;
            _propertySupport.firePropertyChange(NEEDS_SAVING_PROPERTY, true, false);
        }
    }

    //-------------------------------------------------------------------------

    public void dispose()
    {
        // Empties the entries without firing list or tree events and leaves the tree as last
        // built.
        _entries.clear();
    }

    //-------------------------------------------------------------------------

    public String toString()
    {
        return getName();
    }

    public boolean equals(Object other)
    {
        if (other == null || !(other instanceof DataLibrary))
            return false;

        DataLibrary otherLibrary = (DataLibrary)other;
        // Libraries are equal when their names match and their entries match in order; entry
        // equality compares data files. Both lists are kept sorted, so equal content lines up.
        if (!otherLibrary._name.equals(_name))
            return false;

        if (otherLibrary._entries.size() != _entries.size())
            return false;

        for (int i=0; i < _entries.size(); ++i)
        {
            if (!otherLibrary._entries.get(i).equals(_entries.get(i)))
                return false;
        }

        return true;
    }

    //-------------------------------------------------------------------------
    // private implementation

    private void computeTree()
    {
        // Always rebuilds from an empty root and runs only inside fireTreeChanged's lock. In layer
        // mode, an entry with three fields where field 1 is hidden gets field nodes for 0 and 2,
        // which keep their original indices.
        _rootNode.removeAllChildren();

        if (_listMode == LIST_BY_LAYER)
        {
            for (int i=0; i < _entries.size(); ++i)
            {
                DataLibraryEntry entry = (DataLibraryEntry)_entries.get(i);
                DataLibraryNode entryNode = new EntryNode(entry);
                // An entry with no fields, or none displayed, becomes a leaf node.
                if (entry.getFieldCount() > 0)
                {
                    for (int j=0; j < entry.getFieldCount(); ++j)
                    {
                        FieldInformation field =
                            entry.getFieldInformation(j);
                        if (field.isDisplayed())
                            entryNode.addChild(
                                new FieldNode(entry, new Integer(j)));
                    }
                }
                _rootNode.addChild(entryNode);
            }
        }
        else if (_listMode == LIST_BY_CATEGORY)
        {
            // Folders are stored by their position in DataCategoryList, so they are added to the
            // root in category-list order, not in the order entries are scanned.
            CategoryNode[] categoryNodes = new CategoryNode[
                DataCategoryList.getInstance().getSize()];
            for (int i=0; i < _entries.size(); ++i)
            {
                DataLibraryEntry entry = (DataLibraryEntry)_entries.get(i);
                if (entry.getFieldCount() > 0)
                {
                    for (int j=0; j < entry.getFieldCount(); ++j)
                    {
                        FieldInformation field =
                            entry.getFieldInformation(j);
                        if (field.isDisplayed())
                        {
                            int categoryIndex =
                                DataCategoryList.getInstance().indexOf(
                                    field.getCategory());
                            // Displayed fields whose category is not in the category list are left
                            // out. An entry whose fields are all hidden appears in no folder.
                            if (categoryIndex >= 0)
                            {
                                if (categoryNodes[categoryIndex] == null)
                                    categoryNodes[categoryIndex] =
                                        new CategoryNode(field.getCategory());

                                // The lookup is by entry name, so all of an entry's fields in one
                                // category sit under one entry node in that folder.
                                EntryNode entryNode =
                                    (EntryNode)categoryNodes[categoryIndex].
                                    getChild(entry.getName());
                                if (entryNode == null)
                                {
                                    entryNode = new EntryNode(entry);
                                    categoryNodes[categoryIndex].addChild(entryNode);
                                }

                                entryNode.addChild(
                                    new FieldNode(entry, new Integer(j)));
                            }
                        }
                    }
                }
                else
                {
                    // Entries without fields go into the Other folder; this relies on
                    // OTHER_CATEGORY being in the category list.
                    int otherIndex = DataCategoryList.getInstance().indexOf(
                        FieldInformation.OTHER_CATEGORY);
                    if (categoryNodes[otherIndex] == null)
                        categoryNodes[otherIndex] =
                            new CategoryNode(FieldInformation.OTHER_CATEGORY);
                    categoryNodes[otherIndex].addChild(new EntryNode(entry));
                }
            }
            // Empty slots belong to categories with no fields and are skipped.
            for (int i=0; i < categoryNodes.length; ++i)
            {
                if (categoryNodes[i] != null)
                    _rootNode.addChild(categoryNodes[i]);
            }
        }
    }

    private void fireTreeChanged()
    {
        TreeModelListener[] listenerArray = null;

        // The tree is rebuilt and the listeners copied while holding the lock that the
        // synchronized add and remove methods use; listeners are then called outside it, so they
        // may add or remove listeners safely.
        synchronized (this)
        {
            computeTree();

            listenerArray = new TreeModelListener[_treeListeners.size()];
            _treeListeners.toArray(listenerArray);
        }

        // An event on the root path with null children tells listeners to reload the whole tree.
        TreeModelEvent e = new TreeModelEvent(this, new TreePath(_rootNode),
                                              null, null);

        for (int i=0; i<listenerArray.length; i++)
            listenerArray[i].treeStructureChanged(e);
    }

    //-------------------------------------------------------------------------
    // javax.swing.AbstractListModel

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        _propertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        _propertySupport.removePropertyChangeListener(listener);
    }

    public int getSize()
    {
        return _entries.size();
    }

    public Object getElementAt(int index)
    {
        return _entries.get(index);
    }

    //-------------------------------------------------------------------------
    // javax.swing.tree.TreeModel

    public synchronized void addTreeModelListener(TreeModelListener l)
    {
        // A listener is added at most once.
        if (!_treeListeners.contains(l))
            _treeListeners.add(l);
    }

    public Object getChild(Object parent, int index)
    {
        return ((DataLibraryNode)parent).getChildAt(index);
    }

    public int getChildCount(Object parent)
    {
        return ((DataLibraryNode)parent).getChildCount();
    }

    public int getIndexOfChild(Object parent, Object child)
    {
        return ((DataLibraryNode)parent).getIndex(child);
    }

    public Object getRoot()
    {
        return _rootNode;
    }

    public boolean isLeaf(Object node)
    {
        // Any node with no children is a leaf, including an empty root and entries without
        // displayed fields.
        return ((DataLibraryNode)node).getChildCount() == 0;
    }

    public synchronized void removeTreeModelListener(TreeModelListener l)
    {
        _treeListeners.remove(l);
    }

    /**
     * No-op, so tree edits to node values have no effect on the model.
     */
    public void valueForPathChanged(TreePath path, Object newValue)
    {
    }
}
