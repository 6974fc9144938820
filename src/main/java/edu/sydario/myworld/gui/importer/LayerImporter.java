package edu.sydario.myworld.gui.importer;

import edu.sydario.myworld.layer.io.DataCollection;
import edu.sydario.myworld.layer.io.LayerInputMethod;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * LayerImporter is a GUI interface to letting the user choose the source and/or
 * parameters for importing a source data layer into MyWorld.  For instance,
 * a GeoTiff importer gives the user a file chooser and then checks if the
 * image is well georeferenced.  A database importer gives the user a server
 * name and a list of the tables available from that server.
 * <p />
 * LayerImporters produce a LayerInputMethod or a DataCollection.
 */

public interface LayerImporter {

    /**
     * LayerImportAction shows getEditorComponent() as the dialog message and getActionName() as
     * its title. hasInputMethod() enables the import-layer button. producesCollections() shows the
     * collection button and hasCollection() enables it. These are re-read on each change event, so
     * implementations must fire when any of the three answers change. getLayerInputMethod() and
     * getDataCollection() may return null, in which case nothing is imported.
     */
    public String getSourceName();

    /**
     * Returns a File menu item label such as "Import Grid Layer..."
     * File importers might be "Import Grid Layer..." and "Import Table from TextFile..."
     * Database importers might read "Import PostgreSQL Layer...", 
     * "Import PostgreSQL Table Layer...", and "Import PostgreSQL Bulk Data...".
     * <p />
     * Use an ellipse if the importer requires user confirmation before beginning
     * to read in data.  If not, do not use an ellipse.
     * 
     * @return String label
     */

    public String getActionName();


    /**
     * Returns the icon to associate with the LayerImporter.
     */

    public Icon getIcon();


    /**
     * A LayerImporter's editor could be empty.
     */

    public JComponent getEditorComponent();



    /**
     * Whether or not the importer has enough information to create a layer input method.
     * For a grid importer, this would be having a file.  For a postgres table importer,
     * this would be having a table name.
     *
     * @return true if a layer input method can be returned by getLayerInputMethod().
     */

    public boolean hasInputMethod();

    /**
     *
     * @return a layer input method ready to open, or null.
     */

    public LayerInputMethod getLayerInputMethod();



    /**
     * Whether or not the importer can produce collections as well as layer
     * input methods.  The importer editor can present the user with a choice
     * of whether to import a layer or import a collection.
     */

    public boolean producesCollections();

    /**
     * Whether a collection is ready to be returned.
     */

    public boolean hasCollection();


    /**
     * Return a previously browsed-to collection ready to import, or null.
     */

    public DataCollection getDataCollection();


    /**
     * Add a change listener to track changes that might change
     * the result of hasInputMethod(), producesCollections(), 
     * hasCollection().
     *
     * @param listener listener to notify of changes
     */

    public void addChangeListener(ChangeListener listener);

    /**
     * Remove any change listener.
     *
     * @param listener listener to remove
     */

    public void removeChangeListener(ChangeListener listener);


}
