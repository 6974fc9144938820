/*
 * Fixed set of three WMS image formats, each pairing a display name with a MIME type. These
 * constants are the only instances, and they persist to and from JDOM elements by MIME type alone.
 */
package edu.sydario.myworld.layer.io.wms;

import edu.sydario.myworld.util.JDOMUtils;

import org.jdom.Element;

public final class ImageFormat {
    public static final ImageFormat JPEG = new ImageFormat("JPEG",
            "image/jpeg");

    public static final ImageFormat PNG = new ImageFormat("PNG",
            "image/png");

    public static final ImageFormat GIF = new ImageFormat("GIF",
            "image/gif");


    // -- Instance Data --------------------------------------------------------

    public final String name;
    public final String mimeType;


    // -- Private --------------------------------------------------------------

    private static final ImageFormat[] ALL_FORMATS = {
        PNG, GIF, JPEG
    };

    private static final String MIME_TYPE_PROPERTY = "mimeType";


    // -- Methods --------------------------------------------------------------

    public static ImageFormat unmarshal(Element e) {
        // A null element, a missing child or an unrecognised MIME type all fall back to JPEG.
        if (e != null) {
            // A missing child yields "", which matches no format.
            String mimeType = JDOMUtils.getChildContentAsString(e,
                    MIME_TYPE_PROPERTY, "");

            for (int i = 0; i < ALL_FORMATS.length; i++) {
                if (ALL_FORMATS[i].mimeType.equals(mimeType)) {
                    return ALL_FORMATS[i];
                }
            }
        }

        return JPEG;
    }

    private ImageFormat(String name, String mimeType) {
        this.name = name;
        this.mimeType = mimeType;
    }

    /**
     * Appends the MIME type child to the caller's element and returns that element; unmarshal
     * reads back the same child name.
     */
    public Element marshal(Element e) {
        e.addContent(JDOMUtils.createElement(MIME_TYPE_PROPERTY, mimeType));
        return e;
    }

    public String toString() {
        return name;
    }
}
