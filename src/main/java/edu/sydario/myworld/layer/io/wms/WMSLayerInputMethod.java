/*
 * Loads a WMS layer from a link file or a WMSService and creates image generators for it. In a
 * file, the root element name picks the format: the old format holds only a record, while the new
 * one holds a full service whose record is used. Both paths go through initialize, which stores
 * the pair and sets the layer extents from the record's bounds and projection.
 */
package edu.sydario.myworld.layer.io.wms;

import edu.sydario.myworld.layer.image.ImageGenerator;
import edu.sydario.myworld.layer.image.ImageLayerInputMethod;
import edu.sydario.myworld.layer.io.AbstractLayerInputMethod;
import edu.sydario.myworld.layer.io.FileFormatException;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.util.JDOMUtils;

import java.io.IOException;

import org.jdom.Element;

public class WMSLayerInputMethod extends AbstractLayerInputMethod
        implements ImageLayerInputMethod, WMSConstants {
    private WMSService _service;
    private WMSRecord _record;

    public WMSLayerInputMethod(WMSLinkFile file) throws IOException {
        super(file);
        Element e = JDOMUtils.read(file.getLinkReader());

        // Old documents carry only a record, so there is no service and no preferred image format.
        if (e.getName().equals(OLD_WMS_FILE_DOCTYPE)) {
            initialize(null, new WMSRecord(e));
        } else if (e.getName().equals(NEW_WMS_FILE_DOCTYPE)) {
            WMSService service = new WMSService(e);
            initialize(service, service.getRecord());
        } else {
            // Any other root name is rejected.
            throw new FileFormatException("invalid document type '" +
                    e.getName() + "'");
        }
    }

    public WMSLayerInputMethod(WMSService service) {
        super(service.getTitle());
        initialize(service, service.getRecord());
    }

    /**
     * The record must be non-null here, because its bounds and projection are read at once.
     */
    private void initialize(WMSService service, WMSRecord record) {
        _service = service;
        _record = record;
        setExtents(computeExtents(_record.getBounds(), _record.getProjection()));
    }

    /**
     * Each call returns a new generator. The service is preferred when present, so the generator
     * can use the service's preferred format.
     */
    public ImageGenerator getGenerator() {
        if (_service != null) {
            return new WMSImageGenerator(_service);
        } else if (_record != null) {
            return new WMSImageGenerator(_record);
        }
        return null;
    }

    public LayerOutputMethod getOutputMethod() {
        // Saving writes back to the same file the layer was read from.
        WMSLayerOutputMethod om = new WMSLayerOutputMethod();
        om.setOutputFile(getFile());
        return om;
    }
}
