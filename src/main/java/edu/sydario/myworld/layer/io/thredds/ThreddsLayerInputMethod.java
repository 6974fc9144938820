package edu.sydario.myworld.layer.io.thredds;

import edu.sydario.myworld.layer.io.LayerInputMethod;

import org.jdom.Element;

import thredds.catalog.InvDataset;

/**
 * Interface for extending the LayerInputMethod for THREDDS information.
 */
public interface ThreddsLayerInputMethod extends LayerInputMethod, ThreddsConstants
{
  /**
   * Marshal the information contained by the LayerInputMethod
   * object into the argument's element.
   * @param element XML element for the TypeFileData object
   * @return element argument
   */
  public Element marshal(Element element);

  /**
   * Returns the InvDataset object from which this object was created.
   * @return dataset
   */
  public InvDataset getDataset();
}
