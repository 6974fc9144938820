/*
 * Base layer input method that restores a layer's saved state from its marshalled XML. The XML
 * comes from a data file's .myl sidecar, from an element given by the caller, or is empty. It also
 * offers a helper that converts projected bounds into latitude/longitude extents. Identity depends
 * on the backing file when one is set and on the layer name otherwise. Metadata and output ability
 * are taken from the file.
 */
package edu.sydario.myworld.layer.io;

import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.LayerMetadata;
import edu.sydario.myworld.layer.ServerInfo;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.jdom.Element;

public abstract class AbstractLayerInputMethod 
    extends AbstractLayerIO
    implements LayerInputMethod
{

    public static LatLonRect computeExtents(Rectangle2D rect, 
                                            Projection projection)
    {
        // With angular units the rectangle is already in latitude/longitude, y being latitude; for
        // x from -10 and width 30 and y from 30 and height 20, it passes (30, -10, 20, 30).
        if(projection.getUnits() instanceof AngularUnit) {
            return new LatLonRect.Float((float)rect.getMinY(),
                                        (float)rect.getMinX(),
                                        (float)rect.getHeight(),
                                        (float)rect.getWidth(),
                                        (AngularUnit)projection.getUnits());
                                        
        }
        else {
            // project the four corners back to lat/lon and take their bounds
            LatLonRect extents = new LatLonRect.Float();
            extents.add(projection.inversePoint(new Point2D.Float((float)rect.getMinX(), (float)rect.getMinY())));
            extents.add(projection.inversePoint(new Point2D.Float((float)rect.getMaxX(), (float)rect.getMinY())));
            extents.add(projection.inversePoint(new Point2D.Float((float)rect.getMaxX(), (float)rect.getMaxY())));
            extents.add(projection.inversePoint(new Point2D.Float((float)rect.getMinX(), (float)rect.getMaxY())));
        
            return extents;
        }
    }
    
    private String _name;
    private LayerDataFile _file;
    private Element _marshalledData;
    private LatLonRect _extents;
    private ServerInfo _serverInfo;
     
    /**
     * With no saved data, the name given is used as it is and no server info is set.
     */
    public AbstractLayerInputMethod(String name) {
        this(name,JDOMUtils.EMPTY_ELEMENT);
    }
      
    /**
     * The layer file is parsed only if it exists; _file is set after this(...), because the
     * delegated constructor sets it to null.
     */
    public AbstractLayerInputMethod(LayerDataFile file)
        throws IOException
    {
        this(file.getName(),
             (file.hasLayerFile())?
             JDOMUtils.read(file.getLayerReader()):
             JDOMUtils.EMPTY_ELEMENT);
        _file = file;
    }
    
    public AbstractLayerInputMethod(String name, Element marshalledData) {
        super();
        _marshalledData = marshalledData;
        // A layerName attribute saved in the XML takes the place of the name given as the default.
        _name = JDOMUtils.getAttribute(_marshalledData,"layerName",name);
        // Extents begin empty and stay empty until a subclass calls setExtents.
        _extents = new LatLonRect.Float();
        _file = null;
        // Restores the serverInformation child that AbstractLayerOutputMethod.saveLayer adds when
        // a layer has server info.
        Element element = marshalledData.getChild(SERVER_INFO_PROPERTY);
        if(element != null) {
            _serverInfo = new ServerInfo(element);
        }
        else {
            _serverInfo = null;
        }
    }
    
    protected void setLayerName(String name) {
        _name = name;
    }
    
    protected void setExtents(LatLonRect extents) {
        _extents = extents;
    }
    
    protected void setFile(LayerDataFile file) {
        _file = file;
    }
    
    public void setServerInfo(ServerInfo serverInfo) {
        _serverInfo = serverInfo;
    }
    
    /**
     * Hashes on the file when there is one and on the name otherwise, in line with equals.
     */
    public int hashCode() {
        if(_file != null) {
            return _file.hashCode();
        }
        else {
            return _name.hashCode();
        }
    }
    
    /**
     * Two file-less methods match by name; a file-less method never equals one that has a file;
     * otherwise the files are compared.
     */
    public boolean equals(Object o) {
        if(o instanceof AbstractLayerInputMethod) {
            AbstractLayerInputMethod ali = (AbstractLayerInputMethod)o;
            if(_file == null && ali._file == null) {
                return ali._name.equals(_name);
            }
            else if(_file == null) {
                return false;
            }
            else {
                return _file.equals(ali._file);
            }
        }
        else {
            return false;
        }
    }
    
    public String getLayerName() {
        return _name;
    }
    
    public LayerDataFile getFile() {
        return _file;
    }
    
    public LatLonRect getExtents() {
        return _extents;
    }
    
    public Element getMarshalledData() {
        return _marshalledData;
    }
    
    public Icon getIcon(boolean expanded) {
        if(_file != null) {
            return _file.getIcon(expanded);
        }
        else {
            return UIManager.getIcon("Tree.leafIcon");
        }
    }

    /**
     * After close, getMarshalledData returns null.
     */
    public void close() {
        _marshalledData = null;
    }

    /**
     * Output is offered only for a writable backing file, which for AbstractLayerDataFile means
     * both the data and layer files are writable.
     */
    public boolean hasOutputMethod() {
        if(_file != null) {
            return _file.canWrite();
        }
        else {
            return false;
        }
    }

    public LayerOutputMethod getOutputMethod() {
        return null;
    }

    /**
     * Metadata is read fresh from the metadata sidecar on each call; it is null without a file or
     * sidecar.
     */
    public LayerMetadata getMetadata()
        throws IOException
    {
        if(_file != null && _file.hasMetadataFile()) {
            return new LayerMetadata(FileUtils.readAll(_file.getMetadataReader()));
        }
        else {
            return null;
        }
    }
    
    public ServerInfo getServerInfo() {
        return _serverInfo;
    }

}
