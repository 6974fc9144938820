/*
 * Wraps a DataFile with a display name, layer metadata and field information, all read once when
 * the entry is created. getEntry keeps one entry per data file through weak references, so
 * repeated lookups share an object while it is still reachable. For a layer file with an input
 * method, the constructor takes the layer name, reads the metadata and, for database input, every
 * field's information, then closes the method in a finally block. Entries sort by case-insensitive
 * name and are equal when their data files are equal.
 */
package edu.sydario.myworld;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.file.DataFile;
import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.layer.LayerMetadata;
import edu.sydario.myworld.layer.io.DatabaseLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerInputMethod;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * Represents a data library entry.
 */
public class DataLibraryEntry implements Comparable
{
    /**
     * A dummy data library entry for a data file that couldn't be read.
     */
    public static class Placeholder extends DataLibraryEntry
    {
        /**
         * Takes its name from the file and has no metadata and no fields, so getFieldCount returns
         * zero. It is created directly and never enters the cache.
         */
        public Placeholder(DataFile dataFile)
        {
            _dataFile = dataFile;
            _name = dataFile.getName();
            _metadata = null;
            _fieldInfo = null;
        }
    }

    /**
     * Keys are DataFile objects held strongly; values are WeakReferences to entries, so an entry
     * can be collected and later rebuilt.
     */
    private static Map _entryCache = new HashMap();

    protected String _name;
    protected DataFile _dataFile;
    protected LayerMetadata _metadata;
    protected FieldInformation[] _fieldInfo;

    //-------------------------------------------------------------------------

    /**
     * Utility function to get and cache the entry for a given data file.
     *
     * @throws java.io.IOException in case of an I/O error
     */
    public static DataLibraryEntry getEntry(DataFile dataFile) throws IOException
    {
        DataLibraryEntry entry = null;
        Reference reference = (Reference)_entryCache.get(dataFile);

        if (reference != null)
            entry = (DataLibraryEntry)reference.get();
        // True either when the file was never cached or when its entry has been collected; a new
        // entry is read and replaces the stale reference.
        if (entry == null)
        {
            entry = new DataLibraryEntry(dataFile);
            _entryCache.put(dataFile, new WeakReference(entry));
        }

        return entry;
    }

    //-------------------------------------------------------------------------

    private DataLibraryEntry()
    {
    }

    private DataLibraryEntry(DataFile dataFile) throws IOException
    {
        _dataFile = dataFile;
        _name = dataFile.getName();
        _metadata = null;

        if (_dataFile instanceof LayerDataFile)
        {
            LayerDataFile layerDataFile = (LayerDataFile)_dataFile;

            if (layerDataFile.hasInputMethod())
            {
                LayerInputMethod inputMethod = layerDataFile.getInputMethod();
                // The layer name from the input method replaces the file name set above.
                _name = inputMethod.getLayerName();

                try
                {
                    _metadata = inputMethod.getMetadata();

                    if (inputMethod instanceof DatabaseLayerInputMethod)
                    {
                        DatabaseLayerInputMethod databaseInputMethod =
                            (DatabaseLayerInputMethod)inputMethod;
                        int fieldCount = databaseInputMethod.getFieldCount();
                        // Field information is copied, one item per index, while the input method
                        // is open.
                        _fieldInfo = new FieldInformation[fieldCount];
                        for (int i=0; i < fieldCount; ++i)
                            _fieldInfo[i] = databaseInputMethod.getFieldInformation(i);
                    }
                    else
                        _fieldInfo = null;
                }
                finally
                {
                    // The input method is closed whether metadata or field reading succeeds or
                    // throws.
                    inputMethod.close();
                }
            }
            else
            {
                _metadata = null;
                _fieldInfo = null;
            }
        }
        else if (_dataFile instanceof MapviewDataFile)
        {
            // Mapview entries take their name from the mapview input method and keep null metadata
            // and fields.
            _name = ((MapviewDataFile)_dataFile).getInputMethod().getName();
        }
    }

    //-------------------------------------------------------------------------

    public boolean isLayer()
    {
        return _dataFile instanceof LayerDataFile;
    }

    public boolean isMapview()
    {
        return _dataFile instanceof MapviewDataFile;
    }

    public boolean hasCollection()
    {
        return _dataFile instanceof LayerDataFile
            && ((LayerDataFile)_dataFile).hasCollection();
    }

    //-------------------------------------------------------------------------

    public DataFile getDataFile()
    {
        return _dataFile;
    }

    //-------------------------------------------------------------------------

    public String getName()
    {
        return _name;
    }

    //-------------------------------------------------------------------------

    public Icon getIcon(boolean leaf)
    {
        return _dataFile.getIcon(leaf);
    }

    //-------------------------------------------------------------------------

    public LayerMetadata getMetadata()
    {
        return _metadata;
    }

    //-------------------------------------------------------------------------

    public int getFieldCount()
    {
        // A null field array counts as zero fields, so loops over getFieldCount are safe for
        // non-database and placeholder entries.
        if (_fieldInfo == null)
            return 0;
        return _fieldInfo.length;
    }

    public FieldInformation getFieldInformation(int index)
    {
        // Without field information, FieldInformation.NULL is returned for any index instead of
        // null.
        if (_fieldInfo == null)
            return FieldInformation.NULL;
        return _fieldInfo[index];
    }

    //-------------------------------------------------------------------------

    public boolean equals(Object other)
    {
        // Equality ignores the name, so a Placeholder equals a normal entry for the same file.
        return other != null && other instanceof DataLibraryEntry
            && ((DataLibraryEntry)other)._dataFile.equals(_dataFile);
    }

    public int hashCode()
    {
        // Consistent with equals, since both depend only on the data file.
        return _dataFile.hashCode();
    }

    public int compareTo(Object other)
    {
        // Case-insensitive, so for example "rivers" sorts before "Roads".
        return getName().compareToIgnoreCase(
            ((DataLibraryEntry)other).getName());
    }
}
