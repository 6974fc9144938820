package edu.sydario.myworld.projection;

import java.beans.PropertyDescriptor;

/**
* Bean info for Stereographic; adds its own parameters to those of every projected projection.
*
* @see Projection
*/

public class StereographicBeanInfo extends AbstractProjectedProjectionBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors() {
        return append(Stereographic.class, new String[] {Stereographic.CENTER_SCALE_FACTOR_PROPERTY},
            new String[] {"centerscale"});
    }
}
