package edu.sydario.myworld.projection;

import java.beans.PropertyDescriptor;

/**
* Bean info for CylindricalEqualArea; adds its own parameters to those of every projected projection.
*
* @see Projection
*/

public class CylindricalEqualAreaBeanInfo extends AbstractProjectedProjectionBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors() {
        return append(CylindricalEqualArea.class, new String[] {CylindricalEqualArea.STANDARD_PARALLEL_PROPERTY},
            new String[] {"standardparallel"});
    }
}
