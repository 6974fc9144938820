/*
 * Records whether a layer view was visible when the appearance was created, and stores that flag
 * as an XML attribute.
 */
package edu.sydario.myworld.layer;

import edu.sydario.myworld.util.JDOMUtils;

import org.jdom.Element;

public class LayerAppearance
{
    private boolean _isVisible;

    public LayerAppearance(final LayerView view)
    {
        _isVisible = view.isVisible();
    }

    public boolean isVisible()
    {
        return _isVisible;
    }

    public Element marshal(final Element element)
    {
        JDOMUtils.setAttribute(element, "isVisible", _isVisible);
        return element;
    }

    public void unmarshal(final Element element)
    {
        // A missing isVisible attribute reads as visible.
        _isVisible = JDOMUtils.getAttributeAsboolean(element, "isVisible", true);
    }
}
