package edu.sydario.myworld.layer.io.arcims;

import com.esri.mo2.map.img.ImageServerLayer;

import edu.sydario.myworld.layer.image.ImageGenerator;
import edu.sydario.myworld.layer.image.ImageLayerInputMethod;
import edu.sydario.myworld.layer.io.AbstractLayerInputMethod;

import java.io.IOException;
import java.util.List;

import org.jdom.Element;

/**
 * Image layer input method that gathers image data from an ArcIMS image layer.
 */
public class ArcIMSImageLayerInputMethod
  extends AbstractLayerInputMethod
  implements ArcIMSLayerInputMethod,
			 ImageLayerInputMethod {

	/************************************************************************
	 * Constants
	 ***********************************************************************/
	
	/**
	 * Property used for storing image layer state for input methods
	 * of image layers.
	 */
	private static final String LAYER_STATE_PROPERTY = "imageLayerState";
	
	
	/************************************************************************
	 * Properties
	 ***********************************************************************/
	
	/**Layer used as data source.*/
	private ImageServerLayer _layer;
	
	/**List of labels referencing the image layer data.*/
	private List _path;
	
	/**Generator for extracting layer data.*/
	private ArcIMSImageGenerator _generator;


	/************************************************************************
	 * Constructors
	 ***********************************************************************/
	
	/**
	 * Constructs an input method that reads layer data from the specified image layer.
	 * @param linkFile XML file specifying the image layer to use
	 * @param layerData XML element containing properties of the image layer
	 * @param layer image layer that the input method retrieves data from
	 * @param path list of labels referencing the image layer data
	 * @throws java.io.IOException if the input method cannot be initialized
	 */
	public ArcIMSImageLayerInputMethod(ArcIMSLinkFile linkFile,					 
									   Element layerData,
									   ImageServerLayer layer,
									   List path)
	  throws IOException {
		super(linkFile);
		// initialize must run first because it creates the generator that the saved state is
		// applied to.
		initialize(layer, path);
		Element state = layerData.getChild(LAYER_STATE_PROPERTY);
		// Without a saved imageLayerState child, the generator keeps the state read from the
		// server layer. A saved state goes through setState, so it is applied only if it differs.
		if (state != null) _generator.setState(new ImageLayerState(state));
	}

	/**
	 * Constructs an input method that reads layer data from the specified image layer.
	 * @param layer image layer that the input method retrieves data from
	 * @param path list of labels referencing the image layer data
	 * @throws java.io.IOException if the input method cannot be initialized
	 */
	public ArcIMSImageLayerInputMethod(ImageServerLayer layer, List path)
	  throws IOException {
		// The name is the layer name alone, unlike feature layers, which add the dataset name.
		super(layer.getName());
		initialize(layer, path);
	}

	/**
	 * Common initialization method.
	 */
	private void initialize(ImageServerLayer layer, List path)
	  throws IOException {
		_layer = layer;
		_path = path;
		_generator = new ArcIMSImageGenerator(_layer);
		// The extents come from the layer's native extent, computed through the projection of its
		// coordinate system.
		setExtents(computeExtents(_generator.getExtent(), _generator.getProjection()));
	}


	/************************************************************************
	 * Methods: ArcIMSLayerInputMethod interface
	 ***********************************************************************/
	
	public List getPath() {
		return _path;
	}
	
	public Element marshal(Element layerData) {
		// The state is written under the same imageLayerState name that the link-file constructor
		// reads, so a saved state loads back. The element passed in is changed in place and
		// returned.
		layerData.addContent(
		  _generator.getState().marshal(new Element(LAYER_STATE_PROPERTY)));
		return layerData;
	}


	/************************************************************************
	 * Methods: ImageLayerInputMethod interface
	 ***********************************************************************/

	public ImageGenerator getGenerator() {
		return _generator;
	}

}
