/*
 * Wraps a WMS spatial reference system name and resolves it to a Projection when constructed. Only
 * names starting with "epsg:", in any case, are accepted, and the number after the prefix goes to
 * GeoTIFFReader's EPSG lookup. The name is persisted as a single child element, and equality uses
 * the name alone.
 */
package edu.sydario.myworld.layer.io.wms;

import edu.sydario.myworld.layer.io.tiff.geotiff.GeoTIFFReader;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.StringUtils;

import java.io.IOException;

import org.jdom.Element;

public class SRS {
    public static final String NAME_PROPERTY = "name";


    // -- Instance Data --------------------------------------------------------

    private final String _name;
    private final Projection _projection;


    // -- Public Methods -------------------------------------------------------

    public SRS(String name) throws IOException {
        _name = name;

        // For "EPSG:4326" the text after the five-character prefix is "4326", so 4326 is looked
        // up. A non-numeric suffix throws NumberFormatException, which is unchecked, rather than
        // IOException.
        if (StringUtils.startsWithIgnoreCase(_name, "epsg:")) {
            _projection = GeoTIFFReader.getEPSGProjection(
                    Integer.parseInt(_name.substring("epsg:".length())));
        } else {
            throw new IOException(
                    "projection '" + _name + "' not found");
        }
    }

    public SRS(Element e) throws IOException {
        // A missing name child gives "", which fails the prefix test and leads to IOException.
        this(JDOMUtils.getChildContentAsString(e, NAME_PROPERTY, ""));
    }

    public String getName() {
        return _name;
    }

    public Projection getProjection() {
        return _projection;
    }

    public Element marshal(Element e) {
        e.addContent(JDOMUtils.createElement(NAME_PROPERTY, _name));
        return e;
    }

    public String toString() {
        // Prefers the GeoTIFF projection name when the projection carries one; otherwise falls
        // back to the raw SRS name.
        String stringName = (String)_projection.getProperty(
                "geoTIFFProjectionName");

        if (stringName != null) {
            return stringName;
        } else {
            return _name;
        }
    }

    public boolean equals(Object o) {
        if (o != null && o instanceof SRS) {
            // Names are compared case-sensitively, so "EPSG:4326" and "epsg:4326" are unequal even
            // though both resolve to the same code.
            return _name.equals(((SRS)o)._name);
        } else {
            return false;
        }
    }
}
