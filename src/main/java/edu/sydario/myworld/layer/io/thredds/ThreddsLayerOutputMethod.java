/*
 * Writes a .thl link file. Its root element THREDDSGrid holds a "dataset" child with the
 * marshalled InvDataset and a "typeSpecificData" child filled by the layer's input method.
 * ThreddsFactory reads these same child names back.
 */
package edu.sydario.myworld.layer.io.thredds;

import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.io.AbstractLayerOutputMethod;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.io.LayerInputMethodWrapper;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;

import java.io.IOException;

import org.jdom.Element;

/**
 * A output data filter for THREDDS objects.
 */
public class ThreddsLayerOutputMethod
  extends AbstractLayerOutputMethod
  implements ThreddsConstants
{
  /**
   * Name of the XML document type for THREDDS objects.
   */
  public final static String THREDDS_GRID_DOCTYPE = "THREDDSGrid";

  public ThreddsLayerOutputMethod()
  {
    super(I18n.getString("outputmethod.threddsgrid"));
  }

  public boolean canSave(LayerView view)
  {
    LayerInputMethod lim = view.getLayer().getInputMethod();
    // Wrappers may nest, so unwrapping repeats until it reaches an input method that is not a
    // wrapper.
    while (lim instanceof LayerInputMethodWrapper)
      lim = ((LayerInputMethodWrapper) lim).getWrappedInputMethod();
    if (lim instanceof ThreddsLayerInputMethod)
      return ((ThreddsLayerInputMethod) lim).getDataset() != null;

    return false;
  }

  public void saveLayer(LayerView view, boolean inUI)
    throws IOException
  {
    super.saveLayer(view, inUI);

    LayerInputMethod lim = view.getLayer().getInputMethod();
    while (lim instanceof LayerInputMethodWrapper)
      lim = ((LayerInputMethodWrapper) lim).getWrappedInputMethod();
    // The cast holds only when canSave returned true for this view.
    ThreddsLayerInputMethod tlim = (ThreddsLayerInputMethod) lim;

    Element root = new Element(THREDDS_GRID_DOCTYPE);

    Element invDataset = new Element("dataset");
    root.addContent(ThreddsUtils.marshalDataset(tlim.getDataset(), invDataset));

    Element thredds = new Element("typeSpecificData");
    // The input method writes its own state, such as its grid list, under typeSpecificData.
    root.addContent(tlim.marshal(thredds));

    ThreddsLinkFile thlFile = (ThreddsLinkFile) _outputFile;
    JDOMUtils.write(root, thlFile.getLinkWriter());
  }

  public String getFileExtension()
  {
    return "thl";
  }
}
