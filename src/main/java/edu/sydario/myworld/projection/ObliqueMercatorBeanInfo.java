package edu.sydario.myworld.projection;

import java.beans.PropertyDescriptor;

/**
* Bean info for ObliqueMercator; adds its own parameters to those of every projected projection.
*
* @see Projection
*/

public class ObliqueMercatorBeanInfo extends AbstractProjectedProjectionBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors() {
        return append(ObliqueMercator.class, new String[] {ObliqueMercator.CENTRAL_LINE_AZIMUTH_PROPERTY},
            new String[] {"centrallineazimuth"});
    }
}
