/*
 * Writes an ArcIMS link for a layer whose input method is an ArcIMS input method once any wrappers
 * are peeled off. canSave checks that by unwrapping. saveLayer repeats the unwrap and builds an
 * ArcIMSLayer element holding the marshaled server path and the input method's own settings. It
 * then writes that element through the link writer of _outputFile after the superclass save has
 * run. saveLayer casts without checking, so it depends on canSave having returned true for the
 * same view.
 */
package edu.sydario.myworld.layer.io.arcims;

import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.io.AbstractLayerOutputMethod;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.io.LayerInputMethodWrapper;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;

import java.io.IOException;

import org.jdom.Element;

public class ArcIMSLayerOutputMethod extends AbstractLayerOutputMethod
   implements ArcIMSConstants {


   public ArcIMSLayerOutputMethod() {
      super(I18n.getString("outputmethod.arcimslink"));
   }


   /**
    * Wrappers may be nested, so the loop keeps unwrapping until it reaches an input method that is
    * not a wrapper; a null input method gives false because instanceof fails on null.
    */
   public boolean canSave(LayerView v) {
     LayerInputMethod inputMethod =  v.getLayer().getInputMethod();
     while (inputMethod instanceof LayerInputMethodWrapper) {
       inputMethod = ((LayerInputMethodWrapper) inputMethod).getWrappedInputMethod();
     }
      return inputMethod instanceof ArcIMSLayerInputMethod;
   }

    public void saveLayer(LayerView v, boolean inUI)
            throws IOException {
        // The superclass save runs first; the cast of _outputFile below needs it to be an
        // ArcIMSLinkFile by the time this method writes.
        super.saveLayer(v, inUI);

        LayerInputMethod inputMethod =  v.getLayer().getInputMethod();
        while (inputMethod instanceof LayerInputMethodWrapper) {
           inputMethod = ((LayerInputMethodWrapper) inputMethod).getWrappedInputMethod();
        }

        // This cast succeeds only in the cases where canSave returns true; any other layer raises
        // ClassCastException here.
        ArcIMSLayerInputMethod im = (ArcIMSLayerInputMethod) inputMethod;
        Element e = new Element("ArcIMSLayer");
        e.addContent(ArcIMSUtils.marshalPath(im.getPath(), new Element("path")));
        e.addContent(im.marshal(new Element("layerSettings")));
        // The path goes before the settings, and both are children of a single ArcIMSLayer root
        // written as the whole link file.
        JDOMUtils.write(e, ((ArcIMSLinkFile) _outputFile).getLinkWriter());
    }


   public String getFileExtension() {
      return "aims_lnk";
   }

}
