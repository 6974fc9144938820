package edu.sydario.myworld.layer.io.arcims;

import com.esri.mo2.map.dpy.FeatureLayer;
import com.esri.mo2.map.dpy.Layer;
import com.esri.mo2.map.img.ImageServerLayer;

import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.JDOMUtils;

import java.io.IOException;
import java.util.List;

import org.jdom.Element;

/**
 * Provides a common interface for acquiring ArcIMS layer input methods.
 */
public final class ArcIMSFactory implements ArcIMSConstants {

	/************************************************************************
	 * Static methods
	 ***********************************************************************/
	
	/**
	 * Constructs an input method for the given ArcIMS layer.
	 * @param layer ArcIMS layer to create an input method for
	 * @param path path specifying the layer to use
	 * @return input method for the layer, or <tt>null</tt> if a method could not be created
	 * @throws java.io.IOException if the input method cannot be initialized
	 */
	public static LayerInputMethod getInputMethod(Layer layer, List path)
	  throws IOException {
		// Only feature and image server layers are supported. Any other type, or null, returns
		// null, and callers must handle that.
		if (layer instanceof FeatureLayer)
			return new ArcIMSFeatureLayerInputMethod((FeatureLayer)layer, path);
		if (layer instanceof ImageServerLayer)
			return new ArcIMSImageLayerInputMethod((ImageServerLayer)layer, path);
		
		//unknown layer type
		return null;
	}

	/**
	 * Constructs an input method for the given ArcIMS layer link file.
	 * @param linkFile ArcIMS XML file specifying the layer to use
	 * @return input method for the layer, or <tt>null</tt> if a method could not be created
	 * @throws java.io.IOException if the input method cannot be initialized
	 */
	public static LayerInputMethod getInputMethod(ArcIMSLinkFile linkFile)
	  throws IOException {

		//retrieve document
		Element linkDoc = JDOMUtils.read(linkFile.getLinkReader());
		
		//unmarshal path	
		Element pathElement = linkDoc.getChild(DATASET_PATH_PROPERTY);
		// A link file without a path child is read as if the root element itself holds the path.
		if (pathElement == null) pathElement = linkDoc;
		
		//unmarshal image layer settings
		Element layerData = linkDoc.getChild(TYPE_DATA_PROPERTY);
		// Absent layer settings become an empty element, so the image input method can call
		// getChild without a null check.
		if (layerData == null) layerData = JDOMUtils.EMPTY_ELEMENT;
		
		//load layer details
		List path = ArcIMSUtils.unmarshalPath(pathElement);
		Layer layer = ArcIMSUtils.getLayerForPath(path);
		// A null layer from getLayerForPath fails both checks and falls through to return null.
		if (layer instanceof FeatureLayer)
			return new ArcIMSFeatureLayerInputMethod(
			  linkFile, (FeatureLayer)layer, path);
		if (layer instanceof ImageServerLayer)
			return new ArcIMSImageLayerInputMethod(
			  linkFile, layerData, (ImageServerLayer)layer, path);

		//unknown layer type
		return null;
	}

}
