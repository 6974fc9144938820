package edu.sydario.myworld.projection;

import java.beans.PropertyDescriptor;

/**
* Bean info for TiltedPerspective; adds its own parameters to those of every projected projection.
*
* @see Projection
*/

public class TiltedPerspectiveBeanInfo extends AbstractProjectedProjectionBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors() {
        return append(TiltedPerspective.class, new String[] {TiltedPerspective.TILT_PROPERTY, TiltedPerspective.AZIMUTH_PROPERTY},
            new String[] {"tilt", "tiltazimuth"});
    }
}
