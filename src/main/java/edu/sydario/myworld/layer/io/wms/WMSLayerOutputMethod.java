/*
 * Saves a WMS image layer as a link document. A service-backed generator writes the new root
 * element with the full service; a record-only generator writes the old root element with just the
 * record. These are the two layouts WMSLayerInputMethod reads back.
 */
package edu.sydario.myworld.layer.io.wms;

import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.image.ImageLayerView;
import edu.sydario.myworld.layer.io.AbstractLayerOutputMethod;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;

import java.io.IOException;

import org.jdom.Element;

public final class WMSLayerOutputMethod extends AbstractLayerOutputMethod
        implements WMSConstants {
    public WMSLayerOutputMethod() {
        super(I18n.getString("outputmethod.wms"));
    }

    public String getFileExtension() {
        return WMS_FILE_EXTENSION;
    }

    public boolean canSave(LayerView layer) {
        // Only image layers whose generator is a WMSImageGenerator can be saved here; saveLayer's
        // casts rely on this.
        return layer instanceof ImageLayerView &&
                ((ImageLayerView)layer).getImageLayer().getGenerator()
                instanceof WMSImageGenerator;
    }

    public void saveLayer(LayerView layer, boolean inUI) throws IOException {
        super.saveLayer(layer, inUI);

        WMSImageGenerator g = (WMSImageGenerator)
                ((ImageLayerView)layer).getImageLayer().getGenerator();

        Element e;

        if (g.getService() != null) {
            e = g.getService().marshal(new Element(NEW_WMS_FILE_DOCTYPE));
        } else {
            e = g.getRecord().marshal(new Element(OLD_WMS_FILE_DOCTYPE));
        }

        // The cast assumes the output file is a WMSLinkFile, as set by
        // WMSLayerInputMethod.getOutputMethod.
        JDOMUtils.write(e, ((WMSLinkFile)_outputFile).getLinkWriter());
    }
}
