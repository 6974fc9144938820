package edu.sydario.myworld.projection;

import java.beans.PropertyDescriptor;

/**
* Bean info for Mercator; adds its own parameters to those of every projected projection.
*
* @see Projection
*/

public class MercatorBeanInfo extends AbstractProjectedProjectionBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors() {
        return append(Mercator.class, new String[] {Mercator.CENTER_SCALE_FACTOR_PROPERTY},
            new String[] {"centerscale"});
    }
}
