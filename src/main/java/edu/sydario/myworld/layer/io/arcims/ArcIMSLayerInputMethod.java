package edu.sydario.myworld.layer.io.arcims;

import edu.sydario.myworld.layer.io.LayerInputMethod;

import java.util.List;

import org.jdom.Element;

/**
 * Input method for acquiring data about an ArcIMS layer.
 */
public interface ArcIMSLayerInputMethod
  extends LayerInputMethod {

	/**
	 * Retrieves the properties required to persist this
	 * ArcIMS layer input method to an XML links file.
	 * @param layerData <tt>Element</tt> to marshal attributes to
	 * @return <tt>Element</tt> used for marshalling the layer
	 */
	public Element marshal(Element layerData);

	/**
	 * Retrieves the list of strings required to identify this layer
	 * within the ArcIMS service.
	 * @return identification path of the layer
	 */
	public List getPath();

}
