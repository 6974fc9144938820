package edu.sydario.myworld.projection;

import java.beans.PropertyDescriptor;

/**
* Bean info for TransverseMercator; adds its own parameters to those of every projected projection.
*
* @see Projection
*/

public class TransverseMercatorBeanInfo extends AbstractProjectedProjectionBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors() {
        return append(TransverseMercator.class, new String[] {TransverseMercator.CENTER_SCALE_FACTOR_PROPERTY},
            new String[] {"centerscale"});
    }
}
