/*
 * Base implementation of a layer data file: one data file with two sidecar files beside it, a .myl
 * layer XML file and a .txt metadata file, whose paths come from the data file. Renaming and
 * deleting act on the data file first and carry the sidecars along. It also provides readers and
 * writers for the sidecars, and defaults that give it an input method but no collection.
 */
package edu.sydario.myworld.layer.io;

import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.swing.Icon;
import javax.swing.UIManager;

public abstract class AbstractLayerDataFile
    implements LayerDataFile
{
    static final long serialVersionUID = 1;
    
    /**
     * Identity, name, extension and path all come from this file; the two sidecar paths are
     * derived from it with FileUtils.changeExtension.
     */
    protected File _dataFile;
    private File _layerFile;
    private File _metadataFile;
    private boolean _isTemporary;
    private MapviewDataFile _mapview;

    protected AbstractLayerDataFile(File file) {
        super();
        _dataFile = file;
        _layerFile = FileUtils.changeExtension(_dataFile,"myl");
        _metadataFile = FileUtils.changeExtension(_dataFile,"txt");
        _isTemporary = false;
        _mapview = null;
    }
  
    /**
     * Two instances are equal when their data files are equal, even if their sidecar paths differ.
     */
    public boolean equals(Object o) {
        if(o != null && o instanceof AbstractLayerDataFile) {
            AbstractLayerDataFile alf = (AbstractLayerDataFile)o;
            return _dataFile.equals(alf._dataFile);
        }
        else {
            return false;
        }
    }
 
    public int hashCode() {
        return _dataFile.hashCode();
    }
    
    public String toString() {
        return getPath();
    }
    
    public String getName() {
        return _dataFile.getName();
    }
    
    public boolean canSetName() {
        return canWrite();
    }
    
    /**
     * The new name goes in the same directory and gets the old data file extension. Only the data
     * file rename decides the result; a failed sidecar rename keeps its old path, and true is
     * still returned.
     */
    public boolean setName(String newName) {
        File newFile = new File(_dataFile.getParent(),newName);
        newFile = FileUtils.changeExtension(newFile,FileUtils.getFileExtension(_dataFile));
        if(_dataFile.renameTo(newFile)) {
            _dataFile = newFile;
            if(_layerFile.exists()) {
                newFile = FileUtils.changeExtension(_dataFile,"myl");
                if(_layerFile.renameTo(newFile)) {
                    _layerFile = newFile;
                }
            }
            if(_metadataFile.exists()) {
                newFile = FileUtils.changeExtension(_dataFile,"txt");
                if(_metadataFile.renameTo(newFile)) {
                    _metadataFile = newFile;
                }
            }
            return true;
        }
        else {
            return false;
        }
    }

    public String getExtension() {
        return FileUtils.getFileExtension(_dataFile);
    }
    
    public String getPath() {
        return _dataFile.getPath();
    }
    
    public Icon getIcon(boolean isExpanded) {
        return UIManager.getIcon("Tree.leafIcon");
    }
    
    /**
     * Needs both the data file and the layer file to be writable; java.io.File.canWrite is false
     * for a file that does not exist, so a layer that has not been saved yet reports false.
     */
    public boolean canWrite() {
        return _dataFile.canWrite() && _layerFile.canWrite();
    }
  
    public boolean isTemporary() {
        return _isTemporary;
    }
    
    public void setTemporary(boolean isTemporary) {
        _isTemporary = isTemporary;
    }
    
    public boolean exists() {
        return _dataFile.exists();
    }
    
    /**
     * The data file is removed with FileUtils.recursiveDelete, and only then are the sidecars
     * removed; their delete results are ignored.
     */
    public boolean delete() {
        if(FileUtils.recursiveDelete(_dataFile)) {
            if(_layerFile.exists()) {
                _layerFile.delete();
            }
            if(_metadataFile.exists()) {
                _metadataFile.delete();
            }
            return true;
        }
        else {
            return false;
        }
    }
    
    public MapviewDataFile getMapview() {
        return _mapview;
    }
    
    public void setMapview(MapviewDataFile mapview) {
        _mapview = mapview;
    }
    
    public boolean hasLayerFile() {
        return _layerFile.exists();
    }
    
    public Reader getLayerReader()
        throws IOException
    {
        // The layer XML is read as UTF-8 to match the UTF writer below.
        return FileUtils.createReader(_layerFile,Charset.forName("UTF-8"));
    }
    
    public Writer getLayerWriter()
        throws IOException
    {
        return FileUtils.createUTFWriter(_layerFile);
    }
    
    public boolean hasMetadataFile() {
        return _metadataFile.exists();
    }
    
    public Reader getMetadataReader()
        throws IOException
    {
        return FileUtils.createReader(_metadataFile);
    }
    
    public Writer getMetadataWriter()
        throws IOException
    {
        // The metadata file is overwritten using the platform default charset, because
        // OutputStreamWriter is given no charset.
        return new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(_metadataFile)));
    }
    
    /**
     * Defaults: an input method is offered and no collection is offered, so getDataCollection
     * returns null.
     */
    public boolean hasInputMethod() {
        return true;
    }
    
    public boolean hasCollection() {
        return false;
    }
    
    public DataCollection getDataCollection()
    throws IOException
   {
       return null;
   }
        
}
