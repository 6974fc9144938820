package edu.sydario.myworld.layer;

import edu.sydario.myworld.util.JDOMUtils;

import org.jdom.Element;

/**
 * Information about a map server needed by a layer in order to communicate with
 * it.
 *
 */
public final class ServerInfo {
    
    /** The activity property. */
    private static final String ACTIVITY_PROPERTY = "activity";
    
    /** The template property. */
    private static final String TEMPLATE_PROPERTY = "template";

    //
    // immutable instance variables
    //
    
    /** The activity. */
    private final String _activity;
    
    /** The template. */
    private final String _template;

    //
    // constructors
    //
    
    /**
     * Constructs a ServerInfo with the given activity and template.
     * 
     * @param activity
     *  The activity.
     * @param template
     *  The template.
     */
    public ServerInfo(final String activity, final String template) {
        super();
        _activity = activity;
        _template = template;
    }
    
    /**
     * Constructs a ServerInfo from element <code>rootElement</code>.
     * 
     * @param rootElement
     *  The root element.
     */
    public ServerInfo(final Element rootElement) {
        super();
        // Missing children are read as empty strings, so this constructor never leaves a field
        // null. The other constructor stores its arguments as given.
        _activity = JDOMUtils.getChildContentAsString(
            rootElement,
            ACTIVITY_PROPERTY,
            "");
        _template = JDOMUtils.getChildContentAsString(
            rootElement,
            TEMPLATE_PROPERTY,
            "");
    }

    //
    // accessors
    //
    
    /**
     * Returns the activity.
     * 
     * @return
     *  The activity.
     */
    public String getActivity() {
        return _activity;
    }

    /**
     * Returns the template.
     * 
     * @return
     *  The template.
     */
    public String getTemplate() {
        return _template;
    }
    
    //
    // marshalling requirement
    //

    /**
     * Marshal out the server information contained in this object into a JDOM
     * element.
     * 
     * @param rootElement
     *  The element to marshal information into.
     */
    public Element marshal(final Element rootElement) {
        // Writes the children under the same names the element constructor reads, so marshalled
        // data can be read back.
        rootElement.addContent(
            JDOMUtils.createElement(ACTIVITY_PROPERTY, _activity));
        rootElement.addContent(
            JDOMUtils.createElement(TEMPLATE_PROPERTY, _template));
        return rootElement;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(final Object that) {
        // Both fields must match. A null or non-ServerInfo argument is never equal.
        return that instanceof ServerInfo
            && ((ServerInfo) that).getActivity().equals(_activity)
            && ((ServerInfo) that).getTemplate().equals(_template);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Built from the same fields as equals, so equal objects share a hash.
        int result = 17;
        result = 31 * result + (_activity == null ? 0 : _activity.hashCode());
        result = 31 * result + (_template == null ? 0 : _template.hashCode());
        return result;
    }
    
}
